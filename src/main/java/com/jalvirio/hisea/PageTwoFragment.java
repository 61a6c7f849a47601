/*
 * Edits the time and value entries of one of four channels, picked with four image buttons. The
 * selected index chan drives which device entries the rows show and which command arrays are used.
 * A value change is sent to the device at once as a temporary setting. A time change only updates
 * the device model until save. Save asks for confirmation, then sends the set command and writes
 * to db. Test sends a test command and shows an overlay whose progress bar a background Timer
 * advances once per second through a Handler, closing after 60 ticks or on iv_back2.
 */
package com.jalvirio.hisea;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvirio.hisea.interfaces.AbsItem2;
import com.jalvirio.kelo.R;

import java.util.Timer;
import java.util.TimerTask;

public class PageTwoFragment extends BaseFragment implements
		View.OnClickListener {
	private static final int[] chan_unchecked = { R.drawable.ic_ch1,
			R.drawable.ic_ch2, R.drawable.ic_ch3, R.drawable.ic_ch4 };
	private static final int[] chan_checked = { R.drawable.ic_ch1_checked,
			R.drawable.ic_ch2_checked, R.drawable.ic_ch3_checked,
			R.drawable.ic_ch4_checked };
	/**
	 * Index k here matches chan k and the drawables at index k of chan_unchecked and chan_checked.
	 */
	private ImageView[] btnChans = new ImageView[4];
	private Item2[] items = new Item2[Device.chanItemNum];
	/**
	 * Stays -1 until the first checkChan call, then holds 0 to 3 and indexes btnChans, the
	 * drawable arrays and Device.ID_Channels_Temp, _Set and _Test.
	 */
	private int chan = -1;
	private ProgressBar pb;
	private Timer timer;

	private AbsItem2 absItem2 = new AbsItem2() {

		@Override
		public void OnValueChanged(int id, int value) {
			if (device != null) {
				// Stores the new value for entry id of the selected channel, then sends it with
				// that channel's temporary command so the change is applied before any save.
				device.setChannel(chan, id, value);
				device.send(wifi, Device.ID_Channels_Temp[chan], value, null);
			}
		}

		@Override
		public void OnTimeChanged(int id, int hrs, int min) {
			if (device != null) {
				// Only changes the device model; nothing is sent until save.
				device.setChannel(chan, id, hrs, min);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_p2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("onActivityCreated", "2");
		LinearLayout ll_list = (LinearLayout) getView().findViewById(
				R.id.ll_list);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < items.length; i++) {
			items[i] = new Item2(getActivity());
			items[i].set(i, absItem2);
			ll_list.addView(items[i], lp);
		}
		btnChans[0] = (ImageView) getView().findViewById(R.id.btn_chan1);
		btnChans[1] = (ImageView) getView().findViewById(R.id.btn_chan2);
		btnChans[2] = (ImageView) getView().findViewById(R.id.btn_chan3);
		btnChans[3] = (ImageView) getView().findViewById(R.id.btn_chan4);
		getView().findViewById(R.id.iv_ok).setOnClickListener(this);
		getView().findViewById(R.id.iv_test).setOnClickListener(this);
		getView().findViewById(R.id.iv_back).setOnClickListener(this);
		btnChans[0].setOnClickListener(this);
		btnChans[1].setOnClickListener(this);
		btnChans[2].setOnClickListener(this);
		btnChans[3].setOnClickListener(this);
		// Selects channel 1 when the views are first built, which also loads the rows if a device
		// is already set.
		checkChan(0);
		pb = (ProgressBar) getView().findViewById(R.id.pb);
		getView().findViewById(R.id.iv_back2).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_chan1:
			checkChan(0);
			break;
		case R.id.btn_chan2:
			checkChan(1);
			break;
		case R.id.btn_chan3:
			checkChan(2);
			break;
		case R.id.btn_chan4:
			checkChan(3);
			break;
		case R.id.iv_ok:

			// Saving needs confirmation. Yes sends ID_Channels_Set for the selected channel and
			// calls saveChan(db). No does nothing.
			new AlertDialog.Builder(getActivity())
					.setTitle("Warning")
					.setIcon(R.drawable.ic_warning)
					.setMessage("Are you sure to save?")
					.setNegativeButton("No", null)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

									if (device != null) {
										device.send(wifi,
												Device.ID_Channels_Set[chan],
												Device.NONE, null);
										device.saveChan(db);
									}
								}
							}).create().show();

			break;
		case R.id.iv_test:
			if (device != null) {
				device.send(wifi, Device.ID_Channels_Test[chan], Device.NONE, null);
				startTest();
			}
			break;
		case R.id.iv_back:
			absmain.setPaper(0);
			break;
		case R.id.iv_back2:
			if (device != null) {
				device.send(wifi, Device.ID_Channel_TestCancel, Device.NONE, null);
				stopTest();
			}
			break;
		}
	}

	/**
	 * Example: moving from chan 2 to 0 gives button 2 ic_ch3 and button 0 ic_ch1_checked, then
	 * reloads the rows for channel 0.
	 */
	public void checkChan(int i) {
		if (chan != -1)
			btnChans[chan].setImageResource(chan_unchecked[chan]);
		chan = i;
		btnChans[chan].setImageResource(chan_checked[chan]);
		resetChan(chan);
	}

	private void resetChan(int chanId) {
		if (device != null) {
			// Row x gets the hours, minutes and value of entry x of the channel.
			for (int x = 0; x < items.length; x++)
				items[x].set(device.getChannelHrs(chanId, x),
						device.getChannelMin(chanId, x),
						device.getChannelValue(chanId, x));
		}
	}

	@Override
	public void setDevice(Device device) {
		super.setDevice(device);
		// Any new device always returns the selection to the first channel.
		if (device != null)
			checkChan(0);
	}

	private int numtime = 0;

	/**
	 * TimerTask runs on the timer's thread, so ticks are posted to this Handler, which belongs to
	 * the fragment's creating thread's looper. Each message 1 adds one to numtime and the progress
	 * bar, and the 60th tick stops the test.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				numtime++;
				pb.setProgress(numtime);
				if (numtime >= 60)
					stopTest();
				break;

			}
		}
	};

	/**
	 * The first tick comes after 1 s and then every 1 s, so the overlay closes about 60 s after
	 * start. Each start creates a new daemon Timer.
	 */
	private void startTest() {
		numtime = 0;
		pb.setProgress(numtime);
		getView().findViewById(R.id.fl2).setVisibility(View.VISIBLE);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};

		timer = new Timer(true);
		timer.schedule(task, 1000, 1000);
	}

	/**
	 * Hides the overlay and cancels the current timer so no further ticks are scheduled.
	 */
	private void stopTest() {
		getView().findViewById(R.id.fl2).setVisibility(View.GONE);
		timer.cancel();
	}
}
