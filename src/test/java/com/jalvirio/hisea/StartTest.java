/*
 * Checks the first use of the app. It verifies that R matches the built resources and that the
 * splash screen hands over to MainActivity. It also verifies that, with an empty database,
 * MainActivity creates, saves and selects a KELO device.
 */
package com.jalvirio.hisea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.widget.TextView;

import com.jalvirio.kelo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void everyFieldOfRNamesItsBuiltResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Every field of every R inner class must resolve to a resource of that type and entry
		// name, so an R that has drifted from the resources fails here.
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				int id = f.getInt(null);
				assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
				assertEquals(f.getName(), res.getResourceEntryName(id));
			}
		}
	}

	@Test
	public void splashOpensMainActivityWhenTheLogoAnimationEnds() {
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).create().start().resume();
		LoadingActivity splash = controller.get();
		// Nothing starts before the splash is visible. Three seconds after it becomes visible,
		// MainActivity has been started and the splash is finishing.
		assertNull(shadowOf(splash).getNextStartedActivity());
		controller.visible();
		App.idleFor(3000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstStartMakesSavesAndSelectsKelo() {
		App.wifi().setWifiEnabled(false);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		App.idle();
		MainActivity activity = controller.get();
		TextView title = activity.findViewById(R.id.tv_name);
		// The title stays empty until the window gets focus, even though the device is already
		// saved and listed in the menu.
		assertEquals("", title.getText().toString());
		Device kelo = App.saved().get(0);
		assertEquals("KELO 192.168.1.100 50000", kelo.APName + " " + kelo.IP + " " + kelo.port);
		assertEquals("KELO", kelo.NickName);
		assertEquals("KELO", App.text(activity.findViewById(R.id.ll_menu), R.id.tv_name));

		controller.windowFocusChanged(true);
		assertEquals("KELO", title.getText().toString());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		// Gaining focus does not save the device a second time.
		assertEquals(1, App.saved().size());
	}
}
