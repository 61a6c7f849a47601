/*
 * Queues UDP payloads and sends them from a background thread to the IP and port recorded by
 * connetToWifi, using WifiManager to read the current network and Wi-Fi state. send appends to a
 * synchronized queue shared with the sender and starts a SendThread if none is running; the thread
 * drains the queue in order, one packet every 200 ms. connetToWifi must be called first so that IP
 * and port are set. Naming a network other than the current SSID cancels the sender and discards
 * the queue.
 */
package com.jalvirio.hisea.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WifiHelper {
	private Context context;
	private WifiManager mWifiManager;
	private String nameAP = "";
	private String IP;
	private int port;
	// Shared by the callers' thread and the sender.
	private List<byte[]> datas = Collections.synchronizedList(new ArrayList<byte[]>());
	/**
	 * Current sender, or null when none is running; both callers and the sender read it, and a
	 * sender compares it with itself to tell whether it is still current.
	 */
	private volatile SendThread thread = null;

	public WifiHelper(Context context) {
		this.context = context;
		mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
	}

	public String getAPName() {
		String name = "";
		try {
			// Any exception leaves the empty string as the result.
			name = mWifiManager.getConnectionInfo().getSSID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Records name, IP and port but joins no network; it returns true unless reading the
	 * connection info throws.
	 */
	public boolean connetToWifi(String name, String IP, int port) {
		nameAP = name;
		boolean result = false;
		this.IP = IP;
		this.port = port;
		try {
			WifiInfo info = mWifiManager.getConnectionInfo();
			if (info == null || !name.equals(info.getSSID())) {
				// different network: drop the pending sender and its queue
				if (thread != null) {
					thread.cancel();
				}
				datas.clear();
			} else {
				Log.v("wifi", info.getSSID());
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds an open-network configuration with every key and cipher set cleared, key management
	 * set to NONE, and the SSID wrapped in double quotes.
	 */
	private WifiConfiguration CreateWifiInfo(String SSID) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + SSID + "\"";
		config.wepKeys[0] = "\"" + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		config.wepTxKeyIndex = 0;
		return config;
	}

	public boolean send(byte[] data) {
		boolean result = false;
		// The payload is queued even when Wi-Fi is off; send then returns false, but the data
		// stays queued until some later send starts a sender.
		datas.add(data);

		if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			// Only one sender runs at a time; a running one picks the new payload up from the
			// queue.
			if (thread == null) {
				thread = new SendThread();
				thread.start();
			}

			result = true;
		}
		return result;
	}

	private class SendThread extends Thread {
		private DatagramSocket mmSocket;

		@Override
		public void run() {
			try {
				mmSocket = new DatagramSocket();
				// The address is resolved once per sender, so a later IP change reaches only the
				// next sender, while port is read for each packet.
				InetAddress serverAddress = InetAddress.getByName(IP);
				while (datas.size() > 0) {
					DatagramPacket pack = new DatagramPacket(datas.get(0),
							datas.get(0).length, serverAddress, port);
					mmSocket.send(pack);
					// Each packet is removed only after its send succeeds, so the queue is sent in
					// insertion order and a failed packet is dropped along with the rest.
					datas.remove(0);
					sleep(200);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the remaining queue is dropped, unless this sender was cancelled and
				// the queue is no longer its own.
				if (thread == this) {
					datas.clear();
				}
			} finally {
				// Resets thread to null, unless a newer sender holds it, so the next send starts a
				// fresh sender.
				this.cancel();
			}
		}

		/**
		 * Clears thread only if it still points here, so cancelling an old sender never detaches a
		 * newer one; closing the socket makes that sender's next send throw.
		 */
		public void cancel() {
			if (thread == this) {
				thread = null;
			}
			try {
				mmSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the first configured network whose SSID equals the name in double quotes, or null if
	 * none matches.
	 */
	private WifiConfiguration isExsits(String SSID) {
		List<WifiConfiguration> networks = mWifiManager.getConfiguredNetworks();
		for (WifiConfiguration wifi : networks) {
			if (wifi.SSID.equals("\"" + SSID + "\"")) {
				return wifi;
			}
		}
		return null;
	}
}
