/*
 * An image toggle that starts on showing ic_on. Each click flips the state, swaps the image
 * between ic_on and ic_off, and reports the new state to the listener if one is set. setStatus
 * changes the state without reporting it.
 */
package com.jalvirio.hisea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalvirio.kelo.R;

public class SwitchButton2 extends ImageView implements View.OnClickListener {
	private boolean mSwitchOn = true;
	private OnChangeListener mListener = null;

	public SwitchButton2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	public SwitchButton2(Context context) {
		this(context, null);
	}

	public SwitchButton2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Unlike a click, this does not call the listener.
	 */
	public void setStatus(boolean on) {
		mSwitchOn = on;
		setImageResource(mSwitchOn?R.drawable.ic_on:R.drawable.ic_off);
	}

	public void init() {
		setImageResource(R.drawable.ic_on);
		setOnClickListener(this);
		// Returning false leaves the touch unconsumed, so normal click handling still runs
		// onClick.
		setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public static interface OnChangeListener {
		public void onChange(SwitchButton2 sb, boolean state);
	}

	@Override
	public void onClick(View view) {
		mSwitchOn = !mSwitchOn;
		setImageResource(mSwitchOn?R.drawable.ic_on:R.drawable.ic_off);

		if (mListener != null)
			mListener.onChange(this, mSwitchOn);
	}
}
