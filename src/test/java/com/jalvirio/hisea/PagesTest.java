/*
 * Tests the three pager pages of MainActivity with one saved device. Home covers the clock, date,
 * levels, power, reset and date format. Manual covers the channel levels and the thunder and cloud
 * effects. Program covers per-channel schedules, saving and the 60-second test run. Each test
 * reads the frames the pages send, in order, from App's loopback socket, then checks what was
 * stored in the database or in shared preferences.
 */
package com.jalvirio.hisea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import com.jalvirio.kelo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * Returns the drawable resource id the icon was created from, so icons can be compared against
	 * R.drawable ids.
	 */
	private static int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns one row of a page's ll_list. On the program page a row is a point of the chosen
	 * channel; on the manual page it is a channel.
	 */
	private static View row(View page, int index) {
		return ((ViewGroup) page.findViewById(R.id.ll_list)).getChildAt(index);
	}

	/**
	 * Checks the latest prompt's message before pressing the button, then idles so that the
	 * button's work has run.
	 */
	private static void answer(String message, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		App.idle();
	}

	/** Opens the value dialog of a row and sets value. */
	private static void pick(View row, int value) {
		// The value text opens a NumberPicker dialog, and btn_set applies the chosen value.
		row.findViewById(R.id.tv_value).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.np_value)).setValue(value);
		dialog.findViewById(R.id.btn_set).performClick();
	}

	/**
	 * Channel index chan owns defValue[chan*18 .. chan*18+17]. For example, chan 1 gives
	 * defValue[18..35].
	 */
	private static int[] schedule(int chan) {
		int[] bytes = new int[18];
		for (int i = 0; i < 18; i++) {
			bytes[i] = Device.defValue[chan * 18 + i];
		}
		return bytes;
	}

	@Test
	public void homePageShowsTimeDateAndCurrentLevelsEveryFiveSeconds() throws Exception {
		App.clockAt(10, 15);
		App app = new App("Tank");
		View home = app.page(0);
		assertEquals("10:15", App.text(home, R.id.tv_time));
		assertEquals(DateFormat.format("yyyy-MM-dd", new Date()).toString(), App.text(home, R.id.tv_date));
		// At 10:15 the defaults give 30% and 50%, laid out two per line with three tabs between
		// them. Half an hour later CH1 reads 35%, so the levels follow the clock.
		assertEquals("CH1:30%\t\t\tCH2:50%\nCH3:30%\t\t\tCH4:50%", App.text(home, R.id.tv_ch_info));
		App.clockAt(10, 45);
		// The home page refreshes after five seconds of main-looper time.
		App.idleFor(5000);
		assertEquals("10:45", App.text(home, R.id.tv_time));
		assertTrue(App.text(home, R.id.tv_ch_info).startsWith("CH1:35%"));
		// once closed, the page is no longer refreshed
		app.controller.pause().stop().destroy();
		App.clockAt(11, 0);
		App.idleFor(5000);
		assertEquals("10:45", App.text(home, R.id.tv_time));
	}

	@Test
	public void chosenDateFormatIsShownAndKept() throws Exception {
		App app = new App("Tank");
		App.click(app.page(0), R.id.tv_time);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists the four formats, and item 2 is dd/MM/yyyy.
		assertEquals(4, dialog.getListView().getAdapter().getCount());
		shadowOf(dialog).clickOnItem(2);
		String date = DateFormat.format("dd/MM/yyyy", new Date()).toString();
		assertEquals(date, App.text(app.page(0), R.id.tv_date));
		// The chosen position is kept under "DAY" in the default shared preferences, and the next
		// App shows the same format.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("DAY", 0));
		app.controller.pause().stop().destroy();
		assertEquals(date, App.text(new App().page(0), R.id.tv_date));
	}

	@Test
	public void powerIconSendsAllOnAndAllOffInTurn() throws Exception {
		App.clockAt(21, 5);
		App app = new App("Tank");
		app.expect(Device.ID_Start);
		// Each tap flips the icon and sends AllOn or AllOff with the current hour and minute.
		App.click(app.page(0), R.id.iv_power);
		app.expect(Device.ID_AllOn, 21, 5);
		assertEquals(R.drawable.ic_power_on, image(app.page(0), R.id.iv_power));
		App.click(app.page(0), R.id.iv_power);
		app.expect(Device.ID_AllOff, 21, 5);
		assertEquals(R.drawable.ic_power_off, image(app.page(0), R.id.iv_power));
	}

	@Test
	public void resetAsksThenRestoresAndSavesTheDefaults() throws Exception {
		App.clockAt(12, 30);
		App app = new App("Tank");
		app.expect(Device.ID_Start);
		// The program page starts on channel 1, so a point's level goes out as Channel1_Temp.
		pick(row(app.page(2), 0), 44);
		app.expect(Device.ID_Channel1_Temp, 44);
		App.click(app.page(1), R.id.iv_thunder);
		app.expect(Device.ID_Thunder_On);
		App.click(app.page(0), R.id.tv_reset);
		answer("Are you sure to reset?", DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the reset keeps the changed level.
		assertEquals("44%", App.text(row(app.page(2), 0), R.id.tv_value));
		App.click(app.page(0), R.id.tv_reset);
		answer("Are you sure to reset?", DialogInterface.BUTTON_POSITIVE);
		app.expect(Device.ID_Reset, 12, 30);
		// After the reset, the level shows as two digits (00%), the thunder icon is off, and the
		// stored device holds the restored values.
		assertEquals("00%", App.text(row(app.page(2), 0), R.id.tv_value));
		assertEquals(R.drawable.ic_thunder, image(app.page(1), R.id.iv_thunder));
		Device saved = App.saved().get(0);
		assertEquals(0, saved.getChannelValue(0, 0));
		assertEquals(0, saved.thunder[0]);
	}

	@Test
	public void previewAndProgramOpenTheirPagesAndBackShowsHome() throws Exception {
		App app = new App("Tank");
		ViewPager pager = app.activity.findViewById(R.id.view_pager);
		// Preview and program open pager items 1 and 2, and the back icon on each returns to item
		// 0.
		App.click(app.page(0), R.id.tv_preview);
		assertEquals(1, pager.getCurrentItem());
		App.click(app.page(1), R.id.iv_back);
		assertEquals(0, pager.getCurrentItem());
		App.click(app.page(0), R.id.tv_program);
		assertEquals(2, pager.getCurrentItem());
		App.click(app.page(2), R.id.iv_back);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void programmingAChannelSendsTempThenSetWithItsSchedule() throws Exception {
		App app = new App("Tank");
		app.expect(Device.ID_Start);
		View program = app.page(2);
		App.click(program, R.id.btn_chan2);
		// Channel 2 becomes selected and channel 1's icon is unchecked. Row 2 shows channel 2's
		// level of 80%.
		assertEquals(R.drawable.ic_ch2_checked, image(program, R.id.btn_chan2));
		assertEquals(R.drawable.ic_ch1, image(program, R.id.btn_chan1));
		assertEquals("80%", App.text(row(program, 2), R.id.tv_value));

		App.click(row(program, 0), R.id.tv_time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Setting a point's time sends no frame, because the next frame read is the slider's Temp.
		time.updateTime(6, 15);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Item2 point = (Item2) row(program, 1);
		point.onProgressChanged(null, 55, true);
		point.onStopTrackingTouch(null);
		app.expect(Device.ID_Channel2_Temp, 55);
		pick(row(program, 2), 66);
		app.expect(Device.ID_Channel2_Temp, 66);

		App.click(program, R.id.iv_ok);
		answer("Are you sure to save?", DialogInterface.BUTTON_POSITIVE);
		// The offsets fit three bytes per point (hour, minute, level). Row 0's time is in bytes
		// 0–1, row 1's level in byte 5 and row 2's level in byte 8.
		int[] schedule = schedule(1);
		schedule[0] = 6;
		schedule[1] = 15;
		schedule[5] = 55;
		schedule[8] = 66;
		byte[] set = app.expect(Device.ID_Channel2_Set, schedule);
		// Byte 19, after the 18 schedule bytes, holds the end marker.
		assertEquals(Device.ID_Channel_End, set[19]);
		Device saved = App.saved().get(0);
		// Confirming also stores the new time and level in the database.
		assertEquals(6 * 60 + 15 + 66, saved.getChannelHrs(1, 0) * 60 + saved.getChannelMin(1, 0) + saved.getChannelValue(1, 2));
	}

	@Test
	public void testRunSendsTheScheduleAndItsPanelCountsSixtySeconds() throws Exception {
		App app = new App("Tank");
		app.expect(Device.ID_Start);
		View program = app.page(2), panel = program.findViewById(R.id.fl2);
		ProgressBar bar = program.findViewById(R.id.pb);
		// The test icon sends channel 1's defaults as Channel1_Test and shows the fl2 panel.
		App.click(program, R.id.iv_test);
		byte[] test = app.expect(Device.ID_Channel1_Test, schedule(0));
		assertEquals(Device.ID_Channel_End, test[19]);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The progress bar advances with wall-clock seconds, so the test sleeps before running the
		// main looper. 1.5 s gives a progress of 1.
		Thread.sleep(1500);
		App.idle();
		assertEquals(1, bar.getProgress());
		// The panel's back icon sends TestCancel and hides the panel.
		App.click(program, R.id.iv_back2);
		app.expect(Device.ID_Channel_TestCancel);
		assertEquals(View.GONE, panel.getVisibility());

		App.click(program, R.id.iv_test);
		app.expect(Device.ID_Channel1_Test);
		// Sets the private numtime counter to 59 through reflection, so one more second ends the
		// run at 60 and closes the panel. The field name here must match the fragment's.
		java.lang.reflect.Field count = PageTwoFragment.class.getDeclaredField("numtime");
		count.setAccessible(true);
		count.set(app.activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2"), 59);
		Thread.sleep(1200);
		App.idle();
		assertEquals(60, bar.getProgress());
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void manualLevelsAreSentAndKeptAsTheDevicesModes() throws Exception {
		App app = new App("Tank");
		app.expect(Device.ID_Start);
		View manual = app.page(1);
		// Row 2 of the manual page is labelled CH3 and starts at 80%.
		assertEquals("CH3", App.text(row(manual, 2), R.id.tv_time));
		assertEquals("80%", App.text(row(manual, 2), R.id.tv_value));
		pick(row(manual, 2), 35);
		app.expect(Device.ID_Channel3, 35);
		Item3 ch4 = (Item3) row(manual, 3);
		ch4.onProgressChanged(null, 7, true);
		ch4.onStopTrackingTouch(null);
		app.expect(Device.ID_Channel4, 7);
		// The four manual levels are stored as the device's modes, one byte per channel in order.
		assertArrayEquals(new byte[] { 80, 80, 35, 7 }, App.saved().get(0).modes);
	}

	@Test
	public void thunderAndCloudTurnEachOtherOff() throws Exception {
		App app = new App("Tank");
		app.expect(Device.ID_Start);
		View manual = app.page(1);
		App.click(manual, R.id.iv_thunder);
		// The effect frames carry 15 and 30, the frequency and duration the settings dialog starts
		// with.
		app.expect(Device.ID_Thunder_On, 15, 30);
		assertEquals(R.drawable.ic_thunder_on, image(manual, R.id.iv_thunder));
		App.click(manual, R.id.iv_cloud);
		app.expect(Device.ID_Cloud_On, 15, 30);
		assertEquals(R.drawable.ic_cloud_on, image(manual, R.id.iv_cloud));
		// Turning one effect on turns the other's icon off without an Off frame for it; the next
		// frame read is the one for the tapped icon.
		assertEquals(R.drawable.ic_thunder, image(manual, R.id.iv_thunder));
		App.click(manual, R.id.iv_thunder);
		app.expect(Device.ID_Thunder_On);
		assertEquals(R.drawable.ic_cloud, image(manual, R.id.iv_cloud));
		App.click(manual, R.id.iv_thunder);
		// A second tap sends Thunder_Off with the same two values.
		app.expect(Device.ID_Thunder_Off, 15, 30);
		App.click(manual, R.id.iv_cloud);
		app.expect(Device.ID_Cloud_On);
		App.click(manual, R.id.iv_cloud);
		app.expect(Device.ID_Cloud_Off);
	}

	@Test
	public void effectSettingsAreSentAndSavedOnlyOnSet() throws Exception {
		App app = new App("Tank");
		app.expect(Device.ID_Start);
		int[][] effects = { { R.id.iv_thunder_settings, Device.ID_Thunder_Set }, { R.id.iv_cloud_settings, Device.ID_Cloud_Set } };
		for (int[] effect : effects) {
			App.click(app.page(1), effect[0]);
			Dialog dialog = ShadowDialog.getLatestDialog();
			NumberPicker freq = dialog.findViewById(R.id.np_freq), dura = dialog.findViewById(R.id.np_dura);
			// For both effects, frequency runs 1–30 and starts at 15, and duration runs 1–60 and
			// starts at 30.
			assertEquals("1 30 15 1 60 30", freq.getMinValue() + " " + freq.getMaxValue() + " " + freq.getValue() + " "
					+ dura.getMinValue() + " " + dura.getMaxValue() + " " + dura.getValue());
			freq.setValue(3);
			// Cancel drops the change, so the reopened dialog starts at 15 again.
			dialog.findViewById(R.id.btn_cancel).performClick();
			App.click(app.page(1), effect[0]);
			dialog = ShadowDialog.getLatestDialog();
			assertEquals(15, ((NumberPicker) dialog.findViewById(R.id.np_freq)).getValue());
			((NumberPicker) dialog.findViewById(R.id.np_freq)).setValue(7);
			((NumberPicker) dialog.findViewById(R.id.np_dura)).setValue(45);
			dialog.findViewById(R.id.btn_set).performClick();
			app.expect(effect[1], 7, 45);
		}
		Device saved = App.saved().get(0);
		// Set sends the frequency and duration and stores them in elements 1 and 2 of thunder and
		// cloud. Element 0 stays 0.
		assertEquals("[0, 7, 45] [0, 7, 45]", Arrays.toString(saved.thunder) + " " + Arrays.toString(saved.cloud));
	}

	@Test
	public void backFromThePreviewPageSendsBack() throws Exception {
		App.clockAt(18, 20);
		App app = new App("Tank");
		app.expect(Device.ID_Start);
		App.click(app.page(0), R.id.tv_preview);
		App.click(app.page(1), R.id.iv_back);
		// Back from the preview page sends Back with the current hour and minute, then returns
		// home.
		app.expect(Device.ID_Back, 18, 20);
		assertEquals(0, ((ViewPager) app.activity.findViewById(R.id.view_pager)).getCurrentItem());
	}
}
