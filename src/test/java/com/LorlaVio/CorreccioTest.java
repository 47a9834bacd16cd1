/*
 * Robolectric tests of correcting a test and of the explanation screen. respon answers test 1,
 * presses Corregir and returns the Intent that Pregunta_Activity starts; that Intent then builds
 * Correccio_Activity. The first test checks the pass mark, the grid colours and backgrounds, the
 * stored history, the question detail and the return to the list. The second checks which
 * explanation images and captions appear.
 */
package com.LorlaVio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CorreccioTest extends AppTestBase {

	/** Answers test 1 in Pregunta_Activity, opened as LlistaTests opens it, and presses Corregir. */
	private static Intent respon(String permis, int tipus, String respostes) throws Exception {
		Activity p = obre(new Intent(ctx(), Pregunta_Activity.class).putExtra("tipusTest", tipus)
				.putExtra("numTest", 1).putExtra("numPreg", 1).putExtra("tema", 0).putExtra("permis", permis));
		// Letters map to views by their offset from 'A', so only A, B and C are valid; each letter
		// answers the next question in order.
		int[] ids = {R.id.respA, R.id.respB, R.id.respC};
		for (char c : respostes.toCharArray()) {
			p.findViewById(ids[c - 'A']).performClick();
			p.findViewById(R.id.fletxaDre).performClick();
		}
		p.findViewById(R.id.btnCorregir).performClick();
		return shadowOf(p).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int marca(Activity a, int id) {
		// Compares the resource id the drawable was created from, so the check is on which icon is
		// shown, not on its pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void correccio_resultatGraellaHistorialIPreguntes() throws Exception {
		// The bundled database has to be in place before Pregunta_Activity reads test 1.
		instalaBBDD();
		// B test 1 (right answers BABBBACCBA...) with questions 1, 3 and 8 wrong: 3 errors still pass
		ActivityController<Correccio_Activity> cc = Robolectric.buildActivity(Correccio_Activity.class,
				respon("B", 3, "AAABBACABAABCACBAABBAABCBBCBBC")).setup();
		Correccio_Activity c = cc.get();
		idle();
		assertEquals("APTO", text(c, R.id.strAprovatSuspes));
		assertEquals("3", text(c, R.id.strNumErrs));
		assertEquals("Nº 1", text(c, R.id.strTestNo));
		assertEquals("Las 3 preguntas falladas se han guardado en el registro.", text(c, R.id.preguntes_afegides_registre));
		int vermell = ctx().getColor(R.color.vermell);
		assertEquals(vermell, ((TextView) c.findViewById(R.id.preg8)).getCurrentTextColor());
		assertNotEquals(vermell, ((TextView) c.findViewById(R.id.preg2)).getCurrentTextColor());
		assertEquals(R.drawable.boto_preg_inc, shadowOf(c.findViewById(R.id.preg3).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, c.findViewById(R.id.preg30).getVisibility());

		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		// The three errors are registered, the test counts once as done and once as passed, and
		// the 13-entry per-topic history holds the three errors.
		assertEquals(3, db.getNumPregsReg("B"));
		assertEquals(1, db.getTestFets("B", 3));
		assertEquals(1, db.getTestAprovats("B", 3));
		assertArrayEquals(new Integer[] {0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0}, db.getHistTemesErrs("B"));
		db.close();

		// question 8 (44): answered A, right C, with an explanation
		c.findViewById(R.id.preg8).performClick();
		// Opening a question hides the test summary and marks the answers: wrong on the chosen A,
		// correct on C, blank on B.
		assertEquals(View.INVISIBLE, c.findViewById(R.id.infoTest).getVisibility());
		assertTrue(text(c, R.id.Preguntap).startsWith("8. Si su vehículo queda inmovilizado"));
		assertEquals(R.drawable.inc, marca(c, R.id.img_resp_ap));
		assertEquals(R.drawable.trans, marca(c, R.id.img_resp_bp));
		assertEquals(R.drawable.cor, marca(c, R.id.img_resp_cp));
		// The explanation Intent carries the database id 44 and the position 8; Ajuda_Activity
		// uses the position for its title.
		c.findViewById(R.id.btnExp).performClick();
		Intent ajuda = shadowOf(c).getNextStartedActivity();
		assertEquals(Ajuda_Activity.class.getName(), ajuda.getComponent().getClassName());
		assertEquals(44, ajuda.getIntExtra("id_pregunta", 0));
		assertEquals(8, ajuda.getIntExtra("num_pregunta", 0));
		c.findViewById(R.id.preg2).performClick();
		// Switching to question 2, which has no explanation, hides the button again.
		assertEquals(View.INVISIBLE, c.findViewById(R.id.btnExp).getVisibility());

		// Going back to the list passes the licence, the test type as a short, and the title the
		// list needs.
		c.findViewById(R.id.btnIndice).performClick();
		Intent llista = shadowOf(c).getNextStartedActivity();
		assertEquals(LlistaTests.class.getName(), llista.getComponent().getClassName());
		assertEquals("B", llista.getStringExtra("permis"));
		assertEquals(3, llista.getShortExtra("tipus", (short) 0));
		assertEquals("Tests de la DGT", llista.getStringExtra("titol"));
		// Destroying the correction screen clears the saved answers of test 1.
		cc.pause().stop().destroy();
		db.openDataBase();
		assertFalse(db.isTmpRespostes(1));
		db.close();

		// A test 1 (20 questions) all answered C: 16 errors fail, and over 10 none are registered
		Correccio_Activity a = obre(respon("A", 15, "CCCCCCCCCCCCCCCCCCCC"));
		// The registration message is empty when nothing was registered, and the grid shows
		// exactly 20 cells.
		assertEquals("NO APTO", text(a, R.id.strAprovatSuspes));
		assertEquals("16", text(a, R.id.strNumErrs));
		assertEquals("", text(a, R.id.preguntes_afegides_registre));
		assertEquals(View.VISIBLE, a.findViewById(R.id.preg20).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.preg21).getVisibility());
		db.openDataBase();
		assertEquals(0, db.getNumPregsReg("A"));
		assertEquals(0, db.getTestAprovats("A", 15));
		db.close();
	}

	/**
	 * Text views give their strings in order; every other child must be an image view, and its
	 * drawable is collected.
	 */
	private static List<String> textos(ViewGroup ll, List<Object> imatges) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < ll.getChildCount(); i++) {
			View v = ll.getChildAt(i);
			if (v instanceof TextView) t.add(((TextView) v).getText().toString());
			else imatges.add(((ImageView) v).getDrawable());
		}
		return t;
	}

	@Test
	public void ajuda_textIImatgesAmbPeus() throws Exception {
		instalaBBDD();
		// Only some images are copied into app storage, so Ajuda_Activity shows those and skips
		// the rest.
		for (String f : new String[] {"e0044_1.jpg", "e0044_2.jpg", "e0008_1.jpg"})
			Files.copy(Paths.get("stubs/server/data/imatges", f), new File(ctx().getFilesDir(), f).toPath());

		Activity a = obre(new Intent(ctx(), Ajuda_Activity.class).putExtra("id_pregunta", 44).putExtra("num_pregunta", 8));
		assertEquals("Explicación de la pregunta 8", text(a, R.id.txtTitol));
		List<Object> imatges = new ArrayList<>();
		List<String> t = textos((ViewGroup) a.findViewById(R.id.llExplicacio), imatges);
		assertTrue(t.get(0).startsWith("Los triángulos se colocan a 50 metros"));
		// Captions follow the explanation text, one for each image shown.
		assertEquals(List.of("Colocación en una vía de doble sentido.", "Colocación en una vía de sentido único."), t.subList(1, 3));
		assertEquals(2, imatges.size());
		assertNotNull(imatges.get(1));

		// from the register (no question number); e0008_2.jpg not stored yet, so only the first image shows
		a = obre(new Intent(ctx(), Ajuda_Activity.class).putExtra("id_pregunta", 8).putExtra("num_pregunta", 0));
		assertEquals("Explicación", text(a, R.id.txtTitol));
		imatges.clear();
		t = textos((ViewGroup) a.findViewById(R.id.llExplicacio), imatges);
		assertTrue(t.get(0).startsWith("La señal de detención obligatoria (STOP)"));
		assertEquals(List.of("Señal de detención obligatoria o STOP."), t.subList(1, t.size()));
		// The skipped image's caption is dropped along with it, leaving a single caption.
		assertEquals(1, imatges.size());
	}
}
