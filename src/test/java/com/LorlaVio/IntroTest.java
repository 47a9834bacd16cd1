/*
 * Robolectric tests of the splash activity Intro and of the application class. Each test builds
 * Intro, waits with esperaSeguent until it starts a screen or shows a dialog, then checks the
 * screen, the dialog text or the database file. The cases are first install, replacing an older
 * database while keeping the user tables, a newer version reported by the stub, a text sync,
 * downloading images not yet stored, and the warning after a long time without sync. valor and
 * executa open the file afresh for each statement, so they see what the app wrote.
 */
package com.LorlaVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

import java.io.File;
import java.io.Reader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.server.WebServiceStub;

public class IntroTest extends AppTestBase {

	@Test
	public void primerInici_installaLaBBDD_iObreTipusPermis() throws Exception {
		offline();
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		// The year view shows the current year, read when the splash starts.
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)),
				((TextView) intro.findViewById(R.id.any)).getText().toString());
		Intent next = esperaSeguent(intro);
		assertEquals(TipusPermis.class.getName(), next.getComponent().getClassName());
		// The unzip message and the full bar left on screen show the install ran to its end before
		// TipusPermis was started.
		assertEquals(intro.getString(R.string.msgUnzipDB), ((TextView) intro.findViewById(R.id.missatges)).getText().toString());
		assertEquals(100, ((ProgressBar) intro.findViewById(R.id.pBarSplash)).getProgress());
		assertEquals("1.05", valor("SELECT VersioBBDD FROM Parametres"));
	}

	@Test
	public void bbddAntiga_esReemplacada_iConservaElsHistorials() throws Exception {
		instalaBBDD();
		String original = valor("SELECT Pregunta FROM Preguntes_Desc WHERE IdPregunta=27 AND IdIdioma=1");
		// Version 1.04 marks the stored file as older than the bundled 1.05, and the changed
		// question text shows whether it gets replaced.
		executa("UPDATE Parametres SET VersioBBDD=?", 1.04);
		executa("UPDATE Preguntes_Desc SET Pregunta=? WHERE IdPregunta=27 AND IdIdioma=1", "vella");
		// One row in each user table, to check that each one survives the replacement.
		executa("INSERT INTO Historial_Tests VALUES (?,?,?,?,?,?)", 1, 2, 1, 7, 3, "2016-03-01");
		executa("INSERT INTO Historial_Errors VALUES (?,?)", 27, "B");
		executa("INSERT INTO Historial_Temes VALUES (?,?,?)", "B", "1,0,0,0,0,0,0,0,0,0,0,0,0", "2,0,0,0,0,0,0,0,0,0,0,0,0");
		executa("INSERT INTO Tmp_Respostes VALUES (?,?)", 5, "A,B,C");
		offline();
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertEquals(TipusPermis.class.getName(), esperaSeguent(intro).getComponent().getClassName());
		assertEquals(intro.getString(R.string.msgUnzipDB), ((TextView) intro.findViewById(R.id.missatges)).getText().toString());
		assertEquals(100, ((ProgressBar) intro.findViewById(R.id.pBarSplash)).getProgress());
		assertEquals("1.05", valor("SELECT VersioBBDD FROM Parametres"));
		assertEquals(original, valor("SELECT Pregunta FROM Preguntes_Desc WHERE IdPregunta=27 AND IdIdioma=1"));
		assertEquals("1|2|1|7|3|2016-03-01", valor("SELECT IdTest||'|'||TotalFets||'|'||TotalAprovats||'|'||TotalErrors||'|'||ErrsUltimFet||'|'||DataUltimFet FROM Historial_Tests"));
		assertEquals("27 B", valor("SELECT IdPregunta||' '||Permis FROM Historial_Errors"));
		assertEquals("2,0,0,0,0,0,0,0,0,0,0,0,0", valor("SELECT FallosXTema FROM Historial_Temes WHERE Permis='B'"));
		assertEquals("A,B,C", valor("SELECT Respostes FROM Tmp_Respostes WHERE IdTest=5"));
		assertFalse(ctx().getDatabasePath("TodoTest_old.sqlite").exists());
	}

	@Test
	public void versioNova_siObreLaBotiga_noAvisaIContinua() throws Exception {
		// The expected dialog texts are read from the stub's own properties file, so the test
		// follows whatever the stub serves.
		Properties ws = new Properties();
		try (Reader r = Files.newBufferedReader(Paths.get("stubs/server/data/webservice.properties"))) {
			ws.load(r);
		}
		// A higher version from the stub makes the splash stop at a dialog instead of starting a
		// screen.
		WebServiceStub.setVersio("1.06");
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertNull(esperaSeguent(intro));
		acabaSplash();
		assertEquals(ws.getProperty("confirm"), shadowOf(dialeg()).getMessage().toString());
		// Accepting opens the store page for the package and finishes Intro without starting any
		// other screen.
		dialeg().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent botiga = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, botiga.getAction());
		assertEquals("market://details?id=com.LorlaVio", botiga.getDataString());
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());

		intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertNull(esperaSeguent(intro));
		acabaSplash();
		// Declining shows a second message; only that dialog's neutral button then moves on to
		// TipusPermis.
		dialeg().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(ws.getProperty("alertCancel"), shadowOf(dialeg()).getMessage().toString());
		assertNull(shadowOf(intro).getNextStartedActivity());
		dialeg().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(TipusPermis.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sincronitzacio_actualitzaIAfegeixFiles_iAvisa() throws Exception {
		// an earlier splash of the same process, closed offline, must not cut this sync short
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored after the offline run.
		NetworkInfo xarxa = cm.getActiveNetworkInfo();
		offline();
		ActivityController<Intro> primer = Robolectric.buildActivity(Intro.class).setup();
		esperaSeguent(primer.get());
		primer.pause().stop().destroy();
		// Restoring it makes the following splashes see a connection.
		shadowOf(cm).setActiveNetworkInfo(xarxa);
		// online, but the web service does not answer: the splash moves on and the sync is not stored as done
		String url = System.getProperty("lorlavio.ws.url");
		// Opening and closing a socket yields a free local port with nothing listening, so
		// requests to the web service fail to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("lorlavio.ws.url", "http://127.0.0.1:" + s.getLocalPort() + "/webservices");
		}
		assertEquals(TipusPermis.class.getName(), esperaSeguent(Robolectric.buildActivity(Intro.class).setup().get()).getComponent().getClassName());
		assertEquals("2016-02-01 12:00:00", valor("SELECT UltimaSync FROM Parametres"));
		System.setProperty("lorlavio.ws.url", url);
		// With the real stub back, the sync runs and reports its changes in a dialog before any
		// screen opens.
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertNull(esperaSeguent(intro));
		assertEquals("Se han corregido los textos de algunas preguntas y se han a\u00f1adido en catal\u00e1n.",
				shadowOf(dialeg()).getMessage().toString());
		assertEquals("\u00bfQu\u00e9 permiso se necesita para conducir un turismo de 3.500 kg de masa m\u00e1xima autorizada?",
				valor("SELECT Pregunta FROM Preguntes_Desc WHERE IdPregunta=1 AND IdIdioma=1"));
		// After the sync, three rows exist for IdIdioma 2, and one of their answers carries the
		// stub's text.
		assertEquals("Set.", valor("SELECT RespA FROM Preguntes_Desc WHERE IdPregunta=2 AND IdIdioma=2"));
		assertEquals("3", valor("SELECT COUNT(*) FROM Preguntes_Desc WHERE IdIdioma=2"));
		dialeg().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(TipusPermis.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		// The last-sync time may be written after the screen starts, so the test polls up to 200 ×
		// 50 ms = 10 s for today's date followed by a time.
		String avui = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (int i = 0; i < 200 && !valor("SELECT UltimaSync FROM Parametres").startsWith(avui); i++)
			Thread.sleep(50);
		assertTrue(valor("SELECT UltimaSync FROM Parametres").startsWith(avui + " "));
	}

	@Test
	public void imatgesNoGuardades_esDescarreguen() throws Exception {
		File dir = ctx().getFilesDir();
		// A three-byte file already stored under one name must be left as it is, which shows only
		// missing images are downloaded.
		Files.write(new File(dir, "p0008.jpg").toPath(), new byte[] {1, 2, 3});
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertNull(esperaSeguent(intro));
		assertEquals(intro.getString(R.string.msgActFotos), ((TextView) intro.findViewById(R.id.missatges)).getText().toString());
		// Each missing image must match the stub's data folder byte for byte.
		for (String nom : new String[] {"p0009", "p0010", "p0014", "p0016", "p0071", "e0008_1", "e0008_2", "e0022_1", "e0044_1", "e0044_2"})
			assertArrayEquals(nom, Files.readAllBytes(Paths.get("stubs/server/data/imatges", nom + ".jpg")),
					Files.readAllBytes(new File(dir, nom + ".jpg").toPath()));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "p0008.jpg").toPath()));
		// The large copy, stored with a "g" prefix, is not fetched here.
		assertFalse(new File(dir, "gp0009.jpg").exists());
	}

	@Test
	public void senseConnexioMesDe30Dies_avisa() throws Exception {
		offline();
		instalaBBDD();
		// A date 10 days back is recent enough not to trigger the warning.
		Calendar fa10dies = Calendar.getInstance();
		fa10dies.add(Calendar.DAY_OF_YEAR, -10);
		String recent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(fa10dies.getTime());
		// Each pair sets IniciBBDD and UltimaSync: a recent start with an old sync, then an old
		// start with a recent sync; neither shows the warning, and both go straight to
		// TipusPermis.
		for (String[] dates : new String[][] {{recent, "2016-02-01 12:00:00"}, {"2015-12-01", recent}}) {
			executa("UPDATE Parametres SET IniciBBDD=?, UltimaSync=?", (Object[]) dates);
			Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
			assertEquals(TipusPermis.class.getName(), esperaSeguent(intro).getComponent().getClassName());
		}

		// no sync yet: the days since the start decide
		for (String ultimaSync : new String[] {"2016-02-01 12:00:00", null}) {
			// An old start with either the 2016-02-01 value or no sync at all shows the update
			// warning, and its neutral button continues.
			executa("UPDATE Parametres SET IniciBBDD=?, UltimaSync=?", "2015-12-01", ultimaSync);
			Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
			assertNull(esperaSeguent(intro));
			assertEquals(intro.getString(R.string.alert_error_update), shadowOf(dialeg()).getMessage().toString());
			dialeg().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle();
			assertEquals(TipusPermis.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aplicacio_iniciaComScore_iDonaUnTrackerPerNom() {
		// The application's start-up has already started the analytics library by the time a test
		// runs.
		assertTrue(Analytics.isStarted());
		List<PublisherConfiguration> clients = Analytics.getConfiguration().getClients();
		assertEquals("YOUR_PUBLISHER_ID", clients.get(clients.size() - 1).getPublisherId());
		TodoTest_Application app = (TodoTest_Application) ctx();
		// getTracker caches by name, so two calls return the same object.
		assertSame(app.getTracker(TodoTest_Application.TrackerName.APP_TRACKER),
				app.getTracker(TodoTest_Application.TrackerName.APP_TRACKER));
	}

	// The splash thread sends its last message right after the dialog's one
	private static void acabaSplash() throws InterruptedException {
		// 200 ms lets the splash thread post that message before the looper is drained.
		Thread.sleep(200);
		idle();
	}

	/**
	 * Opens the installed database file read-write, separately from the app's own helper.
	 */
	private static SQLiteDatabase bbdd() {
		return SQLiteDatabase.openDatabase(ctx().getDatabasePath("TodoTest.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static void executa(String sql, Object... args) {
		SQLiteDatabase db = bbdd();
		db.execSQL(sql, args);
		db.close();
	}

	private static String valor(String sql) {
		SQLiteDatabase db = bbdd();
		Cursor c = db.rawQuery(sql, null);
		// Only the first column of the first row; null when the query returns no rows.
		String v = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return v;
	}
}
