/*
 * Robolectric test of B's register screen. A wrong answer keeps a registered question, a right
 * answer drops it, the next arrow cycles through what is left, and clearing empties B's register
 * only. Counts are read back through a new helper each time, so they come from the database and
 * not from the screen. The test ends by checking that the image progress bar stops when an answer
 * arrives while the image is loading.
 */
package com.LorlaVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import org.junit.Test;

public class RegistreTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the text of every TextView under v, depth first, each followed by a newline; other
	 * views add nothing.
	 */
	private static String textos(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		String s = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += textos(((ViewGroup) v).getChildAt(i));
		return s;
	}

	private static int numRegistrades(String permis) {
		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		int n = db.getNumPregsReg(permis);
		db.close();
		return n;
	}

	@Test
	public void registre_repassaEsborraIQuedaBuit() throws Exception {
		instalaBBDD();
		DataBaseHelper db = new DataBaseHelper(ctx());
		db.openDataBase();
		// questions 27 and 16, both right answer B; one A question stays out of B's register
		db.setHistorialErrors("B", 27);
		db.setHistorialErrors("B", 16);
		db.setHistorialErrors("A", 4);
		db.close();
		// The test does not fix the order of the two questions, so each one shown is only checked
		// to be in this list.
		List<String> preguntes = List.of("Como norma general, ¿por qué lado se debe adelantar?", "¿Qué indica esta señal?");

		Activity r = obre(new Intent(ctx(), Registre_Activity.class).putExtra("permis", "B"));
		assertEquals("Registradas: 2 preguntas", text(r, R.id.RegistradesNPreguntes));
		String primera = text(r, R.id.Pregunta);
		assertTrue(preguntes.contains(primera));

		r.findViewById(R.id.respA).performClick();
		// A wrong answer A gives the red result, marks A with inc and the correct B with cor, and
		// the question stays registered.
		assertEquals("RESPUESTA INCORRECTA", text(r, R.id.tito_resp_cor_incorr));
		assertEquals(ctx().getColor(R.color.vermell), ((TextView) r.findViewById(R.id.tito_resp_cor_incorr)).getCurrentTextColor());
		assertEquals(R.drawable.inc, shadowOf(((ImageView) r.findViewById(R.id.imatgeA)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.cor, shadowOf(((ImageView) r.findViewById(R.id.imatgeB)).getDrawable()).getCreatedFromResId());
		assertEquals(2, numRegistrades("B"));

		r.findViewById(R.id.fletxaDre).performClick();
		String segona = text(r, R.id.Pregunta);
		assertNotEquals(primera, segona);
		assertTrue(preguntes.contains(segona));
		// A right answer drops the question, so the count and its label go down to 1.
		r.findViewById(R.id.respB).performClick();
		assertEquals("¡RESPUESTA CORRECTA!", text(r, R.id.tito_resp_cor_incorr));
		assertEquals(ctx().getColor(R.color.verd), ((TextView) r.findViewById(R.id.tito_resp_cor_incorr)).getCurrentTextColor());
		assertEquals("Registradas: 1 pregunta", text(r, R.id.RegistradesNPreguntes));
		assertEquals(1, numRegistrades("B"));

		// With one question left, the next arrow comes back to the first.
		r.findViewById(R.id.fletxaDre).performClick();
		assertEquals(primera, text(r, R.id.Pregunta));

		r.findViewById(R.id.btnBorrar).performClick();
		// The neutral button cancels the clear; the positive button then clears B's register only,
		// and A keeps its row.
		dialeg().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(1, numRegistrades("B"));
		r.findViewById(R.id.btnBorrar).performClick();
		dialeg().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, numRegistrades("B"));
		assertEquals(1, numRegistrades("A"));
		assertEquals("Registradas: 0 preguntas", text(r, R.id.RegistradesNPreguntes));
		// The empty message heads the flipper's current page, and the delete button is hidden.
		assertTrue(textos(((ViewFlipper) r.findViewById(R.id.flipper)).getCurrentView()).startsWith("No tienes preguntas registradas."));
		assertEquals(View.INVISIBLE, r.findViewById(R.id.btnBorrar).getVisibility());

		// answering while the image of the question loads: its bar still stops
		db.openDataBase();
		db.setHistorialErrors("B", 16);
		db.close();
		r = obre(new Intent(ctx(), Registre_Activity.class).putExtra("permis", "B"));
		r.findViewById(R.id.imatgePregunta).performClick();
		r.findViewById(R.id.respB).performClick();
		assertEquals(AnimaImg_Activity.class.getName(), esperaSeguent(r).getComponent().getClassName());
		// After the image screen opens, the progress bar must be hidden, even though the answer
		// came in between.
		assertEquals(View.INVISIBLE, r.findViewById(R.id.ProgressBar).getVisibility());
	}
}
