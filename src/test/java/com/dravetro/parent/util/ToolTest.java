/*
 * Checks Tool.parseInt, parseLong and getRadioGroupValue on edge inputs.
 */
package com.dravetro.parent.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tool: numbers it accepts but can't parse give -1; a radio group with nothing checked gives "". */
@RunWith(RobolectricTestRunner.class)
public class ToolTest {
	@Test
	public void unparsableNumbersAndUncheckedRadioGroup() {
		assertEquals(12, Tool.parseInt("12"));
		// Decimal text is not parsed, even a whole value like "2.0", and gives -1.
		assertEquals(-1, Tool.parseInt("1.5"));
		assertEquals(-1L, Tool.parseLong("2.0"));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RadioGroup rg = new RadioGroup(a);
		RadioButton rb = new RadioButton(a);
		rb.setId(1);
		rb.setText("男");
		rg.addView(rb);
		a.setContentView(rg);
		// Nothing checked yields the empty string; after check(1) the checked button's text is
		// returned.
		assertEquals("", Tool.getRadioGroupValue(a, rg));
		rg.check(1);
		assertEquals("男", Tool.getRadioGroupValue(a, rg));
	}
}
