/*
 * Row for one schedule point, showing its time and a value from 0 to 100 percent. set(index, abs)
 * picks the time icon and callback, and set(hour, min, value) loads data without reporting it. A
 * tap on the time opens a 24-hour picker that reports OnTimeChanged. A tap on the value opens a
 * number picker, and the seek bar also edits it; both report OnValueChanged.
 */
package com.jalvirio.hisea;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jalvirio.hisea.interfaces.AbsItem2;
import com.jalvirio.kelo.R;

public class Item2 extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * index selects one of these six icons, so it must be 0 to 5.
	 */
	private static final int[] times = new int[] { R.drawable.ic_time_1, R.drawable.ic_time_2, R.drawable.ic_time_3, R.drawable.ic_time_4, R.drawable.ic_time_5, R.drawable.ic_time_6 };
	private int index = -1, hour, min, value;

	private AbsItem2 abs;
	private TextView tvTime, tvValue;
	private SeekBar sb;

	public Item2(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.list_item2, this);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvValue = (TextView) findViewById(R.id.tv_value);
		sb = (SeekBar) findViewById(R.id.sb);
		sb.setOnSeekBarChangeListener(this);
		tvTime.setOnClickListener(this);
		tvValue.setOnClickListener(this);
	}

	public void set(int index, AbsItem2 abs) {
		this.index = index;
		this.abs = abs;
		tvTime.setBackgroundResource(times[index]);
	}

	public void set(int hour, int min, int value) {
		this.hour = hour;
		this.min = min;
		this.value = value;
		sb.setProgress(value);
		// "%02d%%" turns 5 into "05%" and 100 into "100%".
		tvValue.setText(String.format("%02d%%", value));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_time) {
			TimePickerDialog dg = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					hour = hourOfDay;
					min = minute;
					abs.OnTimeChanged(index, hour, min);
				}
			}, hour, min, true);
			dg.setTitle("Set Time");
			// The dialog's own click handling applies the chosen time through onTimeSet when Set
			// is pressed.
			dg.setButton(DialogInterface.BUTTON_POSITIVE, "Set", dg);
			dg.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", dg);
			dg.show();
		} else if (v.getId() == R.id.tv_value) {
			Dialog dg = new Dialog(getContext(), R.style.CustomDialog) {
				private NumberPicker npValue;

				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(R.layout.dialog_value);
					npValue = (NumberPicker) findViewById(R.id.np_value);
					// Same 0 to 100 range as the seek bar.
					npValue.setMaxValue(100);
					npValue.setMinValue(0);
					npValue.setValue(value);
					findViewById(R.id.btn_set).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing focus commits a number still being typed, so getValue sees
							// it.
							npValue.clearFocus();
							value = npValue.getValue();
							tvValue.setText(String.format("%02d%%", value));
							abs.OnValueChanged(index, value);
							// A programmatic progress change arrives with fromUser false, so
							// onProgressChanged does not report it a second time.
							sb.setProgress(value);
							dismiss();
						}
					});
					findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
				}
			};
			dg.show();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update the text and value; nothing is reported until the drag ends.
		if (fromUser) {
			tvValue.setText(String.format("%02d%%", progress));
			value = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// One report per drag, with the last value reached.
		abs.OnValueChanged(index, value);
	}
}
