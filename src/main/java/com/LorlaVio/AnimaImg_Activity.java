/*
 * Full-screen viewer for one question image. It takes the name from the "nomImg" extra, shows the
 * large copy that ImageManager stores under a "g" prefix, and closes on the index button.
 */
package com.LorlaVio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Mostra la imatge gran ("g" + nomImg) guardada a la memòria interna.
 */
public class AnimaImg_Activity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		noTitle();
		setContentView(R.layout.anima_img);

		String nomImg = getIntent().getExtras().getString("nomImg");
		ImageView img = (ImageView) findViewById(R.id.imgGran);
		// If the large file is not stored, the bitmap is null and the view stays empty.
		img.setImageBitmap(new ImageManager(this).getBitmapFromFileGran(nomImg));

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
