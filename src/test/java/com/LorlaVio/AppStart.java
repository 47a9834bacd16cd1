package com.LorlaVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.DgtStub;
import stubs.server.WebServiceStub;

/**
 * The start: runs the app in its host (Robolectric) from the launcher activity Intro, with the
 * stub servers on 127.0.0.1, follows the splash to the screen it opens, prints that screen's
 * visible texts and saves it as target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		int ws = WebServiceStub.start(0).getAddress().getPort();
		int dgt = DgtStub.start(0).getAddress().getPort();
		System.setProperty("lorlavio.ws.url", "http://127.0.0.1:" + ws + "/webservices");
		System.setProperty("lorlavio.dgt.url", "http://127.0.0.1:" + dgt + "/dgt/consultaNota");

		Activity intro = Robolectric.buildActivity(Intro.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(intro).getNextStartedActivity();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				// A dialog on the splash: print it and press its button, as the user would.
				System.out.println("Dialog: " + shadowOf(dialog).getMessage());
				Button ok = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				(ok != null && ok.getVisibility() == View.VISIBLE ? ok : dialog.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
			}
			Thread.sleep(50);
		}
		if (next == null) {
			System.out.println("The splash opened no screen.");
			return;
		}
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity shown = Robolectric.buildActivity(screen, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		View root = shown.getWindow().getDecorView();
		printTexts(root);

		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	private static void printTexts(View v) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
