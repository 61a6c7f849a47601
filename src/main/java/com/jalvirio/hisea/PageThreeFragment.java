/*
 * Shows a page of four channel rows labelled CH1 to CH4 plus thunder and cloud icons, and turns
 * each user change into a command sent to the device over wifi. Row changes are also saved to db
 * as a mode. Thunder and cloud each have an on/off toggle and a settings dialog. The fragment
 * shares state with the device through device.thunder, device.cloud and device.modes. set() copies
 * that state into the views, but only after onActivityCreated has built them, which bCreated
 * tracks.
 */
package com.jalvirio.hisea;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.jalvirio.hisea.interfaces.AbsItem3;
import com.jalvirio.kelo.R;

public class PageThreeFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Row i is given index i, which later selects Device.ID_Channels[i]; the array stays full of
	 * nulls until onActivityCreated fills it.
	 */
	private Item3[] items = new Item3[4];
	/**
	 * Becomes true only after the rows and listeners exist, so setDevice does not call set()
	 * before the views it reads are ready.
	 */
	private boolean bCreated = false;
	private AbsItem3 absItem3 = new AbsItem3() {

		@Override
		public void OnValueChanged(int id, int value) {
			if (device != null) {
				device.send(wifi, Device.ID_Channels[id], value, null);
				device.saveMode(items[0].getValue(), items[1].getValue(), items[2].getValue(), items[3].getValue(), db);
			}
		}

	};

	public PageThreeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_p3, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("onActivityCreated", "3");
		LinearLayout ll_list = (LinearLayout) getView().findViewById(
				R.id.ll_list);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);

		// Each row has layout weight 1, so the four rows share the list height equally; index 0 to
		// 3 gives labels CH1 to CH4.
		for (int i = 0; i < items.length; i++) {
			items[i] = new Item3(getActivity());
			items[i].set(i, "CH" + (i + 1), absItem3);
			ll_list.addView(items[i], lp);
		}

		getView().findViewById(R.id.iv_thunder).setOnClickListener(this);
		getView().findViewById(R.id.iv_cloud).setOnClickListener(this);
		getView().findViewById(R.id.iv_thunder_settings).setOnClickListener(
				this);
		getView().findViewById(R.id.iv_cloud_settings).setOnClickListener(this);
		getView().findViewById(R.id.iv_back).setOnClickListener(this);
		bCreated = true;
		set();

	}

	@Override
	public void onClick(View view) {
		// With no device, every button does nothing, including back.
		if (device == null)
			return;
		switch (view.getId()) {
		case R.id.iv_thunder:
			ImageView iv_thunder = (ImageView) getView().findViewById(
					R.id.iv_thunder);
			// Slot 0 of thunder and cloud holds the on/off state. Turning thunder on also marks
			// cloud off and resets its icon locally, but only the thunder-on command is sent.
			if (device.thunder[0] == Device.ON) {
				device.thunder[0] = Device.OFF;
				device.send(wifi, Device.ID_Thunder_Off, Device.NONE, null);
				iv_thunder.setImageResource(R.drawable.ic_thunder);
			} else {
				device.thunder[0] = Device.ON;
				device.send(wifi, Device.ID_Thunder_On, Device.NONE, null);
				iv_thunder.setImageResource(R.drawable.ic_thunder_on);
				device.cloud[0] = Device.OFF;
				((ImageView) getView().findViewById(R.id.iv_cloud))
						.setImageResource(R.drawable.ic_cloud);
			}
			break;
		case R.id.iv_cloud:
			ImageView iv_cloud = (ImageView) getView().findViewById(
					R.id.iv_cloud);
			if (device.cloud[0] == Device.ON) {
				device.cloud[0] = Device.OFF;
				device.send(wifi, Device.ID_Cloud_Off, Device.NONE, null);
				iv_cloud.setImageResource(R.drawable.ic_cloud);
			} else {
				// Mirrors the thunder case: turning cloud on clears thunder's flag and icon
				// locally without sending a thunder-off command.
				device.cloud[0] = Device.ON;
				device.send(wifi, Device.ID_Cloud_On, Device.NONE, null);
				iv_cloud.setImageResource(R.drawable.ic_cloud_on);
				device.thunder[0] = Device.OFF;
				((ImageView) getView().findViewById(R.id.iv_thunder))
						.setImageResource(R.drawable.ic_thunder);
			}
			break;
		case R.id.iv_thunder_settings:

			// The dialog edits slots 1 and 2 of device.thunder through the np_freq picker (1 to
			// 30) and the np_dura picker (1 to 60), so both values fit in a byte. Set stores them,
			// sends ID_Thunder_Set and saves with saveTC. Cancel only closes the dialog.
			Dialog dg = new Dialog(getActivity(),
					R.style.CustomDialog) {
				private NumberPicker npFreq, npDura;

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(R.layout.dialog_freqdura);

					npFreq = (NumberPicker) findViewById(R.id.np_freq);
					npDura = (NumberPicker) findViewById(R.id.np_dura);

					npFreq.setMaxValue(30);
					npFreq.setMinValue(1);
					npFreq.setValue(device.thunder[1]);
					npDura.setMaxValue(60);
					npDura.setMinValue(1);
					npDura.setValue(device.thunder[2]);

					findViewById(R.id.btn_set).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									device.thunder[1] = (byte) npFreq.getValue();
									device.thunder[2] = (byte) npDura.getValue();
									if (device != null) {
										device.send(wifi, Device.ID_Thunder_Set, Device.NONE, null);
										device.saveTC(db);
									}
									dismiss();
								}
							});
					findViewById(R.id.btn_cancel).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismiss();
								}
							});
				}
			};
			dg.show();
			break;
		case R.id.iv_cloud_settings:
			// Reuses the dg variable declared in the thunder case and the same layout and ranges,
			// but edits device.cloud and sends ID_Cloud_Set.
			dg = new Dialog(getActivity(), R.style.CustomDialog) {
				private NumberPicker npFreq, npDura;

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(R.layout.dialog_freqdura);

					npFreq = (NumberPicker) findViewById(R.id.np_freq);
					npDura = (NumberPicker) findViewById(R.id.np_dura);

					npFreq.setMaxValue(30);
					npFreq.setMinValue(1);
					npFreq.setValue(device.cloud[1]);
					npDura.setMaxValue(60);
					npDura.setMinValue(1);
					npDura.setValue(device.cloud[2]);

					findViewById(R.id.btn_set).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									device.cloud[1] = (byte) npFreq.getValue();
									device.cloud[2] = (byte) npDura.getValue();
									if (device != null) {
										device.send(wifi, Device.ID_Cloud_Set, Device.NONE, null);
										device.saveTC(db);
									}
									dismiss();
								}
							});
					findViewById(R.id.btn_cancel).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismiss();
								}
							});
				}
			};
			dg.show();
			break;
		case R.id.iv_back:
			if (device != null)
				device.send(wifi, Device.ID_Back, Device.NONE, null);
			// After sending the back command, calls absmain.setPaper with page index 0.
			absmain.setPaper(0);
			break;
		}
	}

	@Override
	public void setDevice(Device device) {
		super.setDevice(device);
		if (device != null) {
			if (bCreated)
				set();
		}
	}

	/**
	 * Redraws both icons from slot 0 of cloud and thunder, then loads device.modes[0] to [3] into
	 * the four rows. It needs getView() and the filled items array, and does nothing when there is
	 * no device.
	 */
	public void set() {
		if (device != null) {
			ImageView iv_cloud = (ImageView) getView().findViewById(
					R.id.iv_cloud);
			if (device.cloud[0] == Device.ON) {
				iv_cloud.setImageResource(R.drawable.ic_cloud_on);
			} else {
				iv_cloud.setImageResource(R.drawable.ic_cloud);
			}
			ImageView iv_thunder = (ImageView) getView().findViewById(
					R.id.iv_thunder);
			if (device.thunder[0] == Device.ON) {
				iv_thunder.setImageResource(R.drawable.ic_thunder_on);
			} else {
				iv_thunder.setImageResource(R.drawable.ic_thunder);
			}
			items[0].set(device.modes[0]);
			items[1].set(device.modes[1]);
			items[2].set(device.modes[2]);
			items[3].set(device.modes[3]);

		}
	}
}
