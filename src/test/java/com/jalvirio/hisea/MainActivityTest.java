/*
 * Drives MainActivity through App, whose saved devices all point at one loopback socket. It covers
 * the slide-in menu and its dim background, the add, edit and delete dialogs, and which device is
 * selected and shown in the title. It also covers the Start frame a selection sends, the Wi-Fi
 * marks in the title, the quit prompt, and the device list read back at the next start. Frames
 * queue on the socket in the order they were sent, so each expect must match the next frame
 * waiting there.
 */
package com.jalvirio.hisea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirio.kelo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Sets the SSID that the shadow WifiManager reports. The add dialog fills its name fields from
	 * it, and the title cases below compare it with the selected device's AP name.
	 */
	private static void connect(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(App.wifi()).setConnectionInfo(info);
	}

	/**
	 * Opens the edit dialog of a menu row through the row's more icon.
	 */
	private static Dialog more(App app, int row) {
		App.click(app.menu().getChildAt(row), R.id.iv_more);
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void homeIconAndDimBackgroundShowAndHideTheMenu() throws Exception {
		App app = new App("Tank");
		View menu = app.activity.findViewById(R.id.ll_menu), dim = app.activity.findViewById(R.id.v_menu_bg);
		App.click(app.page(0), R.id.iv_home);
		assertTrue(menu.isShown());
		assertEquals(View.VISIBLE, dim.getVisibility());
		// The dim view hides at once, but the menu is GONE only after another second of
		// main-looper time.
		App.click(app.screen(), R.id.v_menu_bg);
		assertEquals(View.GONE, dim.getVisibility());
		App.idleFor(1000);
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void addDialogChecksItsFieldsAndSavesANewDevice() throws Exception {
		connect("Reef");
		App app = new App("Tank");
		App.click(app.screen(), R.id.btn_add);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog.getWindow().getDecorView();
		assertEquals("Reef", App.text(view, R.id.et_name));
		assertEquals("Reef", App.text(view, R.id.et_nickname));
		// Before any input, the dialog offers the connected SSID plus a fixed default address and
		// port.
		assertEquals("192.168.1.100", App.text(view, R.id.et_ip));
		assertEquals("50000", App.text(view, R.id.et_port));
		// Empties the name, IP and port fields one at a time; pressing yes with any of them empty
		// keeps the dialog open. The old text goes back before the next field is tried.
		for (int field : new int[] { R.id.et_name, R.id.et_ip, R.id.et_port }) {
			String before = App.text(view, field);
			type(dialog, field, "");
			dialog.findViewById(R.id.btn_yes).performClick();
			assertTrue(dialog.isShowing());
			type(dialog, field, before);
		}
		// A port too large for an int is refused in the same way.
		type(dialog, R.id.et_port, "99999999999");
		dialog.findViewById(R.id.btn_yes).performClick();
		assertTrue(dialog.isShowing());
		type(dialog, R.id.et_port, "50000");
		// None of the refused attempts saved anything.
		assertEquals(1, App.saved().size());
		type(dialog, R.id.et_nickname, "Reef tank");
		type(dialog, R.id.et_ip, "127.0.0.2");
		dialog.findViewById(R.id.btn_yes).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, app.menu().getChildCount());
		assertEquals("Reef tank", App.text(app.menu().getChildAt(1), R.id.tv_name));
		Device reef = App.saved().get(1);
		// The name field becomes the AP name, and the new row is appended after the existing one.
		assertEquals("Reef tank Reef 127.0.0.2 50000", reef.NickName + " " + reef.APName + " " + reef.IP + " " + reef.port);

		App.click(app.screen(), R.id.btn_add);
		dialog = ShadowDialog.getLatestDialog();
		// The no button closes the dialog without saving.
		dialog.findViewById(R.id.btn_no).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, App.saved().size());
	}

	@Test
	public void editAndDeleteKeepRowsSelectionAndDatabaseInStep() throws Exception {
		App app = new App("A", "B", "C");
		// Starting the app selects the first device and sends Start. Reading that frame here keeps
		// later expects in step.
		app.expect(Device.ID_Start);
		Dialog dialog = more(app, 1);
		View view = dialog.getWindow().getDecorView();
		assertEquals("B", App.text(view, R.id.et_nickname));
		assertEquals("127.0.0.1", App.text(view, R.id.et_ip));
		assertEquals(String.valueOf(app.socket.getLocalPort()), App.text(view, R.id.et_port));
		type(dialog, R.id.et_nickname, "B2");
		dialog.findViewById(R.id.btn_yes).performClick();
		// Editing an unselected row updates its row and database entry but leaves the title on A.
		// Editing row 0, the selected one, changes the title too.
		assertEquals("B2", App.text(app.menu().getChildAt(1), R.id.tv_name));
		assertEquals("B2", App.saved().get(1).NickName);
		assertEquals("A", app.title());
		dialog = more(app, 0);
		type(dialog, R.id.et_nickname, "A2");
		dialog.findViewById(R.id.btn_yes).performClick();
		assertEquals("A2", app.title());

		// Selects C, then deletes A. The row goes away and C stays selected.
		app.menu().getChildAt(2).performClick();
		more(app, 0).findViewById(R.id.btn_del).performClick();
		assertEquals(2, app.menu().getChildCount());
		assertEquals("C", app.title());
		app.menu().getChildAt(0).performClick();
		assertEquals("B2", app.title());
		// Unselected rows show their name in black.
		assertEquals(Color.BLACK, ((TextView) app.menu().getChildAt(1).findViewById(R.id.tv_name)).getCurrentTextColor());
		// Deleting the selected device leaves the title empty, while C stays in the database.
		more(app, 0).findViewById(R.id.btn_del).performClick();
		assertEquals("", app.title());
		List<Device> saved = App.saved();
		assertEquals(1, saved.size());
		assertEquals("C", saved.get(0).NickName);
	}

	@Test
	public void tappingARowSelectsTheDeviceEverywhereAndSendsStart() throws Exception {
		App.clockAt(7, 40);
		App app = new App("A", "B");
		// Start carries the hour and minute of the local clock, here 7:40.
		app.expect(Device.ID_Start, 7, 40);
		Item3 ch1 = (Item3) ((ViewGroup) app.page(1).findViewById(R.id.ll_list)).getChildAt(0);
		// Simulates a drag on channel 1's slider on the manual page. Its frame goes out when
		// tracking stops.
		ch1.onProgressChanged(null, 12, true);
		ch1.onStopTrackingTouch(null);
		app.expect(Device.ID_Channel1, 12);
		App.click(app.page(0), R.id.iv_home);
		View a = app.menu().getChildAt(0), b = app.menu().getChildAt(1);
		// Tapping the row that is already selected still sends Start.
		a.performClick();
		app.expect(Device.ID_Start, 7, 40);
		b.performClick();
		App.idle();
		assertEquals("B", app.title());
		// The selected row gets the 0xff3b87a1 background and white text, and the previous row
		// goes back to transparent.
		assertEquals(0xff3b87a1, ((ColorDrawable) b.findViewById(R.id.ll_item).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) b.findViewById(R.id.tv_name)).getCurrentTextColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) a.findViewById(R.id.ll_item).getBackground()).getColor());
		byte[] start = app.expect(Device.ID_Start, 7, 40);
		assertTrue(start[3] >= 30);
		assertEquals(View.GONE, app.activity.findViewById(R.id.v_menu_bg).getVisibility());
		// Channel 1 now shows B's own level, 80%, not the 12 that was set while A was selected.
		assertEquals("80%", App.text(ch1, R.id.tv_value));
	}

	@Test
	public void networkBroadcastsShowTheWifiStatusInTheTitle() throws Exception {
		App app = new App("Tank");
		TextView title = app.activity.findViewById(R.id.tv_name);
		// Each case gives the reported SSID, the network state, the expected title and the
		// expected colour. A matching SSID while connected shows the plain name in white. Another
		// SSID, or a disconnect, adds (X) in red. Connecting adds (...) in yellow.
		Object[][] cases = { { "Tank", NetworkInfo.State.CONNECTED, "Tank", Color.WHITE },
				{ "Other", NetworkInfo.State.CONNECTED, "Tank(X)", Color.RED },
				{ "Tank", NetworkInfo.State.CONNECTING, "Tank(...)", Color.YELLOW },
				{ "Tank", NetworkInfo.State.DISCONNECTED, "Tank(X)", Color.RED } };
		for (Object[] c : cases) {
			connect((String) c[0]);
			NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, (NetworkInfo.State) c[1]);
			app.activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
			App.idle();
			assertEquals(c[2], title.getText().toString());
			assertEquals(c[3], title.getCurrentTextColor());
		}
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		App app = new App("Tank");
		app.activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to quit?", shadowOf(dialog).getMessage().toString());
		// The negative button only closes the prompt, while the positive button finishes the
		// activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertFalse(app.activity.isFinishing());
		app.activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void savedDevicesAreListedAgainAtTheNextStart() throws Exception {
		App first = new App("A", "B");
		first.expect(Device.ID_Start);
		first.controller.pause().stop().destroy();
		// A new App with no nicknames saves nothing, so both rows come from the database and A,
		// the first one, is selected again.
		App next = new App();
		assertEquals(2, next.menu().getChildCount());
		assertEquals("B", App.text(next.menu().getChildAt(1), R.id.tv_name));
		assertEquals("A", next.title());
		// The saved devices still hold the first socket's port. The new activity's Start frame
		// therefore arrives on first.socket, not on next.socket.
		first.expect(Device.ID_Start);
	}
}
