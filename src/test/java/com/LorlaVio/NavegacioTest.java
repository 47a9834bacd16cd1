/*
 * Robolectric tests of the screens reached from the license-type menu. They check which activity
 * each button starts and with which extras, how the test lists and the register count read the
 * history tables, and when the ad banner shows. Each test installs the database, seeds history
 * rows through DataBaseHelper, then drives the activities and inspects the intent each one queued.
 * Leaving a screen and coming back is replayed with torna, so code that runs on returning sees
 * rows written between two visits. The day under "execday" is set before screens are built,
 * because resuming on another day sends the user back to the start.
 */
package com.LorlaVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class NavegacioTest extends AppTestBase {

	@Test
	public void tipusPermis_obrePermisosIInfo_iPubliAmbDosTestsFets() throws Exception {
		instalaBBDD();
		dia(avui());
		DataBaseHelper b = bd();
		// One passed test with no faults is written; with only this one test done, neither the
		// banner nor the remove-ads table may show.
		b.setHistorialTests(b.getId("B", 3, 1), true, 0);
		b.close();
		ActivityController<TipusPermis> c = controla(TipusPermis.class, new Intent(ctx(), TipusPermis.class));
		TipusPermis p = c.get();
		assertFalse(p.findViewById(R.id.adView).isShown());
		assertFalse(p.findViewById(R.id.taulaEliminaPubli).isShown());

		// Button i must open TipusTest with permisos[i], so the two arrays go in step. seguent
		// pops the queued intent, so each click is checked against its own intent.
		String[] permisos = {"B", "A", "AM", "C", "D", "EB", "EC", "BTP", "ADR", "REP"};
		int[] botons = {R.id.botPermisB, R.id.botPermisA, R.id.botPermisAM, R.id.botPermisC, R.id.botPermisD,
				R.id.botPermisEB, R.id.botPermisEC, R.id.botPermisBTP, R.id.botPermisADR, R.id.botPermisREP};
		for (int i = 0; i < botons.length; i++) {
			p.findViewById(botons[i]).performClick();
			assertEquals(permisos[i], seguent(p, TipusTest.class).getStringExtra("permis"));
		}
		p.findViewById(R.id.botInfo).performClick();
		seguent(p, InfoActivity.class);

		b = bd();
		// A second test done, a failed one with 5 faults, must bring up both the banner and the
		// remove-ads table on the next return.
		b.setHistorialTests(b.getId("A", 15, 1), false, 5);
		b.close();
		torna(c);
		assertTrue(p.findViewById(R.id.adView).isShown());
		// After the main thread settles, no TextView under the banner may hold text; any text
		// there counts as an error notice shown instead of the ad.
		idle();
		assertFalse("avís d'error de l'SDK en lloc de l'anunci", teText(p.findViewById(R.id.adView)));
		assertTrue(p.findViewById(R.id.taulaEliminaPubli).isShown());
		p.findViewById(R.id.botEliminaPubli).performClick();
		seguent(p, PreCompra_Activity.class);

		// With "cmp" set to 1 in the app's preferences, both are hidden again even though two
		// tests are done.
		prefs().putInt("cmp", 1).commit();
		torna(c);
		assertFalse(p.findViewById(R.id.adView).isShown());
		assertFalse(p.findViewById(R.id.taulaEliminaPubli).isShown());
	}

	@Test
	public void tipusTest_botonsPerPermis_obrenLlista_iPastillaDelRegistre() throws Exception {
		instalaBBDD();
		dia(avui());
		ActivityController<TipusTest> c = controla(TipusTest.class, ambPermis(TipusTest.class, "B"));
		TipusTest t = c.get();
		assertEquals(s(R.string.test_b), text(t, R.id.titolTipusTest));
		assertEquals("B", text(t, R.id.btnIndice));
		// Nothing is registered yet for B, so the orange message uses its empty wording.
		assertEquals("Ninguna pregunta registrada", text(t, R.id.missatgeTronja));
		// For B, the official, theme and exam lists are types 3, 2 and 1 in that order.
		obrenLlista(t, "B", new int[] {R.id.botTestOficials, R.id.botTestTemes, R.id.botTestExam}, new int[] {3, 2, 1},
				new int[] {R.string.test_dgt_resum_titol, R.string.test_temas_resum_titol, R.string.test_exam_resum_titol});
		t.findViewById(R.id.botTestTemes).performClick();
		// The theme list is opened with tema -1; opened that way, the list starts on its first
		// theme, as the next test shows.
		assertEquals(-1, seguent(t, LlistaTests.class).getIntExtra("tema", 0));

		DataBaseHelper b = bd();
		b.setHistorialErrors("B", 27);
		b.close();
		torna(c);
		assertEquals("Tienes 1 pregunta registrada", text(t, R.id.missatgeTronja));
		b = bd();
		b.setHistorialErrors("B", 28);
		b.setHistorialErrors("B", 29);
		// The A fault is not counted for B: B shows 3 here, and A's screen below shows 1.
		b.setHistorialErrors("A", 30);
		b.close();
		torna(c);
		assertEquals("Tienes 3 preguntas registradas", text(t, R.id.missatgeTronja));
		t.findViewById(R.id.botRegistre).performClick();
		assertEquals("B", seguent(t, Registre_Activity.class).getStringExtra("permis"));

		TipusTest a = obre(ambPermis(TipusTest.class, "A"));
		assertEquals(s(R.string.test_a), text(a, R.id.titolTipusTest));
		// A offers the exam list but no theme list.
		assertTrue(a.findViewById(R.id.botTestExam).isShown());
		assertFalse(a.findViewById(R.id.botTestTemes).isShown());
		assertEquals("Tienes 1 pregunta registrada", text(a, R.id.missatgeTronja));

		TipusTest adr = obre(ambPermis(TipusTest.class, "ADR"));
		// ADR hides the normal test table and shows its own buttons for types 17 to 20, with a
		// caption ending in the current year.
		assertFalse(adr.findViewById(R.id.taulaTipusTests).isShown());
		assertEquals(s(R.string.adr_ultimas_pregs_publis_dgt) + " " + Calendar.getInstance().get(Calendar.YEAR),
				text(adr, R.id.textCapLlista));
		obrenLlista(adr, "ADR", new int[] {R.id.botTestADRBasic, R.id.botTestADRCisternes, R.id.botTestADRExplosius,
				R.id.botTestADRRadioactius}, new int[] {17, 18, 19, 20}, new int[] {R.string.test_ADR_basic,
				R.string.test_ADR_cisternes, R.string.test_ADR_explosius, R.string.test_ADR_radioactius});

		// REP likewise hides the table; its profile buttons a to h open types 27 to 34.
		TipusTest rep = obre(ambPermis(TipusTest.class, "REP"));
		assertEquals(s(R.string.test_rep), text(rep, R.id.titolTipusTest));
		assertFalse(rep.findViewById(R.id.taulaTipusTests).isShown());
		obrenLlista(rep, "REP", new int[] {R.id.botTestREPa, R.id.botTestREPb, R.id.botTestREPc, R.id.botTestREPd,
				R.id.botTestREPe, R.id.botTestREPf, R.id.botTestREPg, R.id.botTestREPh},
				new int[] {27, 28, 29, 30, 31, 32, 33, 34}, new int[] {R.string.titol_perfil_a, R.string.titol_perfil_b,
				R.string.titol_perfil_c, R.string.titol_perfil_d, R.string.titol_perfil_e, R.string.titol_perfil_f,
				R.string.titol_perfil_g, R.string.titol_perfil_h});
	}

	@Test
	public void llistaTests_historial_perTemes_obreTest_iBorraHistorial() throws Exception {
		instalaBBDD();
		DataBaseHelper b = bd();
		// B type 3 test 1 fails with 5 faults and then passes with 1, test 2 fails with 4, and one
		// B theme-5 test and one A test pass. The A row must not reach B's lists.
		b.setHistorialTests(b.getId("B", 3, 1), false, 5);
		b.setHistorialTests(b.getId("B", 3, 1), true, 1);
		b.setHistorialTests(b.getId("B", 3, 2), false, 4);
		b.setHistorialTests(b.getId("B", 2, 2, 5), true, 0);
		b.setHistorialTests(b.getId("A", 15, 1), true, 0);
		b.close();
		LlistaTests l = obre(ambPermis(LlistaTests.class, "B")
				.putExtra("titol", s(R.string.test_dgt_resum_titol)).putExtra("tipus", (short) 3));
		assertEquals(s(R.string.test_dgt_resum_titol), text(l, R.id.txtTitol));
		assertEquals(3, l.getListView().getCount());
		// The row shows the last run's faults, not their sum: test 1 reads "1 fallo" after 5 then
		// 1. The icon follows the last result: cor when passed, inc when failed, trans when never
		// done.
		fila(l, 0, "Test 01", "Hecho 2 veces", "1 fallo", R.drawable.cor);
		fila(l, 1, "Test 02", "Hecho 1 vez", "4 fallos", R.drawable.inc);
		fila(l, 2, "Test 03", "", "0 fallos", R.drawable.trans);
		// Clicking the second row opens that test on its first question.
		Intent j = clicaFila(l, 1);
		assertEquals(3, j.getIntExtra("tipusTest", 0));
		assertEquals(2, j.getIntExtra("numTest", 0));
		assertEquals(1, j.getIntExtra("numPreg", 0));
		// The default of -1 makes sure a 0 was really sent; 0 is the theme value for a list
		// without themes.
		assertEquals(0, j.getIntExtra("tema", -1));
		assertEquals("B", j.getStringExtra("permis"));

		LlistaTests t = obre(ambPermis(LlistaTests.class, "B").putExtra("titol", s(R.string.test_temas_resum_titol))
				.putExtra("tipus", (short) 2).putExtra("tema", -1));
		Spinner temes = (Spinner) t.findViewById(R.id.llistaTemes);
		// There are 13 themes, and the first is selected for tema -1; test 2 of theme 1 is
		// untouched.
		assertEquals(13, temes.getCount());
		assertEquals("1. El conductor y el vehículo", temes.getSelectedItem());
		fila(t, 1, "Test 02", "", "0 fallos", R.drawable.trans);
		// Spinner position 4 is theme 5, where test 2 was passed; the list then shows that theme's
		// 2 tests.
		temes.setSelection(4);
		idle();
		assertEquals(2, t.getListView().getCount());
		fila(t, 1, "Test 02", "Hecho 1 vez", "0 fallos", R.drawable.cor);
		j = clicaFila(t, 1);
		assertEquals(2, j.getIntExtra("tipusTest", 0));
		assertEquals(2, j.getIntExtra("numTest", 0));
		// The intent carries the theme number, 5, not the spinner position, 4.
		assertEquals(5, j.getIntExtra("tema", 0));
		// back from a corrected theme-5 test, with Correccio's extras: the list opens on that theme
		LlistaTests v = obre(ambPermis(LlistaTests.class, "B").putExtra("titol", s(R.string.test_temas_resum_titol))
				.putExtra("tipus", (short) 2).putExtra("tema", 5));
		// The mapping works the other way too: tema 5 from the extras selects spinner position 4.
		assertEquals(4, ((Spinner) v.findViewById(R.id.llistaTemes)).getSelectedItemPosition());
		fila(v, 1, "Test 02", "Hecho 1 vez", "0 fallos", R.drawable.cor);

		// The neutral button cancels the clear, so test 2 keeps its row unchanged.
		borra(l, AlertDialog.BUTTON_NEUTRAL);
		fila(l, 1, "Test 02", "Hecho 1 vez", "4 fallos", R.drawable.inc);
		// The positive button wipes the history behind this list, so both rows read as never done.
		borra(l, AlertDialog.BUTTON_POSITIVE);
		fila(l, 0, "Test 01", "", "0 fallos", R.drawable.trans);
		fila(l, 1, "Test 02", "", "0 fallos", R.drawable.trans);
		b = bd();
		// The count is read back from the database rather than from the list: one done test
		// remains after the clear.
		assertEquals(1, b.getNumTestsFets());
		b.close();
	}

	@Test
	public void infoActivity_mostraLaInformacio_iTorna() throws Exception {
		instalaBBDD();
		TipusTest t = obre(ambPermis(TipusTest.class, "B"));
		t.findViewById(R.id.botInfo).performClick();
		// InfoActivity is built from the intent TipusTest queued, so it gets exactly the extras
		// that TipusTest sent.
		InfoActivity info = obre(seguent(t, InfoActivity.class));
		TextView txt = (TextView) info.findViewById(R.id.txtInfo);
		assertTrue(txt.isShown());
		assertEquals(s(R.string.info_text), txt.getText().toString());
		// btnIndice on the info screen finishes that screen.
		info.findViewById(R.id.btnIndice).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void tornarUnAltreDia_tornaAlInici() throws Exception {
		instalaBBDD();
		dia(avui());
		ActivityController<TipusPermis> p = controla(TipusPermis.class, new Intent(ctx(), TipusPermis.class));
		ActivityController<TipusTest> t = controla(TipusTest.class, ambPermis(TipusTest.class, "B"));
		torna(p);
		torna(t);
		// On the same day, resuming either screen starts nothing, and TipusPermis stays open.
		assertNull(shadowOf(p.get()).getNextStartedActivity());
		assertFalse(p.get().isFinishing());

		// avui() % 365 + 1 always differs from today: day 100 gives 101, day 365 gives 1, and day
		// 366 gives 2.
		dia(avui() % 365 + 1);
		torna(p);
		// On another day, TipusPermis starts Intro and finishes itself.
		seguent(p.get(), Intro.class);
		assertTrue(p.get().isFinishing());
		torna(t);
		// TipusTest instead goes back to TipusPermis, with exactly the clear-top and new-task
		// flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
				seguent(t.get(), TipusPermis.class).getFlags());
	}

	/**
	 * Returns the day of the year, 1 to 366, in the form the test writes under "execday".
	 */
	private static int avui() {
		return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Returns an editor on the app's preference file, opened in private mode (0); each caller must
	 * commit.
	 */
	private static android.content.SharedPreferences.Editor prefs() {
		return ctx().getSharedPreferences("com.LorlaVio.preferencies", 0).edit();
	}

	/**
	 * Stores the day the screens compare with today when they are resumed; commit writes it before
	 * any screen reads it.
	 */
	private static void dia(int dia) {
		prefs().putInt("execday", dia).commit();
	}

	/**
	 * Opens a new helper on the installed database; the caller closes it once its rows are
	 * written.
	 */
	private static DataBaseHelper bd() {
		DataBaseHelper b = new DataBaseHelper(ctx());
		b.openDataBase();
		return b;
	}

	private static String s(int id) {
		return ctx().getString(id);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent ambPermis(Class<?> c, String permis) {
		return new Intent(ctx(), c).putExtra("permis", permis);
	}

	/**
	 * setup takes the activity through create, start and resume; idle then runs before the
	 * controller is returned.
	 */
	private static <T extends Activity> ActivityController<T> controla(Class<T> c, Intent i) {
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		idle();
		return ac;
	}

	/** The user leaves the screen for another one and comes back to it. */
	private static void torna(ActivityController<?> c) {
		// restart rather than create keeps the same instance, so views found before this call stay
		// valid afterwards.
		c.pause().stop().restart().start().resume();
		idle();
	}

	/**
	 * Pops the next started intent and fails if there is none or if it targets another class.
	 */
	private static Intent seguent(Activity a, Class<?> c) {
		Intent n = shadowOf(a).getNextStartedActivity();
		assertNotNull(n);
		assertEquals(c.getName(), n.getComponent().getClassName());
		return n;
	}

	/**
	 * For each button: the button must be visible, and its click must open LlistaTests with this
	 * license, type tipus[i] and title titols[i]. The type must be put as a short, since
	 * getShortExtra returns the 0 default for any other type.
	 */
	private static void obrenLlista(Activity a, String permis, int[] botons, int[] tipus, int[] titols) {
		for (int i = 0; i < botons.length; i++) {
			assertTrue(a.findViewById(botons[i]).isShown());
			a.findViewById(botons[i]).performClick();
			Intent n = seguent(a, LlistaTests.class);
			assertEquals(permis, n.getStringExtra("permis"));
			assertEquals(tipus[i], n.getShortExtra("tipus", (short) 0));
			assertEquals(s(titols[i]), n.getStringExtra("titol"));
		}
	}

	/**
	 * Checks the row at pos: its number, times done, faults, and the resource id its icon was
	 * created from. getChildAt counts only the rows on screen, so pos must be visible.
	 */
	private static void fila(LlistaTests l, int pos, String num, String fets, String errors, int icona) {
		View f = l.getListView().getChildAt(pos);
		assertEquals(num, ((TextView) f.findViewById(R.id.test_num)).getText().toString());
		assertEquals(fets, ((TextView) f.findViewById(R.id.hecho_veces)).getText().toString());
		assertEquals(errors, ((TextView) f.findViewById(R.id.errores)).getText().toString());
		assertEquals(icona, shadowOf(((ImageView) f.findViewById(R.id.icoResult)).getDrawable()).getCreatedFromResId());
	}

	private static Intent clicaFila(LlistaTests l, int pos) {
		ListView lv = l.getListView();
		// The row position doubles as its id; the click must open Pregunta_Activity.
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		return seguent(l, Pregunta_Activity.class);
	}

	/**
	 * Opens the delete dialog and presses boto, letting queued work run after each step.
	 */
	private static void borra(LlistaTests l, int boto) {
		l.findViewById(R.id.btnBorrar).performClick();
		idle();
		dialeg().getButton(boto).performClick();
		idle();
	}

	/**
	 * Returns true when any TextView in the tree under v has text. A ViewGroup is searched depth
	 * first; any other view gives false.
	 */
	private static boolean teText(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().length() > 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (teText(((ViewGroup) v).getChildAt(i))) return true;
		return false;
	}
}
