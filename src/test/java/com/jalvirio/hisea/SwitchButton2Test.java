/*
 * Checks that SwitchButton2 starts on the on icon, that a click flips the icon and tells the
 * listener the new state, and that setStatus changes the icon without telling the listener.
 */
package com.jalvirio.hisea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jalvirio.kelo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwitchButton2Test {

	@Test
	public void clicksFlipTheIconAndTellTheListenerButSetStatusDoesNot() {
		SwitchButton2 button = new SwitchButton2(RuntimeEnvironment.getApplication());
		List<Boolean> told = new ArrayList<Boolean>();
		button.setOnChangeListener((b, state) -> told.add(state));
		int[] icons = new int[4];
		icons[0] = shadowOf(button.getDrawable()).getCreatedFromResId();
		button.performClick();
		icons[1] = shadowOf(button.getDrawable()).getCreatedFromResId();
		button.performClick();
		icons[2] = shadowOf(button.getDrawable()).getCreatedFromResId();
		button.setStatus(false);
		icons[3] = shadowOf(button.getDrawable()).getCreatedFromResId();
		button.performClick();
		// The listener got false and then true from the first two clicks, nothing from
		// setStatus(false), and true from the last click.
		assertEquals("[false, true, true]", told.toString());
		assertEquals(R.drawable.ic_on + " " + R.drawable.ic_off + " " + R.drawable.ic_on + " " + R.drawable.ic_off,
				icons[0] + " " + icons[1] + " " + icons[2] + " " + icons[3]);
	}
}
