/*
 * Holds one controller's connection details and lighting schedule, stores them in the Devices
 * table, and builds 20-byte command packets sent through WifiHelper. The schedule is one flat byte
 * array of four channels, each with six points of hour, minute and value. The no-argument
 * constructor and reset fill in defaults, and getDevices rebuilds instances from rows. saveMode,
 * saveTC, saveChan and delete all match rows by _id, so they reach the stored row only after save
 * has set id.
 */
package com.jalvirio.hisea;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalvirio.hisea.utils.WifiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Flat schedule model: offset = chan * 18 + index * 3, with index 0 to 5.
 */
public class Device {
	/**
	 * -1 means not yet inserted: save then inserts a row and keeps the returned row id.
	 */
	private long id = -1;
	public String NickName, APName, IP;
	public int port;
	/**
	 * cloud and thunder hold three bytes each, of which send uses indices 1 and 2; modes holds one
	 * byte per channel, written by saveMode.
	 */
	public byte[] cloud, thunder, modes;
	// Per channel: chanItemNum entries of hour, minute, value
	private byte[] channels;

	/**
	 * Command codes that send writes into byte 0 of each packet.
	 */
	public static final byte ID_Start = 64;
	public static final byte ID_AllOn = 65;
	public static final byte ID_AllOff = 66;
	public static final byte ID_Reset = 67;
	public static final byte ID_Channel1_Temp = 68;
	public static final byte ID_Channel1_Set = 69;
	public static final byte ID_Channel1_Test = 70;
	public static final byte ID_Channel2_Temp = 71;
	public static final byte ID_Channel2_Set = 72;
	public static final byte ID_Channel2_Test = 73;
	public static final byte ID_Channel3_Temp = 74;
	public static final byte ID_Channel3_Set = 75;
	public static final byte ID_Channel3_Test = 76;
	public static final byte ID_Channel4_Temp = 77;
	public static final byte ID_Channel4_Set = 78;
	public static final byte ID_Channel4_Test = 79;
	public static final byte ID_Channel1 = 80;
	public static final byte ID_Channel2 = 81;
	public static final byte ID_Channel3 = 82;
	public static final byte ID_Channel4 = 83;
	public static final byte ID_Back = 84;
	public static final byte ID_Thunder_On = 85;
	public static final byte ID_Thunder_Off = 86;
	public static final byte ID_Thunder_Set = 87;
	public static final byte ID_Cloud_On = 88;
	public static final byte ID_Cloud_Off = 89;
	public static final byte ID_Cloud_Set = 90;
	public static final byte ID_Channel_TestCancel = 92;
	/**
	 * Written into the last of the 20 packet bytes, after a channel's 18 schedule bytes.
	 */
	public static final byte ID_Channel_End = (byte) 0xaa;

	public static final int chanItemNum = 6;
	/**
	 * Indexed by channel 0 to 3 to pick that channel's code.
	 */
	public static final byte[] ID_Channels = new byte[] { ID_Channel1, ID_Channel2, ID_Channel3, ID_Channel4 };
	public static final byte[] ID_Channels_Set = new byte[] { ID_Channel1_Set, ID_Channel2_Set, ID_Channel3_Set, ID_Channel4_Set };
	public static final byte[] ID_Channels_Temp = new byte[] { ID_Channel1_Temp, ID_Channel2_Temp, ID_Channel3_Temp, ID_Channel4_Temp };
	public static final byte[] ID_Channels_Test = new byte[] { ID_Channel1_Test, ID_Channel2_Test, ID_Channel3_Test, ID_Channel4_Test };

	/**
	 * 3 * 6 = 18 bytes per channel; four channels give 72, the length of defValue.
	 */
	private static final int chanItemLen = 3 * chanItemNum;
	/**
	 * Default schedule as four 18-byte blocks, one per channel. For example, channel 0 starts with
	 * 5, 0, 0, which is 05:00 with value 0.
	 */
	public static final byte[] defValue = new byte[] { 5, 0, 0, 8, 30, 10, 12, 0, 50, 16, 30, 30, 19, 0, 10, 22, 0, 0, 5, 0, 0, 8, 30, 20, 12, 0, 80, 16, 30, 60, 19, 0, 40, 22, 0, 0, 5, 0, 0, 8, 30, 10, 12, 0, 50, 16, 30, 30, 19, 0, 10, 22, 0, 0, 5, 0, 0, 8, 30,
			20, 12, 0, 80, 16, 30, 60, 19, 0, 40, 22, 0, 0 };
	public static final byte[] defValueMode = new byte[] { 80, 80, 80, 80 };
	public static final byte[] defCloud = new byte[] { 0, 15, 30 };
	public static final byte[] defThunder = new byte[] { 0, 15, 30 };
	/**
	 * Passing NONE as temp keeps whatever the switch in send put in data[1].
	 */
	public static final int NONE = -1;
	public static final byte OFF = 0, ON = 1;

	public Device() {
		cloud = new byte[3];
		System.arraycopy(defCloud, 0, cloud, 0, cloud.length);
		thunder = new byte[3];
		System.arraycopy(defThunder, 0, thunder, 0, thunder.length);
		channels = new byte[18 * 4 * 6];
		modes = new byte[4];
		System.arraycopy(defValueMode, 0, modes, 0, modes.length);
		// Fills the first 72 bytes of channels with the default blocks.
		reset(0);
		reset(1);
		reset(2);
		reset(3);
	}

	/**
	 * The arrays are assigned as given, so the caller's arrays become this device's state.
	 */
	public Device(int id, String NickName, String APName, String IP, int port, byte[] cloud, byte[] thunder, byte[] channels, byte[] modes) {
		this.id = id;
		this.NickName = NickName;
		this.APName = APName;
		this.IP = IP;
		this.port = port;
		this.cloud = cloud;
		this.thunder = thunder;
		this.channels = channels;
		this.modes = modes;
	}

	public void reset() {
		reset(0);
		reset(1);
		reset(2);
		reset(3);
		System.arraycopy(defCloud, 0, cloud, 0, cloud.length);
		System.arraycopy(defThunder, 0, thunder, 0, thunder.length);
		System.arraycopy(defValueMode, 0, modes, 0, modes.length);
	}

	public void reset(int chan) {
		// chan must be 0 to 3. For example, chan 2 copies defValue[36..53] into channels[36..53].
		System.arraycopy(defValue, chan * chanItemLen, channels, chan * chanItemLen, chanItemLen);
	}

	public int getChannelHrs(int chan, int index) {
		// For example, chan 1, index 2 reads offset 18 + 6 = 24. The byte is sign-extended when
		// widened to int.
		return channels[chan * chanItemLen + index * 3];
	}

	public int getChannelMin(int chan, int index) {
		return channels[chan * chanItemLen + index * 3 + 1];
	}

	public int getChannelValue(int chan, int index) {
		return channels[chan * chanItemLen + index * 3 + 2];
	}

	/**
	 * Returns the value for the current time by linear interpolation between the surrounding
	 * points. With the default channel 0 at 10:15 (now = 615), the points 08:30 (510, value 10)
	 * and 12:00 (720, value 50) give 10 + 40 * 105 / 210 = 30.
	 */
	public int getChannelCur(int chan) {
		Date date = new Date();
		int now = date.getHours() * 60 + date.getMinutes();
		int[] temp = new int[chanItemNum + 2];
		int[] tempV = new int[chanItemNum + 2];
		int i;
		for (i = 0; i < chanItemNum; i++) {
			temp[i + 1] = channels[chan * chanItemLen + i * 3] * 60 + channels[chan * chanItemLen + i * 3 + 1];
			tempV[i + 1] = channels[chan * chanItemLen + i * 3 + 2];
		}
		// Wrap-around sentinels: slot 0 is the last point moved back one day (22:00 becomes -120),
		// and the end slot is the first point moved forward (05:00 becomes 1740). This makes times
		// before the first point blend from the previous evening.
		temp[0] = temp[chanItemNum] - 24 * 60;
		tempV[0] = tempV[chanItemNum];
		temp[temp.length - 1] = temp[1] + 24 * 60;
		tempV[temp.length - 1] = tempV[1];

		i = 0;
		// Stops at the first point not earlier than now. The end sentinel is at least 1440 when
		// the first time is non-negative, so it exceeds any now from 0 to 1439.
		while (now > temp[i + 1])
			i++;
		// Two points at the same minute return the earlier value, which avoids a division by zero;
		// otherwise integer division truncates.
		return temp[i + 1] == temp[i] ? tempV[i] : (tempV[i] + (tempV[i + 1] - tempV[i]) * (now - temp[i]) / (temp[i + 1] - temp[i]));
	}

	public void setChannel(int chan, int index, int hrs, int min) {
		// Time and value are written by separate overloads; the cast keeps the low 8 bits.
		channels[chan * chanItemLen + index * 3] = (byte) hrs;
		channels[chan * chanItemLen + index * 3 + 1] = (byte) min;
	}

	public void setChannel(int chan, int index, int value) {
		channels[chan * chanItemLen + index * 3 + 2] = (byte) value;
	}

	/**
	 * modes changes in memory even when db is null. The result is false when db is null or the
	 * update throws.
	 */
	public boolean saveMode(int ch1, int ch2, int ch3, int ch4, SQLiteDatabase db) {
		boolean success = false;
		modes[0] = (byte) ch1;
		modes[1] = (byte) ch2;
		modes[2] = (byte) ch3;
		modes[3] = (byte) ch4;
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put("modes", modes);
			try {
				db.update("Devices", cv, "_id = ?", new String[] { String.valueOf(id) });
				success = true;
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return success;
	}

	public void openMode(int chan, int mode) {

	}

	/**
	 * Writes every column: an insert while id is -1, an update by _id otherwise. Returns true
	 * unless the insert or update fails.
	 */
	public boolean save(SQLiteDatabase db) {
		boolean success = false;
		ContentValues cv = new ContentValues();
		cv.put("NickName", NickName);
		cv.put("APName", APName);
		cv.put("IP", IP);
		cv.put("port", port);
		cv.put("cloud", cloud);
		cv.put("thunder", thunder);
		cv.put("channels", channels);
		cv.put("modes", modes);
		if (id == -1) {
			try {
				id = db.insertOrThrow("Devices", null, cv);
				Log.v("db insert", "ID: " + id);
				// If insertOrThrow returns -1, id stays -1, so the next save tries an insert
				// again.
				if (id == -1) return success;
			} catch (SQLException ex) {
				ex.printStackTrace();
				return success;
			}
		} else {
			try {
				db.update("Devices", cv, "_id = ?", new String[] { String.valueOf(id) });
			} catch (SQLException ex) {
				ex.printStackTrace();
				return success;
			}
		}
		return true;
	}

	/**
	 * Updates only the cloud and thunder columns; returns false only on SQLException.
	 */
	public boolean saveTC(SQLiteDatabase db) {
		boolean success = true;
		ContentValues cv = new ContentValues();
		cv.put("cloud", cloud);
		cv.put("thunder", thunder);
		try {
			db.update("Devices", cv, "_id = ?", new String[] { String.valueOf(id) });
		} catch (SQLException ex) {
			ex.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Updates only the channels column; returns false only on SQLException.
	 */
	public boolean saveChan(SQLiteDatabase db) {
		boolean success = true;
		ContentValues cv = new ContentValues();
		cv.put("channels", channels);
		try {
			db.update("Devices", cv, "_id = ?", new String[] { String.valueOf(id) });
		} catch (SQLException ex) {
			ex.printStackTrace();
			success = false;
		}
		return success;
	}

	public boolean delete(SQLiteDatabase db) {
		boolean success = true;
		try {
			db.delete("Devices", "_id = ?", new String[] { String.valueOf(id) });
		} catch (SQLException ex) {
			ex.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Builds one Device per row, in query order. On SQLException it returns the devices read so
	 * far, possibly none.
	 */
	public static List<Device> getDevices(SQLiteDatabase db) {
		List<Device> devices = new ArrayList<Device>();
		try {
			Cursor cur = db.query("Devices", new String[] { "_id", "NickName", "APName", "IP", "port", "cloud", "thunder", "channels", "modes" }, null, null, null, null, null);
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				Device device = new Device(cur.getInt(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getInt(4), cur.getBlob(5), cur.getBlob(6), cur.getBlob(7), cur.getBlob(8));
				devices.add(device);
			}
			cur.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return devices;
	}
	
	/**
	 * Packet layout: byte 0 holds the type and bytes 1 to 19 hold its data. The result is whatever
	 * wifi.send returns.
	 */
	public boolean send(WifiHelper wifi, byte type, int temp, byte[] other) {
		Date date = new Date();
		byte[] data = new byte[20];
		data[0] = type;
		switch (type) {
		// Clock-bearing types carry the hour, minute and second in bytes 1 to 3.
		case ID_Start:
			data[1] = (byte) date.getHours();
			data[2] = (byte) date.getMinutes();
			data[3] = (byte) date.getSeconds();
			break;
		case ID_AllOn:
			data[1] = (byte) date.getHours();
			data[2] = (byte) date.getMinutes();
			data[3] = (byte) date.getSeconds();
			break;
		case ID_AllOff:
			data[1] = (byte) date.getHours();
			data[2] = (byte) date.getMinutes();
			data[3] = (byte) date.getSeconds();
			break;
		case ID_Reset:
			data[1] = (byte) date.getHours();
			data[2] = (byte) date.getMinutes();
			data[3] = (byte) date.getSeconds();
			break;
		case ID_Channel1_Set:
			// 1 type byte, 18 schedule bytes and the end marker fill all 20 bytes.
			System.arraycopy(channels, 0, data, 1, chanItemLen);
			data[data.length - 1] = ID_Channel_End;
			break;
		case ID_Channel1_Test:
			System.arraycopy(channels, 0, data, 1, chanItemLen);
			data[data.length - 1] = ID_Channel_End;
			break;
		case ID_Channel2_Set:
			System.arraycopy(channels, chanItemLen, data, 1, chanItemLen);
			data[data.length - 1] = ID_Channel_End;
			break;
		case ID_Channel2_Test:
			System.arraycopy(channels, chanItemLen, data, 1, chanItemLen);
			data[data.length - 1] = ID_Channel_End;
			break;
		case ID_Channel3_Set:
			System.arraycopy(channels, chanItemLen * 2, data, 1, chanItemLen);
			data[data.length - 1] = ID_Channel_End;
			break;
		case ID_Channel3_Test:
			System.arraycopy(channels, chanItemLen * 2, data, 1, chanItemLen);
			data[data.length - 1] = ID_Channel_End;
			break;
		case ID_Channel4_Set:
			System.arraycopy(channels, chanItemLen * 3, data, 1, chanItemLen);
			data[data.length - 1] = ID_Channel_End;
			break;
		case ID_Channel4_Test:
			System.arraycopy(channels, chanItemLen * 3, data, 1, chanItemLen);
			data[data.length - 1] = ID_Channel_End;
			break;
		case ID_Back:
			data[1] = (byte) date.getHours();
			data[2] = (byte) date.getMinutes();
			data[3] = (byte) date.getSeconds();
			break;
		case ID_Thunder_On:
			// Only indices 1 and 2 are sent; index 0 is never placed in the packet.
			data[1] = thunder[1];
			data[2] = thunder[2];
			break;
		case ID_Thunder_Off:
			data[1] = thunder[1];
			data[2] = thunder[2];
			break;
		case ID_Thunder_Set:
			data[1] = thunder[1];
			data[2] = thunder[2];
			break;
		case ID_Cloud_On:
			data[1] = cloud[1];
			data[2] = cloud[2];
			break;
		case ID_Cloud_Off:
			data[1] = cloud[1];
			data[2] = cloud[2];
			break;
		case ID_Cloud_Set:
			data[1] = cloud[1];
			data[2] = cloud[2];
			break;
		// Types with no case here, such as the _Temp and ID_Channels codes, carry only what temp
		// and other supply.
		default:
			break;
		}
		// Applied after the switch, so temp and other override its bytes. other is copied from
		// data[1] on, so it may hold at most 19 bytes.
		if (temp != Device.NONE) {
			data[1] = (byte) temp;
		}
		if (other != null) {
			System.arraycopy(other, 0, data, 1, other.length);
		}
		return wifi.send(data);
	}
}
