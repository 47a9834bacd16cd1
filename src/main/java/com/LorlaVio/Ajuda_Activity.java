/*
 * Shows the explanation of one question. It reads the question id and number from the launching
 * Intent. It then loads the explanation text and up to three image names from the database, and
 * adds each stored image with its caption below the text. A positive question number puts that
 * number in the title; otherwise the generic title is used. The index button only closes the
 * screen.
 */
package com.LorlaVio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Explicació d'una pregunta: el text i les imatges de l'explicació, cadascuna amb el seu peu.
 */
public class Ajuda_Activity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView, because window features cannot be requested once content
		// is set.
		noTitle();
		setContentView(R.layout.ajuda);

		Bundle extras = getIntent().getExtras();
		int id_pregunta = extras.getInt("id_pregunta");
		// 0 quan ve del registre, que no té número de pregunta.
		int num_pregunta = extras.getInt("num_pregunta");

		TextView txtTitol = (TextView) findViewById(R.id.txtTitol);
		if (num_pregunta > 0) txtTitol.setText(getString(R.string.ajuda_titol_preg, num_pregunta));
		else txtTitol.setText(R.string.ajuda_titol);

		DataBaseHelper BaseDades = new DataBaseHelper(this);
		BaseDades.openDataBase();
		// txt[0] és l'explicació i txt[1..3] els peus; imgs[0..2] són les imatges de l'explicació.
		String[] txt = BaseDades.getTxtExplicacio(id_pregunta, 1);
		String[] imgs = BaseDades.getCadenesExplicacio(id_pregunta);
		// The helper is closed as soon as both arrays are read; everything after this works only
		// on the arrays.
		BaseDades.close();

		((TextView) findViewById(R.id.txtExplicacio)).setText(txt[0]);

		LinearLayout ll = (LinearLayout) findViewById(R.id.llExplicacio);
		ImageManager im = new ImageManager(this);
		// Image i goes with caption txt[i + 1]. A blank name, or a file not yet in storage (null
		// bitmap), skips both the image and its caption, so two stored images out of three show
		// two captions.
		for (int i = 0; i < 3; i++) {
			if (imgs[i] == null || imgs[i].length() == 0) continue;
			Bitmap b = im.getImagePetitaBitmapFromFile(imgs[i]);
			if (b == null) continue;
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(b);
			iv.setAdjustViewBounds(true);
			iv.setPadding(0, 16, 0, 4);
			ll.addView(iv);
			TextView peu = new TextView(this);
			peu.setText(txt[i + 1]);
			peu.setTextColor(getResources().getColor(R.color.negre));
			ll.addView(peu);
		}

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
