/*
 * Robolectric tests that drive three screens through their widgets and check the screens' results.
 * The statistics test first writes test history and per-theme counts with DataBaseHelper. It then
 * opens Stats_Activity and reads its text fields, pie slices and chart pixels, and runs the
 * delete-history dialog. The result tests fill the NIF, two dates and the permit spinner, then
 * poll until an error dialog or the results appear. The purchase test checks that an unpaid
 * outcome leaves the activity open and the stored flag at 0. The shared static helpers read each
 * dialog's message and then dismiss it, so each later step starts on the bare activity.
 */
package com.LorlaVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class StatsNotaCompraTest extends AppTestBase {

	/**
	 * ARGB colours compared with pie slice colours and chart pixels; GRIS is the colour of the
	 * single slice shown when no test has been done.
	 */
	private static final int BLAU = 0xFF3F7CD2, VERMELL = 0xFFCE2F12, GRIS = 0xFFD6D6D6;

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stats_perTipus_pastis_barres_iEsborrat() throws Exception {
		instalaBBDD();
		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		int dgt = db.getId("B", 3, 1), examen = db.getId("B", 1, 1);
		// two of three passed, for each type and in all
		db.setHistorialTests(dgt, true, 2);
		db.setHistorialTests(dgt, false, 5);
		db.setHistorialTests(dgt, true, 0);
		db.setHistorialTests(examen, true, 1);
		db.setHistorialTests(examen, true, 3);
		db.setHistorialTests(examen, false, 4);
		// A permit A entry, which must survive deleting B's statistics: after the deletion
		// getTestFets("A") must still be 1.
		db.setHistorialTests(db.getId("A", 15, 1), false, 9);
		// Thirteen theme slots: theme 0 has 10 questions and 0 errors, theme 1 has 10 errors of
		// 10, and theme 2 has 1 error of 10. Only theme 1 may lose the blue at mid height.
		db.setHistTemesPregs("B", new int[] { 10, 10, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		db.setHistTemesErrs("B", new int[] { 0, 10, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		db.close();

		Stats_Activity s = obre(new Intent(ctx(), Stats_Activity.class).putExtra("permis", "B"));
		assertEquals("3", text(s, R.id.dgt_realitzats));
		// Two passed of three is 66.666…, shown with one decimal.
		assertEquals("66.7 %", text(s, R.id.dgt_percent_aprovats));
		assertEquals("0", text(s, R.id.temes_realitzats));
		assertEquals("--", text(s, R.id.temes_percent_aprovats));
		assertEquals("3", text(s, R.id.examen_realitzats));
		assertEquals("66.7 %", text(s, R.id.examen_percent_aprovats));
		assertEquals("66.7 %", text(s, R.id.percentApr));
		assertEquals("33.3 %", text(s, R.id.percentSusp));
		assertEquals(2, s.PieData.size());
		// Pie counts are whole percentages, so 66.7 becomes 67 and 33.3 becomes 33.
		assertEquals(67, s.PieData.get(0).Count);
		assertEquals(BLAU, s.PieData.get(0).Color);
		assertEquals(33, s.PieData.get(1).Count);
		assertEquals(VERMELL, s.PieData.get(1).Color);
		assertEquals(View.VISIBLE, s.findViewById(R.id.linearBarres).getVisibility());
		assertEquals(BLAU, barraDelTema(s, 0));
		assertNotEquals(BLAU, barraDelTema(s, 1));
		assertEquals(BLAU, barraDelTema(s, 2));
		// a bar rises from the axis: at 100% it stops at the top line, below the image's edge
		assertNotEquals(BLAU, barraDelTema(s, 0, 0));

		s.findViewById(R.id.btnBorrar).performClick();
		// The neutral button cancels, so no activity may be started.
		dialeg().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertNull(shadowOf(s).getNextStartedActivity());
		s.findViewById(R.id.btnBorrar).performClick();
		// The positive button deletes the history and restarts the statistics screen, keeping the
		// permit extra.
		dialeg().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent again = shadowOf(s).getNextStartedActivity();
		assertEquals("B", again.getStringExtra("permis"));
		Stats_Activity s2 = obre(again);
		assertEquals("0", text(s2, R.id.dgt_realitzats));
		assertEquals("--", text(s2, R.id.examen_percent_aprovats));
		assertEquals(ctx().getString(R.string.Cap_test_fet), text(s2, R.id.txtTestApr));
		assertEquals(R.drawable.llegenda_no,
				shadowOf(((ImageView) s2.findViewById(R.id.llegendaApr)).getDrawable()).getCreatedFromResId());
		// With no tests done, the pie holds one grey slice.
		assertEquals(1, s2.PieData.size());
		assertEquals(GRIS, s2.PieData.get(0).Color);
		assertNotEquals(BLAU, barraDelTema(s2, 0));
		db.openDataBase();
		assertEquals(1, db.getTestFets("A"));
		db.close();
	}

	@Test
	public void nota_validacio_iResultatAmbDuesProves() throws Exception {
		Nota_Activity a = obre(new Intent(ctx(), Nota_Activity.class).putExtra("permis", "B"));
		// DatePicker months count from zero, so 9 is October (see "20/10/2025" below). This first
		// NIF has no letter, and spinner index 0 picks no permit.
		omple(a, "87654321", 2001, 6, 2, 2025, 9, 20, 0);
		assertEquals(ctx().getString(R.string.format_nif), missatge(consulta(a)));
		omple(a, "87654321X", 2001, 6, 2, 2025, 9, 20, 0);
		assertEquals(ctx().getString(R.string.selecciona_permis), missatge(consulta(a)));
		omple(a, "87654321X", 2001, 6, 2, 2025, 9, 20, 9);
		// null means that no dialog appeared and the results became visible.
		assertNull(consulta(a));
		assertEquals(View.GONE, a.findViewById(R.id.form).getVisibility());
		assertEquals("MARTÍN RUIZ, JORGE", text(a, R.id.nom));
		assertEquals("20/10/2025", text(a, R.id.data_ex));
		assertEquals("APTO", text(a, R.id.apte_no));
		assertEquals(View.VISIBLE, a.findViewById(R.id.apte_no2).getVisibility());
		assertEquals("NO APTO", text(a, R.id.apte_no2));
		assertEquals("5", text(a, R.id.err_num2));
	}

	@Test
	public void nota_senseRegistre_iServeiCaigut() throws Exception {
		Nota_Activity a = obre(new Intent(ctx(), Nota_Activity.class).putExtra("permis", "B"));
		// Same person but exam day 21, for which the service has no record.
		omple(a, "87654321X", 2001, 6, 2, 2025, 9, 21, 9);
		assertEquals(ctx().getString(R.string.cap_registre) + "\n" + ctx().getString(R.string.recorda_notes_quinze),
				missatge(consulta(a)));
		int port;
		// Binding to port 0 and closing at once yields a port with nothing listening, so the
		// request cannot connect.
		try (ServerSocket tancat = new ServerSocket(0)) {
			port = tancat.getLocalPort();
		}
		System.setProperty("lorlavio.dgt.url", "http://127.0.0.1:" + port + "/dgt/consultaNota");
		a = obre(new Intent(ctx(), Nota_Activity.class).putExtra("permis", "B"));
		omple(a, "12345678Z", 1990, 2, 15, 2025, 10, 10, 5);
		assertEquals(ctx().getString(R.string.error_solicitud), missatge(consulta(a)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.form).getVisibility());
	}

	@Test
	public void compra_noPagada_cmpEs0() throws Exception {
		PreCompra_Activity a = obre(new Intent(ctx(), PreCompra_Activity.class));
		a.findViewById(R.id.consultar).performClick();
		idle();
		assertFalse(a.isFinishing());
		// getInt's default of 0 also covers a key that was never written.
		assertEquals(0, ctx().getSharedPreferences("com.LorlaVio.preferencies", Context.MODE_PRIVATE).getInt("cmp", 0));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String missatge(AlertDialog d) {
		String m = shadowOf(d).getMessage().toString();
		// Read the message before dismissing, then idle so the dismissal is processed.
		d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		return m;
	}

	/** Color at mid height of theme k's slot in the bar chart image, as View_BarChart lays the 13 slots out. */
	private static int barraDelTema(Stats_Activity s, int k) {
		return barraDelTema(s, k, -1);
	}

	/** The same at height y of the image (-1: mid height). */
	private static int barraDelTema(Stats_Activity s, int k, int y) {
		ViewGroup barres = (ViewGroup) s.findViewById(R.id.bar_container);
		Bitmap b = ((BitmapDrawable) ((ImageView) barres.getChildAt(0)).getDrawable()).getBitmap();
		// Width minus 64 is split into 13 slots of 9 units. With a width of 1234, unitat is 10, so
		// theme 0 is sampled at x 107 and theme 1 at x 197, each 4.5 units into its slot.
		float unitat = (b.getWidth() - 64) / 13f / 9;
		// Mid height is measured on the height minus 102, which is left out of the plot.
		return b.getPixel((int) (62 + unitat * (1 + 9 * k + 3.5f)), y < 0 ? (b.getHeight() - 102) / 2 : y);
	}

	private static void omple(Nota_Activity a, String nif, int nAny, int nMes, int nDia, int eAny, int eMes, int eDia,
			int permis) {
		((EditText) a.findViewById(R.id.nif)).setText(nif);
		data(a, R.id.data_naixement, nAny, nMes, nDia);
		data(a, R.id.data_examen, eAny, eMes, eDia);
		((Spinner) a.findViewById(R.id.llistaPermisos)).setSelection(permis);
		// Lets the spinner's selection reach the activity before the caller presses Consultar.
		idle();
	}

	private static void data(Nota_Activity a, int id, int any, int mes, int dia) {
		// Clicking the field opens the date picker; the chosen date is confirmed with the positive
		// button.
		a.findViewById(id).performClick();
		idle();
		DatePickerDialog d = (DatePickerDialog) dialeg();
		d.updateDate(any, mes, dia);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Presses Consultar and waits for the answer: the error dialog, or null when the results show. */
	private static AlertDialog consulta(Nota_Activity a) throws InterruptedException {
		a.findViewById(R.id.consultar).performClick();
		View resultats = a.findViewById(R.id.results);
		// At most 600 rounds of 50 ms, about 30 s. Each round idles the main looper, so the answer
		// can post back from its background work.
		for (int i = 0; i < 600 && dialeg() == null && resultats.getVisibility() != View.VISIBLE; i++) {
			idle();
			Thread.sleep(50);
		}
		return dialeg();
	}
}
