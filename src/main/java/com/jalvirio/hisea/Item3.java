/*
 * A percentage row that shows a 0–100 value both as a SeekBar position and as two-digit text such
 * as "07%". The value can change by dragging the bar or through a number-picker dialog, and each
 * change is reported to the AbsItem3 callback along with the row's index. set(index, name, abs)
 * must run before any user interaction, because both report paths call abs.
 */
package com.jalvirio.hisea;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvirio.hisea.interfaces.AbsItem3;
import com.jalvirio.kelo.R;

public class Item3 extends LinearLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private TextView tvTime, tvValue;
	private SeekBar sb;
	private int value;
	private int index = -1;
	private AbsItem3 abs;

	public Item3(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.list_item2, this);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvValue = (TextView) findViewById(R.id.tv_value);
		sb = (SeekBar) findViewById(R.id.sb);
		sb.setOnSeekBarChangeListener(this);
		tvValue.setOnClickListener(this);
		tvTime.setBackground(null);
	}

	public void set(int index, String name, AbsItem3 abs) {
		this.index = index;
		this.abs = abs;
		tvTime.setText(name);
	}

	/**
	 * Updates the bar and text without notifying abs. For example, 7 shows as "07%" and 100 shows
	 * as "100%".
	 */
	public void set(int value) {
		this.value = value;
		sb.setProgress(value);
		tvValue.setText(String.format("%02d%%", value));
	}

	public int getValue() {
		return value;
	}

	@Override
	public void onClick(View v) {
		// The picker starts at the current value. Set copies the choice into value, text, callback
		// and bar, while Cancel changes nothing.
		Dialog dg = new Dialog(getContext(), R.style.CustomDialog) {
			private NumberPicker npValue;

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.dialog_value);
				npValue = (NumberPicker) findViewById(R.id.np_value);
				npValue.setMaxValue(100);
				npValue.setMinValue(0);
				npValue.setValue(value);
				findViewById(R.id.btn_set).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								npValue.clearFocus();
								value = npValue.getValue();
								tvValue.setText(String.format("%02d%%", value));
								abs.OnValueChanged(index, value);
								sb.setProgress(value);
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
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// setProgress calls from set(int) or from the dialog arrive here with fromUser false, so
		// only drags rewrite value and text.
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
		// Reports once when the drag is released, not on every progress step.
		abs.OnValueChanged(index, value);
	}

}
