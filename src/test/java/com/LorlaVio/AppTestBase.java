package com.LorlaVio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.DgtStub;
import stubs.server.WebServiceStub;

/**
 * Shared set-up of the tests: the stub servers on 127.0.0.1 with the URL settings pointed at them,
 * and the steps a user takes to reach a screen (the splash, an Intent with its caller's extras).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	private static int wsPort, dgtPort;

	@Before
	public void servidors() throws Exception {
		if (wsPort == 0) {
			wsPort = WebServiceStub.start(0).getAddress().getPort();
			dgtPort = DgtStub.start(0).getAddress().getPort();
		}
		WebServiceStub.setVersio(null);
		System.setProperty("lorlavio.ws.url", "http://127.0.0.1:" + wsPort + "/webservices");
		System.setProperty("lorlavio.dgt.url", "http://127.0.0.1:" + dgtPort + "/dgt/consultaNota");
	}

	protected static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the activity starts another one, or a dialog shows (then null). */
	protected static Intent esperaSeguent(Activity a) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			idle();
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null) return next;
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) return null;
			Thread.sleep(50);
		}
		throw new AssertionError("nothing happened");
	}

	/** Installs the bundled database as Intro's splash thread does, without the splash. */
	protected static void instalaBBDD() throws Exception {
		new DataBaseHelper(ctx()).createDataBase(new Handler(Looper.getMainLooper()));
		idle();
	}

	/** Builds and shows the activity that the Intent names, as the system would start it. */
	protected static <T extends Activity> T obre(Intent i) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	protected static AlertDialog dialeg() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? d : null;
	}
}
