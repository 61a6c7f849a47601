package com.jalvirio.hisea;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalvirio.kelo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the app under Robolectric from its launcher activity as a phone would, and prints
 * the main screen. Wi-Fi stays off, so nothing goes to the address of the KELO device that a first
 * start makes. Its name keeps it out of the test run; `mvn -q test -Dtest=Launcher` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		// Wi-Fi off keeps the first start from sending to the KELO address.
		App.wifi().setWifiEnabled(false);
		ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		// 3000 ms of looper time lets the splash animation end and start MainActivity.
		App.idleFor(3000);
		Intent main = shadowOf(splash.get()).getNextStartedActivity();
		// This starts MainActivity with the intent the splash sent, not a blank one.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
		App.idle();
		// The title is filled only once the window has focus.
		controller.windowFocusChanged(true);
		View home = App.page(controller.get(), 0);
		System.out.println("Title: " + App.text(controller.get().getWindow().getDecorView(), R.id.tv_name));
		System.out.println("Time:  " + App.text(home, R.id.tv_time));
		System.out.println("Date:  " + App.text(home, R.id.tv_date));
		// The page separates the channels with three tabs; they are printed here as two spaces.
		System.out.println(App.text(home, R.id.tv_ch_info).replace("\t\t\t", "  "));
	}
}
