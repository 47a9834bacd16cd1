/*
 * Robolectric tests of the question screen for B type 3 test 1: marking answers, moving between
 * questions by arrow and by swipe, reloading saved answers, the correction flow, and downloading
 * the large image. Marks are checked both on the button drawables and in the Tmp_Respostes row,
 * which is read straight from the database file. The image test points the web service at a dead
 * port through a system property, then restores the old value, so the later download uses the
 * normal address.
 */
package com.LorlaVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;

public class PreguntaTest extends AppTestBase {

	// As LlistaTests opens B type 3 test 1 (IdTest 1)
	private static Pregunta_Activity obreTest1() throws Exception {
		Intent i = new Intent(ctx(), Pregunta_Activity.class);
		i.putExtra("tipusTest", 3);
		i.putExtra("numTest", 1);
		i.putExtra("numPreg", 1);
		i.putExtra("tema", 0);
		i.putExtra("permis", "B");
		return obre(i);
	}

	private static String text(Pregunta_Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void clica(Pregunta_Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static int imatgeBoto(Pregunta_Activity a, int id) {
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the saved answer string for IdTest 1, or null when there is no row. Answers are stored
	 * comma separated, with a space for an unmarked one: marking B on question 1 gives a string
	 * starting "B, , ".
	 */
	private static String tmpRespostes() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx().getDatabasePath("TodoTest.sqlite").getPath(), null, 0);
		try (Cursor c = db.rawQuery("SELECT Respostes FROM Tmp_Respostes WHERE IdTest=?", new String[]{"1"})) {
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}

	// A horizontal swipe on the screen, from x0 to x1
	private static void llisca(Pregunta_Activity a, float x0, float x1) {
		// Touches go to the first child of the content view, the root of the screen's own layout.
		View v = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
		// Sends twenty moves 10 ms apart at even steps, then the up event at 210 ms, all at y 200.
		// From 300 to 20, each step is 14 px, a 280 px stroke in about a fifth of a second.
		for (int k = 1; k <= 20; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 20, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 210, MotionEvent.ACTION_UP, x1, 200, 0));
		idle();
	}

	@Test
	public void marcaDesmarcaIMouEntrePreguntes() throws Exception {
		instalaBBDD();
		Pregunta_Activity a = obreTest1();
		assertEquals("Test 01", text(a, R.id.txtTitol));
		assertEquals("Pregunta 1 de 30", text(a, R.id.talDeTal));
		// Question 1 has only two answers, so C is hidden but keeps its space.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.botC).getVisibility());

		// Clicking B marks it, shown by the off drawable, and saves it at once; a second click
		// clears both the mark and the saved letter.
		clica(a, R.id.botB);
		assertEquals(R.drawable.boto_b_off, imatgeBoto(a, R.id.botB));
		assertTrue(tmpRespostes().startsWith("B, , "));
		clica(a, R.id.botB);
		assertEquals(R.drawable.boto_b_on, imatgeBoto(a, R.id.botB));
		assertTrue(tmpRespostes().startsWith(" , , "));

		// The left arrow on the first question leaves it in place.
		clica(a, R.id.fletxaEsq);
		assertEquals("Pregunta 1 de 30", text(a, R.id.talDeTal));
		clica(a, R.id.fletxaDre);
		assertEquals("Pregunta 2 de 30", text(a, R.id.talDeTal));
		// A right-to-left swipe advances, and a left-to-right swipe goes back.
		llisca(a, 300, 20);
		assertEquals("Pregunta 3 de 30", text(a, R.id.talDeTal));
		llisca(a, 20, 300);
		assertEquals("Pregunta 2 de 30", text(a, R.id.talDeTal));
		clica(a, R.id.fletxaEsq);
		assertEquals("Pregunta 1 de 30", text(a, R.id.talDeTal));
	}

	@Test
	public void carregaRespostesDesadesICorregeix() throws Exception {
		instalaBBDD();
		Pregunta_Activity a = obreTest1();
		// Marks A on every question except 5 and 12, then leaves with btnIndice; the marks stay
		// saved for the next opening.
		for (int k = 1; k <= 30; k++) {
			if (k != 5 && k != 12) clica(a, R.id.botA);
			clica(a, R.id.fletxaDre);
		}
		clica(a, R.id.btnIndice);

		// Reopening the same test asks whether to load the saved answers; the positive button
		// restores A on question 1.
		a = obreTest1();
		AlertDialog d = dialeg();
		assertEquals(ctx().getString(R.string.alert_carregar_respostes), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(R.drawable.boto_a_off, imatgeBoto(a, R.id.botA));

		// Correcting with gaps lists the unanswered numbers and jumps to the first of them, 5.
		// Once 5 is answered, the next correction jumps to 12.
		clica(a, R.id.btnCorregir);
		assertTrue(shadowOf(dialeg()).getMessage().toString().endsWith(" 5, 12."));
		assertEquals("Pregunta 5 de 30", text(a, R.id.talDeTal));
		dialeg().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// respA and respB are pressed here instead of the buttons, and each still counts as an
		// answer, since correction moves on.
		clica(a, R.id.respA);
		clica(a, R.id.btnCorregir);
		assertEquals("Pregunta 12 de 30", text(a, R.id.talDeTal));
		dialeg().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		clica(a, R.id.respB);
		clica(a, R.id.btnCorregir);
		// With every question answered, no dialog shows, and Correccio_Activity gets the type and
		// test under tipus_test and num_test.
		assertNull(dialeg());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Correccio_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("tipus_test", 0));
		assertEquals(1, next.getIntExtra("num_test", 0));
		assertEquals("B", next.getStringExtra("permis"));
	}

	@Test
	public void imatgeGranDescarregadaIMostrada() throws Exception {
		instalaBBDD();
		Pregunta_Activity a = obreTest1();
		clica(a, R.id.fletxaDre);
		clica(a, R.id.fletxaDre);

		// The current URL is kept so it can be restored after the failure case.
		String url = System.getProperty("lorlavio.ws.url");
		int mort;
		// Port 0 lets the system pick a free port; once the socket is closed, nothing listens
		// there.
		try (ServerSocket s = new ServerSocket(0)) {
			mort = s.getLocalPort();
		}
		System.setProperty("lorlavio.ws.url", "http://127.0.0.1:" + mort + "/webservices");
		clica(a, R.id.imatgePregunta);
		// A failed download opens no activity and shows the error dialog instead.
		assertNull(esperaSeguent(a));
		assertEquals(ctx().getString(R.string.alert_impossible_get_imatge), shadowOf(dialeg()).getMessage().toString());
		dialeg().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// changing question lets a new download start even if the failed one's thread hasn't ended
		clica(a, R.id.fletxaDre);
		clica(a, R.id.fletxaEsq);

		System.setProperty("lorlavio.ws.url", url);
		clica(a, R.id.imatgePregunta);
		// Question 3's image is p0016.jpg. The large version is saved as gp0016.jpg in the app's
		// files directory, and the intent passes the small name.
		Intent next = esperaSeguent(a);
		assertEquals("p0016.jpg", next.getStringExtra("nomImg"));
		File gran = new File(ctx().getFilesDir(), "gp0016.jpg");
		assertTrue(gran.isFile());

		// The full-screen view must show the saved file at its own width and height.
		AnimaImg_Activity img = obre(next);
		Bitmap b = ((BitmapDrawable) ((ImageView) img.findViewById(R.id.imgGran)).getDrawable()).getBitmap();
		Bitmap f = BitmapFactory.decodeFile(gran.getPath());
		assertEquals(f.getWidth(), b.getWidth());
		assertEquals(f.getHeight(), b.getHeight());

		// moving on before the image answers: nothing opens over the next question
		a.findViewById(R.id.imatgePregunta).performClick();
		// The click on the next arrow comes before any download result is handled. Half a second
		// later, question 4 shows with no activity or dialog over it.
		a.findViewById(R.id.fletxaDre).performClick();
		Thread.sleep(500);
		idle();
		assertEquals("Pregunta 4 de 30", text(a, R.id.talDeTal));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(dialeg());
	}
}
