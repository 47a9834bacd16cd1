/*
 * Shows the app information layout without a window title; the index button only finishes the
 * activity and returns to the screen that opened it.
 */
package com.LorlaVio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Pantalla d'informació de l'aplicació: el text és al layout (info_text).
 */
public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		noTitle();
		setContentView(R.layout.info);

		Button botIdx = (Button) findViewById(R.id.btnIndice);
		botIdx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	public final void noTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
