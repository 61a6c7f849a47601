/*
 * The main screen holds a slide-down menu of saved devices and a three-page ViewPager. Devices are
 * loaded from SQLite into a list whose positions match the menu's Item rows. Selecting a row
 * connects Wi‑Fi to that device, hands it to every page and sends a start command. Adding, editing
 * or deleting a device through AddDialog updates the list, the rows and the database together. A
 * broadcast receiver turns Wi‑Fi state changes into a colored status suffix on the selected
 * device's name.
 */
package com.jalvirio.hisea;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirio.hisea.interfaces.AbsAdd;
import com.jalvirio.hisea.interfaces.AbsItem;
import com.jalvirio.hisea.interfaces.AbsMain;
import com.jalvirio.hisea.utils.DBHelper;
import com.jalvirio.hisea.utils.WifiHelper;
import com.jalvirio.kelo.R;

import java.util.List;

public class MainActivity extends FragmentActivity implements AbsMain {

	private LinearLayout ll_menu, ll_list;
	private TextView tvName;
	private View v_menu_bg;
	private SectionsPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private BaseFragment[] fragments;
	private SQLiteDatabase db;
	private List<Device> devices;
	private PageOneFragment pOne;
	private PageTwoFragment pTwo;
	private PageThreeFragment pThree;
	private WifiHelper wifi;
	/**
	 * Position of the selected device in devices and ll_list, or -1 when none is selected.
	 */
	private int current = -1;
	/**
	 * True until the first window focus, which auto-selects device 0 once.
	 */
	private boolean load = true;

	private AbsItem absItem = new AbsItem() {
		@Override
		public void OnClickMore(int index) {
			AddDialog dg = new AddDialog(MainActivity.this,
					R.style.CustomDialog);
			// Row indexes are list positions, and initMenuIndex keeps them aligned after
			// deletions.
			Device d = devices.get(index);
			dg.set(index, absAdd, d.NickName, d.APName, d.IP, d.port);
			dg.show();
		}

		@Override
		public void OnClick(int index) {
			Device d = devices.get(index);
			wifi.connetToWifi(d.APName, d.IP, d.port);
			// Re-selecting the same device still reconnects and resends the ID_Start command
			// below, but skips refreshing the pages.
			if (current != index) {
				pOne.setDevice(d);
				pTwo.setDevice(d);
				pThree.setDevice(d);
				if (current != -1) {
					((Item) ll_list.getChildAt(current)).unChecked();
				}
				current = index;
				setAPStatus(0);
			}
			d.send(wifi, Device.ID_Start, Device.NONE, null);
			setMenuVisiable(false);
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.v_menu_bg:
				changeMenu();
				break;
			case R.id.btn_add:
				AddDialog dg = new AddDialog(MainActivity.this,
						R.style.CustomDialog);
				dg.set(absAdd);
				dg.show();
				break;
			}
		}
	};

	private AbsAdd absAdd = new AbsAdd() {

		@Override
		public void save(int index, String NickName, String APName, String IP,
				int port) {
			Device d;
			// An index of -1 means a new device. Any other index edits the existing entry in
			// place.
			if (index == -1) {
				d = new Device();
				d.NickName = NickName;
				d.APName = APName;
				d.IP = IP;
				d.port = port;
				devices.add(d);
				Item item = new Item(MainActivity.this);
				// The new row's index is the new last position. For example, with two saved
				// devices it gets index 2.
				item.set(devices.size() - 1, absItem, NickName);
				ll_list.addView(item);
			} else {
				d = devices.get(index);
				d.NickName = NickName;
				d.APName = APName;
				d.IP = IP;
				d.port = port;
				((Item) ll_list.getChildAt(index)).set(NickName);
				if (current == index) {
					setAPStatus(0);
				}
			}
			// Persists the device in both cases.
			d.save(db);
		}

		@Override
		public void delete(int index) {
			if (index == current) {
				current = -1;
				tvName.setText("");
				pOne.setDevice(null);
				pTwo.setDevice(null);
				pThree.setDevice(null);
			} else if (index < current) {
				// the selected item moves up one position
				current--;
			}
			Device d = devices.remove(index);
			// The row is removed at the same position as the list entry, so later rows shift down
			// together.
			ll_list.removeViewAt(index);
			// Renumbers the remaining rows. For example, deleting 1 from [0,1,2] makes the old row
			// 2 report index 1.
			initMenuIndex();
			d.delete(db);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pOne = new PageOneFragment();
		pTwo = new PageTwoFragment();
		pThree = new PageThreeFragment();
		// Pager order is pOne, pThree, pTwo, so setPaper(1) shows pThree and setPaper(2) shows
		// pTwo.
		fragments = new BaseFragment[] { pOne, pThree, pTwo };
		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// A limit of 2 keeps all three pages alive, so each keeps its views while off screen.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_list = (LinearLayout) findViewById(R.id.ll_list);
		tvName = (TextView) findViewById(R.id.tv_name);
		// One writable database is shared by all pages and closed in onDestroy.
		db = new DBHelper(this, null, null, 1).getWritableDatabase();
		wifi = new WifiHelper(this);
		pOne.setDB(db);
		pOne.setWIFI(wifi);
		pOne.setAbs(this);
		pTwo.setDB(db);
		pTwo.setWIFI(wifi);
		pTwo.setAbs(this);
		pThree.setDB(db);
		pThree.setWIFI(wifi);
		pThree.setAbs(this);
		// Must run after ll_list and db are set, because initMenu adds rows and may save a default
		// device.
		initMenu();
		findViewById(R.id.btn_add).setOnClickListener(clickListener);

		v_menu_bg = findViewById(R.id.v_menu_bg);
		v_menu_bg.setOnClickListener(clickListener);
		wifiReceiver = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, filter);

	}

	public void changeMenu() {
		setMenuVisiable(!ll_menu.isShown());
	}

	@Override
	public void setPaper(int index) {
		viewPager.setCurrentItem(index);

	}

	@Override
	public void reset() {
		// Refreshes the other pages after PageOneFragment resets the device.
		pTwo.checkChan(0);
		pThree.set();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
		unregisterReceiver(wifiReceiver);
	}

	private class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}
	}

	private void initMenu() {
		devices = Device.getDevices(db);
		for (int i = 0; i < devices.size(); i++) {
			Item item = new Item(this);
			item.set(i, absItem, devices.get(i).NickName);
			ll_list.addView(item);
		}
		if (devices.size() == 0) {
			// Seeds a default device when the database is empty, so index 0 exists for the
			// first-focus selection.
			absAdd.save(-1, "KELO", "KELO", "192.168.1.100", 50000);
		}
	}

	private void initMenuIndex() {
		for (int i = 0; i < devices.size(); i++) {
			((Item) ll_list.getChildAt(i)).set(i);
		}
	}

	private void setMenuVisiable(boolean visiable) {
		// When showing, the menu becomes visible before sliding down. When hiding, anim_menu sets
		// it GONE only after the slide-up ends, while the dimmed background disappears at once.
		Animation animation = AnimationUtils.loadAnimation(this,
				visiable ? R.anim.down : R.anim.up);
		if (visiable) {
			ll_menu.setVisibility(View.VISIBLE);
		} else {
			animation.setAnimationListener(anim_menu);
		}
		ll_menu.startAnimation(animation);
		v_menu_bg.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}

	private Animation.AnimationListener anim_menu = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ll_menu.setVisibility(View.GONE);
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus can be gained many times, but load limits the automatic selection to the first
		// time.
		if (hasFocus && load) {
			absItem.OnClick(0);
			load = false;
		}
	}

	// Receive the change of wifi

	private NetworkConnectChangedReceiver wifiReceiver;

	public class NetworkConnectChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.WIFI_STATE_CHANGED_ACTION
					.equals(intent.getAction())) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						0);
				switch (wifiState) {
				default:
					break;
				}
			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent
					.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();

					if (state == NetworkInfo.State.CONNECTED) { // wifi连接上
						// 获取连接的wifi name
						try {
							WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
							WifiInfo info = wm.getConnectionInfo();
							String name = info.getSSID();
							// getSSID returns the name wrapped in quotes, so these are stripped
							// before comparing it with APName.
							name = name.replace("\"", "");

							// Connected to the selected device's access point shows normal status.
							// Any other network shows the error status.
							if (name.equals(devices.get(current).APName)) {
								setAPStatus(0);
							} else {
								setAPStatus(2);
							}

						} catch (Exception ex) {
							// Exceptions raised while reading the connection or the selected
							// device are only printed.
							ex.printStackTrace();
						}

					} else if (state == NetworkInfo.State.CONNECTING) {
						setAPStatus(1);
						// 显示连接WiFi... ...
					} else {
						// 显示wifi连接不上，请检查...
						setAPStatus(2);
					}
				}
			}
		}
	}

	private void setAPStatus(int status) {
		// Status 0 means connected (white), 1 means connecting (yellow, "(...)") and anything else
		// means failed (red, "(X)"). Nothing changes when no device is selected.
		if (current != -1 && current < devices.size()) {
			Device d = devices.get(current);
			if (status == 0) {
				tvName.setText(d.NickName);
				tvName.setTextColor(Color.WHITE);
			} else if (status == 1) {
				tvName.setText(d.NickName + "(...)");
				tvName.setTextColor(Color.YELLOW);
			} else {
				tvName.setText(d.NickName + "(X)");
				tvName.setTextColor(Color.RED);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Asks before leaving. Only "Yes" runs the default Back behavior.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Quit")
				.setIcon(R.drawable.ic_warning)
				.setMessage("Are you sure to quit?")
				.setNegativeButton("No", null)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						MainActivity.super.onBackPressed();
					}
				});
		builder.create().show();
	}
}
