/*
 * Checks DataBaseHelper and the Test model directly, using a screen only where the register order
 * must match. Answers are set in code through respon, and results are checked both through the
 * helper and by querying the database file with val. dates rewrites Parametres to place the start
 * and the last sync in the past. The sync test runs parcialSync on the main looper and checks its
 * message and the Preguntes_Desc rows after each run.
 */
package com.LorlaVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * The rules under the jobs: pass limits, the history the corrections write, the days since the
 * last sync, the register's next question and the partial sync's update or insert.
 */
public class ReglesTest extends AppTestBase {

	@Test
	public void limitDeFallsPerPermis_iPreguntesSenseResposta() throws Exception {
		instalaBBDD();
		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		// Pass limits by fault count: B type 3 (30 questions) passes with 3 and fails with 4; A
		// type 15 (20) passes with 2 and fails with 3; ADR 17 (30) passes with 3; ADR 18 (20)
		// passes with 2 and fails with 3.
		assertTrue(respon(db, "B", 3, 3, 30).aprovat());
		assertFalse(respon(db, "B", 3, 4, 30).aprovat());
		assertTrue(respon(db, "A", 15, 2, 20).aprovat());
		assertFalse(respon(db, "A", 15, 3, 20).aprovat());
		assertTrue(respon(db, "ADR", 17, 3, 30).aprovat());
		assertTrue(respon(db, "ADR", 18, 2, 20).aprovat());
		assertFalse(respon(db, "ADR", 18, 3, 20).aprovat());

		// getPregsErrs lists the ids of the wrong questions as strings, in question order; respon
		// makes questions 1 and 2 wrong here.
		com.LorlaVio.Test t = respon(db, "B", 3, 2, 30);
		assertArrayEquals(new String[]{Integer.toString(t.getPregunta(1).getId()), Integer.toString(t.getPregunta(2).getId())},
				t.getPregsErrs());
		t = respon(db, "A", 15, 0, 20);
		// With no faults, the result is a one-element array holding an empty string, not an empty
		// array.
		assertArrayEquals(new String[]{""}, t.getPregsErrs());
		assertEquals("", t.faltaRespondre());
		// An empty answer counts as unanswered; faltaRespondre joins such numbers with ", ", and
		// its padding is trimmed here.
		t.setResposta("", 2);
		t.setResposta("", 5);
		assertEquals("2, 5", t.faltaRespondre().trim());
		db.close();
	}

	@Test
	public void historialDeTests_respostesGuardades_iTemes() throws Exception {
		instalaBBDD();
		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		int b1 = db.getId("B", 3, 1);
		// A pass with 2 faults then a fail with 4 gives done 2, passed 1, faults 2+4=6 and last
		// run 4, in the order of the row's columns.
		db.setHistorialTests(b1, true, 2);
		db.setHistorialTests(b1, false, 4);
		db.setHistorialTests(db.getId("B", 3, 2), true, 3);
		db.setHistorialTests(db.getId("ADR", 17, 1), true, 3);
		db.setHistorialTests(db.getId("ADR", 18, 1), false, 3);
		assertEquals("2,1,6,4", val("SELECT group_concat(TotalFets||','||TotalAprovats||','||TotalErrors||','||ErrsUltimFet, ';') FROM Historial_Tests WHERE IdTest=?", b1));
		ArrayList<HashMap<String, String>> llista = db.getLlistaTests("B", 3);
		// The list shows the last run's faults and pass state: "no", "si", and empty for a test
		// never done.
		assertEquals("Hecho 2 veces", llista.get(0).get("TotalFetsStr"));
		assertEquals("4", llista.get(0).get("ErrsUltimFetStr"));
		assertEquals("no", llista.get(0).get("Aprovat"));
		assertEquals("si", llista.get(1).get("Aprovat"));
		assertEquals("", llista.get(2).get("Aprovat"));
		assertEquals("si", db.getLlistaTests("ADR", 17).get(0).get("Aprovat"));
		assertEquals("no", db.getLlistaTests("ADR", 18).get(0).get("Aprovat"));
		db.setHistorialTests(db.getId("B", 2, 1, 5), false, 4);
		assertEquals("no", db.getLlistaTests("B", 2, 5).get(0).get("Aprovat"));

		int a1 = db.getId("A", 15, 1);
		// Positions are 1-based, and setting position 2 again overwrites it. The array has one
		// slot per question, 20 in all, with position p at index p-1: 2 at [1], 3 at [2], 20 at
		// [19].
		db.setTmpRespostes(a1, 2, "B");
		db.setTmpRespostes(a1, 20, "C");
		db.setTmpRespostes(a1, 3, "A");
		db.setTmpRespostes(a1, 2, " ");
		String[] r = db.getTmpRespostes(a1);
		assertEquals(20, r.length);
		assertEquals(" ", r[1]);
		assertEquals("A", r[2]);
		assertEquals("C", r[19]);
		// A last argument of true loads these saved answers; a space reads as not answered.
		com.LorlaVio.Test t = db.getTest("A", 15, 1, 0, true);
		assertFalse(t.getPregunta(2).isSetResposta());
		assertEquals("A", t.getPregunta(3).getResposta());
		assertEquals("C", t.getPregunta(20).getResposta());

		t = respon(db, "B", 3, 4, 30);
		int[] pregs = t.getHistTemesPregs(), errs = t.getHistTemesErrs();
		// Writing the same theme counts twice adds them, so each stored value is double: 4 faults
		// become 8 over the 13 themes.
		for (int k = 0; k < 2; k++) {
			db.setHistTemesPregs("B", pregs);
			db.setHistTemesErrs("B", errs);
		}
		Integer[] hp = db.getHistTemesPregs("B"), he = db.getHistTemesErrs("B");
		int totalErrs = 0;
		for (int j = 0; j < 13; j++) {
			assertEquals(2 * pregs[j], (int) hp[j]);
			assertEquals(2 * errs[j], (int) he[j]);
			totalErrs += he[j];
		}
		assertEquals(8, totalErrs);
		db.close();
	}

	@Test
	public void diesDesDeLIniciODeLaDarreraSync() throws Exception {
		instalaBBDD();
		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		// Right after install the count is 0, and IniciBBDD holds today's date.
		assertEquals(0, db.getDiesFromIniciBBDD());
		assertTrue(val("SELECT IniciBBDD FROM Parametres").startsWith(fa(0, "yyyy-MM-dd")));
		assertEquals(0, db.getDiesFromIniciBBDD());
		// Start 40.5 days back and last sync 10.5 days back gives 10; start 12.5 back and sync
		// 35.5 back gives 12. The count runs from the later of the two dates, in whole days.
		dates(db, fa(40 * 24 + 12, "yyyy-MM-dd HH:mm:ss"), fa(10 * 24 + 12, "yyyy-MM-dd HH:mm:ss"));
		assertEquals(10, db.getDiesFromIniciBBDD());
		dates(db, fa(12 * 24 + 12, "yyyy-MM-dd HH:mm:ss"), fa(35 * 24 + 12, "yyyy-MM-dd HH:mm:ss"));
		assertEquals(12, db.getDiesFromIniciBBDD());
		db.close();
	}

	@Test
	public void registre_seguentPreguntaDespresDEncertIDError() throws Exception {
		instalaBBDD();
		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		// Registers the first three questions of B type 3 test 1, then asks getSegPreguntaRegistre
		// for k = 0 to 2 to get the order the screen must follow.
		com.LorlaVio.Test t = db.getTest("B", 3, 1, 0, false);
		for (int i = 1; i <= 3; i++)
			db.setHistorialErrors("B", t.getPregunta(i).getId());
		List<Pregunta> ordre = new ArrayList<Pregunta>();
		for (int k = 0; k < 3; k++)
			ordre.add(db.getSegPreguntaRegistre(k, 1, "B"));
		db.close();

		Registre_Activity a = obre(new Intent(ctx(), Registre_Activity.class).putExtra("permis", "B"));
		TextView preg = (TextView) a.findViewById(R.id.Pregunta);
		assertEquals(ordre.get(0).getPregunta(), preg.getText().toString());
		// Three wrong answers go round the three questions in order and back to the first.
		contesta(a, ordre.get(0), false);
		assertEquals(ordre.get(1).getPregunta(), preg.getText().toString());
		contesta(a, ordre.get(1), false);
		assertEquals(ordre.get(2).getPregunta(), preg.getText().toString());
		contesta(a, ordre.get(2), false);
		assertEquals(ordre.get(0).getPregunta(), preg.getText().toString());
		// after a full round, a right answer still leads to the question that came after it
		contesta(a, ordre.get(0), true);
		assertEquals(ordre.get(1).getPregunta(), preg.getText().toString());
		db.openDataBase();
		// The right answer removed one question, leaving 2 registered.
		assertEquals(2, db.getNumPregsReg("B"));
		db.close();
	}

	@Test
	public void sincronitzacio_actualitzaLaFilaQueHiEsIInsereixLaNova() throws Exception {
		instalaBBDD();
		// The row count is taken before the first sync, to check that exactly 3 rows are added.
		String total = val("SELECT COUNT(*) FROM Preguntes_Desc");
		UpdateAppManager um = new UpdateAppManager(ctx());
		um.parcialSync(new Handler(Looper.getMainLooper()));
		idle();
		// On the first run, question 1's language-1 row is updated in place and stays a single
		// row, while a language-2 row is inserted.
		assertEquals("Se han corregido los textos de algunas preguntas y se han añadido en catalán.", um.alertMsg);
		assertEquals(Integer.parseInt(total) + 3, Integer.parseInt(val("SELECT COUNT(*) FROM Preguntes_Desc")));
		assertEquals("1", val("SELECT COUNT(*) FROM Preguntes_Desc WHERE IdPregunta=1 AND IdIdioma=1"));
		assertEquals("¿Qué permiso se necesita para conducir un turismo de 3.500 kg de masa máxima autorizada?|El de la clase B.",
				val("SELECT Pregunta||'|'||RespB FROM Preguntes_Desc WHERE IdPregunta=1 AND IdIdioma=1"));
		assertEquals("Quin permís cal per conduir un turisme de 3.500 kg de massa màxima autoritzada?",
				val("SELECT Pregunta FROM Preguntes_Desc WHERE IdPregunta=1 AND IdIdioma=2"));
		// Snapshot of every row in a fixed order; the second run must leave it identical, adding
		// and changing nothing.
		String abans = val("SELECT group_concat(IdPregunta||'/'||IdIdioma||'/'||Pregunta||RespA||RespB||RespC, '|') FROM (SELECT * FROM Preguntes_Desc ORDER BY IdPregunta, IdIdioma)");

		um.parcialSync(new Handler(Looper.getMainLooper()));
		idle();
		assertEquals(abans, val("SELECT group_concat(IdPregunta||'/'||IdIdioma||'/'||Pregunta||RespA||RespB||RespC, '|') FROM (SELECT * FROM Preguntes_Desc ORDER BY IdPregunta, IdIdioma)"));

		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		// With the last sync set to today, the sync ends with an empty message.
		db.setAvuiUltimaSync();
		db.close();
		um.parcialSync(new Handler(Looper.getMainLooper()));
		idle();
		assertEquals("", um.alertMsg);
	}

	/**
	 * Answers test 1 of the given type: the first errors questions wrong (B if the right answer is
	 * A, else A) and the rest right. It checks that every answer is accepted, that the test has n
	 * questions, and that errors faults result; for example, errors 2 of 30 makes questions 1 and
	 * 2 wrong.
	 */
	private static com.LorlaVio.Test respon(DataBaseHelper db, String permis, int tipus, int errors, int n) {
		com.LorlaVio.Test t = db.getTest(permis, tipus, 1, 0, false);
		assertEquals(n, t.length());
		for (int i = 1; i <= n; i++) {
			String corr = t.getPregunta(i).getRespCorr();
			assertTrue(t.setResposta(i <= errors ? (corr.equals("A") ? "B" : "A") : corr, i));
		}
		assertEquals(errors, t.getErrors());
		return t;
	}

	/**
	 * Answers p right or wrong through its letter button; the next arrow must then be visible, and
	 * clicking it must change the question.
	 */
	private static void contesta(Registre_Activity a, Pregunta p, boolean be) {
		String r = be ? p.getRespCorr() : (p.getRespCorr().equals("A") ? "B" : "A");
		a.findViewById(r.equals("A") ? R.id.botA : r.equals("B") ? R.id.botB : R.id.botC).performClick();
		idle();
		View seg = a.findViewById(R.id.fletxaDre);
		assertEquals(View.VISIBLE, seg.getVisibility());
		seg.performClick();
		idle();
		assertNotEquals(p.getPregunta(), ((TextView) a.findViewById(R.id.Pregunta)).getText().toString());
	}

	/**
	 * Writes both dates into the Parametres row with Id 0 through the helper's updata.
	 */
	private static void dates(DataBaseHelper db, String inici, String sync) {
		ContentValues cv = new ContentValues();
		cv.put("IniciBBDD", inici);
		cv.put("UltimaSync", sync);
		db.updata("Parametres", cv, "Id=0", null);
	}

	/**
	 * Returns now minus hores, formatted in US locale so the digits stay Western whatever the
	 * default locale; 252 hours, for example, is 10.5 days back.
	 */
	private static String fa(int hores, String format) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, -hores);
		return new SimpleDateFormat(format, Locale.US).format(c.getTime());
	}

	/**
	 * Runs sql read-only on the database file, with each argument turned into a string, and
	 * returns the first column of the first row. stringForQuery throws when there is no row.
	 */
	private static String val(String sql, Object... args) {
		String[] s = new String[args.length];
		for (int i = 0; i < args.length; i++)
			s[i] = String.valueOf(args[i]);
		SQLiteDatabase d = SQLiteDatabase.openDatabase(ctx().getDatabasePath("TodoTest.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.stringForQuery(d, sql, s);
		} finally {
			d.close();
		}
	}
}
