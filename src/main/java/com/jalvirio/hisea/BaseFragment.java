/*
 * Base fragment that holds a device, database, Wi-Fi helper and AbsMain callback for subclasses to
 * use. The setters inject them, and each field stays null until its setter runs.
 */
package com.jalvirio.hisea;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;

import com.jalvirio.hisea.interfaces.AbsMain;
import com.jalvirio.hisea.utils.WifiHelper;

public class BaseFragment extends Fragment{
	protected Device device;
	protected SQLiteDatabase db;
	protected WifiHelper wifi;
	protected AbsMain absmain;
	
	public void setDevice(Device device){
		this.device = device;
	}
	public void setDB(SQLiteDatabase db){
		this.db = db;
	}
	public void setWIFI(WifiHelper wifi){
		this.wifi = wifi;
	}
	public void setAbs(AbsMain absmain){
		this.absmain = absmain;
	}

}
