/*
 * Tests under Robolectric how the helper queues frames sent while Wi-Fi is off: the constructor
 * aims it at a loopback UDP socket, each test toggles Wi-Fi through App.wifi(), and receive reads
 * frames back in arrival order.
 */
package com.jalvirio.hisea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvirio.hisea.utils.WifiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {
	private final DatagramSocket socket;
	private final WifiHelper wifi = new WifiHelper(RuntimeEnvironment.getApplication());

	public WifiHelperTest() throws Exception {
		// Port 0 lets the system choose a free port; the 3000 ms timeout makes a missing frame
		// fail the test instead of hanging it.
		socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		socket.setSoTimeout(3000);
		wifi.connetToWifi("Tank", "127.0.0.1", socket.getLocalPort());
	}

	private int receive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[64], 64);
		socket.receive(p);
		// Each frame is one byte, so its first byte identifies it.
		return p.getData()[0];
	}

	@Test
	public void framesSentWhileWifiIsOffGoOutOldestFirstWithTheNextSend() throws Exception {
		App.wifi().setWifiEnabled(false);
		assertFalse(wifi.send(new byte[] { 1 }));
		assertFalse(wifi.send(new byte[] { 2 }));
		App.wifi().setWifiEnabled(true);
		long start = System.nanoTime();
		// Only this send returns true; it flushes queued frames 1 and 2 before its own 3.
		assertTrue(wifi.send(new byte[] { 3 }));
		for (int i = 1; i <= 3; i++) {
			assertEquals(i, receive());
		}
		// 200 ms after the first frame and 200 ms after the second
		assertTrue(System.nanoTime() - start >= 400_000_000L);
	}

	@Test
	public void choosingADeviceOnAnotherNetworkDropsTheWaitingFrames() throws Exception {
		App.wifi().setWifiEnabled(false);
		wifi.send(new byte[] { 1 });
		// A different network name drops frame 1, so the first datagram read is 2.
		wifi.connetToWifi("Other", "127.0.0.1", socket.getLocalPort());
		App.wifi().setWifiEnabled(true);
		wifi.send(new byte[] { 2 });
		assertEquals(2, receive());
	}
}
