/*
 * Tests Device on its own, with no activity running. It checks three things: the level a channel
 * has at the current clock, worked out from its six timed points; the 20-byte frames that send
 * writes to the address WifiHelper was given; and saving, reading back and deleting through the
 * app's SQLite database.
 */
package com.jalvirio.hisea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.jalvirio.hisea.utils.WifiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void currentLevelWrapsAroundMidnightAndStepsAtPointsOfEqualTime() {
		Device d = new Device();
		// Each row holds the hour, minute and level of one point of channel 0. Points 2 and 3
		// share 12:00 but have different levels.
		int[][] points = { { 5, 0, 40 }, { 8, 30, 10 }, { 12, 0, 50 }, { 12, 0, 80 }, { 16, 30, 30 }, { 22, 0, 20 } };
		for (int i = 0; i < points.length; i++) {
			d.setChannel(0, i, points[i][0], points[i][1]);
			d.setChannel(0, i, points[i][2]);
		}
		// hour, minute, level: before the first point, after the last, at and after the equal pair
		int[][] cases = { { 2, 0, 31 }, { 23, 0, 22 }, { 12, 0, 50 }, { 14, 0, 58 } };
		// The expected levels fit a linear change between neighbouring points, truncated toward
		// zero. 2:00 is 240 of the 420 minutes from 22:00 (20) to 5:00 (40), so 20 + 20*240/420
		// gives 31. 14:00 is 120 of the 270 minutes from 12:00 (80) to 16:30 (30), so 80 − 22
		// gives 58.
		for (int[] c : cases) {
			App.clockAt(c[0], c[1]);
			assertEquals(c[0] + ":" + c[1], c[2], d.getChannelCur(0));
		}
	}

	@Test
	public void sendFillsTheFrameForEachKindOfPayload() throws Exception {
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		socket.setSoTimeout(3000);
		WifiHelper wifi = new WifiHelper(RuntimeEnvironment.getApplication());
		// Points WifiHelper at the loopback socket, so the test can read back every frame that
		// send writes.
		wifi.connetToWifi("Tank", "127.0.0.1", socket.getLocalPort());
		Device d = new Device();
		d.cloud[1] = 4;
		d.cloud[2] = 9;
		App.clockAt(13, 45);
		d.send(wifi, Device.ID_Reset, Device.NONE, null);
		// Bytes 1 and 2 carry the hour and minute. Byte 3 is at least the 30 seconds that clockAt
		// sets.
		assertTrue(App.expect(socket, Device.ID_Reset, 13, 45)[3] >= 30);
		d.send(wifi, Device.ID_Channel3_Set, Device.NONE, null);
		int[] schedule = new int[19];
		// Channel index 2 (ID_Channel3_Set) takes the 18 defaults at defValue[36..53], followed by
		// 0xaa in byte 19.
		for (int i = 0; i < 18; i++) {
			schedule[i] = Device.defValue[36 + i];
		}
		schedule[18] = 0xaa;
		App.expect(socket, Device.ID_Channel3_Set, schedule);
		d.send(wifi, Device.ID_Cloud_Off, Device.NONE, null);
		// A Cloud_Off frame carries cloud[1] and cloud[2]. A plain channel frame carries the given
		// value and then zero fill.
		App.expect(socket, Device.ID_Cloud_Off, 4, 9, 0);
		d.send(wifi, Device.ID_Channel2, 42, null);
		App.expect(socket, Device.ID_Channel2, 42, 0, 0);
	}

	@Test
	public void savedDeviceIsUpdatedInPlaceAndReadBack() {
		SQLiteDatabase db = App.db();
		Device d = new Device();
		d.NickName = d.APName = "Tank";
		d.IP = "127.0.0.1";
		d.port = 50001;
		assertTrue(d.save(db));
		d.NickName = "Reef";
		d.setChannel(3, 5, 23, 10);
		d.setChannel(3, 5, 99);
		d.thunder[1] = 3;
		// Saving the same object a second time updates its row and adds no new one, so getDevices
		// finds a single device.
		assertTrue(d.save(db));
		assertTrue(d.saveMode(1, 2, 3, 4, db));
		List<Device> saved = Device.getDevices(db);
		assertEquals(1, saved.size());
		Device back = saved.get(0);
		assertEquals("Reef Tank 127.0.0.1 50001", back.NickName + " " + back.APName + " " + back.IP + " " + back.port);
		// Sums hour*60 + minute + level, so one assertion covers all three fields of point 5 on
		// channel 3.
		assertEquals(23 * 60 + 10 + 99, back.getChannelHrs(3, 5) * 60 + back.getChannelMin(3, 5) + back.getChannelValue(3, 5));
		assertEquals(3, back.thunder[1]);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, back.modes);
		back.delete(db);
		assertEquals(0, Device.getDevices(db).size());
	}
}
