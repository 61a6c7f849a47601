/*
 * The home page shows a clock, a date in a user-chosen format and the selected device's four
 * channel levels, refreshing every five seconds through a Handler loop. Buttons open the device
 * menu, switch pager pages, toggle all channels on or off, or reset the device after confirmation.
 * The date format choice is stored in default SharedPreferences and restored when the view is
 * created. The device, database, Wi‑Fi helper and callback come from BaseFragment and are set by
 * MainActivity.
 */
package com.jalvirio.hisea;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirio.hisea.utils.DateHelper;
import com.jalvirio.kelo.R;

import java.util.Date;

public class PageOneFragment extends BaseFragment implements View.OnClickListener {
	private static final int UPDATE = 1;
	/**
	 * Date format index passed to DateHelper, persisted under the key in DAY.
	 */
	private int daytype = 0;
	private String DAY = "DAY";
	/**
	 * Tracked only locally and starts false, so the first tap sends ID_AllOn.
	 */
	private boolean bPower = false;
	private TextView tvTime, tvDate, tvChan;
	private ImageView ivPower;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_p1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("onActivityCreated", "1");
		tvTime = (TextView) getView().findViewById(R.id.tv_time);
		tvDate = (TextView) getView().findViewById(R.id.tv_date);
		tvChan = (TextView) getView().findViewById(R.id.tv_ch_info);
		ivPower = (ImageView) getView().findViewById(R.id.iv_power);
		ivPower.setOnClickListener(this);
		getView().findViewById(R.id.tv_preview).setOnClickListener(this);
		getView().findViewById(R.id.tv_program).setOnClickListener(this);
		getView().findViewById(R.id.tv_reset).setOnClickListener(this);
		getView().findViewById(R.id.iv_home).setOnClickListener(this);
		getView().findViewById(R.id.tv_time).setOnClickListener(this);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		daytype = sp.getInt(DAY, 0);

		// Starts a self-rescheduling refresh every 5000 ms.
		handler.sendEmptyMessage(UPDATE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The refresh stops with the view; onActivityCreated starts it again for a new one.
		handler.removeMessages(UPDATE);
	}

	@Override
	public void setDevice(Device device) {
		super.setDevice(device);
		if (device != null) {
			// Refreshes immediately instead of waiting up to five seconds for the next tick.
			updateInfo();
		}
	}

	private void updateInfo() {
		Date date = new Date();
		tvTime.setText(DateFormat.format("kk:mm", date));
		tvDate.setText(DateHelper.getDate(date, daytype));
		if (device != null) {
			// Shows four channel levels, two per line, each as two-digit percentages such as
			// "CH1:05%".
			tvChan.setText(String
					.format("CH1:%02d%%\t\t\tCH2:%02d%%\nCH3:%02d%%\t\t\tCH4:%02d%%",
							device.getChannelCur(0), device.getChannelCur(1),
							device.getChannelCur(2), device.getChannelCur(3)));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_home:
			absmain.changeMenu();
			break;
		case R.id.tv_time:
			DateHelper.showDateTypeDialog(getActivity(), dayListener);
			break;
		case R.id.tv_preview:
			absmain.setPaper(1);
			break;
		case R.id.tv_program:
			absmain.setPaper(2);
			break;
		case R.id.tv_reset:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity())
					.setTitle("Warning")
					.setIcon(R.drawable.ic_warning)
					.setMessage("Are you sure to reset?")
					.setNegativeButton("No", null)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Resets the device in memory, saves it, sends ID_Reset, then
									// has MainActivity refresh the other pages.
									if (device != null) {
										device.reset();
										device.save(db);
										device.send(wifi, Device.ID_Reset, Device.NONE, null);
										absmain.reset();
									}
								}
							});
			builder.create().show();
			break;
		case R.id.iv_power:
			if (device != null) {
				bPower = !bPower;
				device.send(wifi, bPower ? Device.ID_AllOn : Device.ID_AllOff, Device.NONE,
						null);
				ivPower.setImageResource(bPower ? R.drawable.ic_power_on
						: R.drawable.ic_power_off);
			}
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE:
				try {
					// If updateInfo throws, the next tick is never queued and refreshing stops.
					updateInfo();
					handler.sendEmptyMessageDelayed(UPDATE, 5000);
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	DialogInterface.OnClickListener dayListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The index picked in the dialog becomes the format. It is applied at once, then
			// committed synchronously.
			daytype = which;
			updateInfo();
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor et = sp.edit();
			et.putInt(DAY, daytype);
			et.commit();
		}
	};
}
