package com.jalvirio.hisea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirio.hisea.utils.DBHelper;
import com.jalvirio.kelo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Test helper: MainActivity started as a user starts it, with saved devices at 127.0.0.1 and the
 * port of a socket that reads their frames.
 */
class App {
	final DatagramSocket socket;
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	/** Saves one device per nickname, starts MainActivity and gives it focus. */
	App(String... nicknames) throws Exception {
		// Port 0 takes any free loopback port. Every saved device gets this port, so all their
		// frames arrive here.
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// A receive with no frame throws SocketTimeoutException after 3 s instead of hanging the
		// test.
		socket.setSoTimeout(3000);
		SQLiteDatabase db = db();
		for (String name : nicknames) {
			Device d = new Device();
			d.NickName = d.APName = name;
			d.IP = "127.0.0.1";
			d.port = socket.getLocalPort();
			d.save(db);
		}
		db.close();
		// The devices are saved before the activity is built, so its first start lists them.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// The title is filled only after the window gains focus, so tests that read it need this
		// call.
		controller.windowFocusChanged(true);
		activity = controller.get();
	}

	static SQLiteDatabase db() {
		return new DBHelper(RuntimeEnvironment.getApplication(), null, null, 1).getWritableDatabase();
	}

	static List<Device> saved() {
		SQLiteDatabase db = db();
		List<Device> devices = Device.getDevices(db);
		db.close();
		return devices;
	}

	static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Moves the default time zone so that the local time is hour:minute:30 now. */
	static void clockAt(int hour, int minute) {
		long day = 24 * 3600 * 1000L;
		// This is the offset that turns the current UTC time into hour:minute:30. floorMod keeps
		// it in 0 to 24 h. For example, at 23:00:00 UTC a wanted 01:00:30 gives 2 h 0 m 30 s.
		long offset = Math.floorMod((hour * 60 + minute) * 60000L + 30000 - System.currentTimeMillis(), day);
		// Offsets over 12 h become negative, so the zone stays within ±12 h. For example, 20 h
		// becomes -4 h. The result fits in an int.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
	}

	/**
	 * The next frame that reached the socket, taken at a user's pace: the sender ends its 200 ms
	 * pause before the test goes on.
	 */
	static byte[] frame(DatagramSocket socket) throws Exception {
		// Frames longer than 64 bytes would be cut off here. expect then rejects anything but 20
		// bytes.
		DatagramPacket p = new DatagramPacket(new byte[64], 64);
		socket.receive(p);
		// 250 ms outlasts the sender's 200 ms pause.
		Thread.sleep(250);
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	/** Asserts that the next frame has this command and, from byte 1 on, these bytes. */
	static byte[] expect(DatagramSocket socket, int command, int... bytes) throws Exception {
		byte[] frame = frame(socket);
		assertEquals(20, frame.length);
		// & 0xff reads the byte as 0 to 255, so a sent 0xaa compares equal to 170.
		assertEquals(command, frame[0] & 0xff);
		for (int i = 0; i < bytes.length; i++) {
			assertEquals("byte " + (i + 1), bytes[i], frame[i + 1] & 0xff);
		}
		return frame;
	}

	byte[] expect(int command, int... bytes) throws Exception {
		return expect(socket, command, bytes);
	}

	/** The view of pager item 0 (home), 1 (manual) or 2 (program). */
	static View page(MainActivity activity, int item) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". A page not
		// created yet has no fragment, and this throws NullPointerException.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + item).getView();
	}

	View page(int item) {
		return page(activity, item);
	}

	View screen() {
		return activity.getWindow().getDecorView();
	}

	ViewGroup menu() {
		return (ViewGroup) activity.findViewById(R.id.ll_menu).findViewById(R.id.ll_list);
	}

	String title() {
		return ((TextView) activity.findViewById(R.id.tv_name)).getText().toString();
	}

	/**
	 * Idling after the click runs the posted work before the caller asserts.
	 */
	static <T extends View> T click(View root, int id) {
		T v = root.findViewById(id);
		v.performClick();
		idle();
		return v;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
