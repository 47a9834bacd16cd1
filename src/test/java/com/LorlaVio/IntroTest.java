package com.LorlaVio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroTest extends AppTestBase {

	@Test
	public void primerInici_installaLaBBDD_iObreTipusPermis() throws Exception {
		offline();
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)),
				((TextView) intro.findViewById(R.id.any)).getText().toString());
		Intent next = esperaSeguent(intro);
		assertEquals(TipusPermis.class.getName(), next.getComponent().getClassName());
	}
}
