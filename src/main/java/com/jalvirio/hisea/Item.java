package com.jalvirio.hisea;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirio.hisea.interfaces.AbsItem;
import com.jalvirio.kelo.R;

/**
 * List row showing a name. A tap on the row reports its index to abs.OnClick and highlights the
 * row. A tap on iv_more reports to OnClickMore without highlighting. unChecked restores the
 * default look, which the owner must call to clear a highlight. abs must be set through set(index,
 * abs, name) before any tap.
 */
public class Item extends LinearLayout implements View.OnClickListener {
	private int index = -1;
	private AbsItem abs;

	public Item(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.list_item, this);
		this.setOnClickListener(this);
		findViewById(R.id.iv_more).setOnClickListener(this);
		unChecked();
	}

	public void set(int index, AbsItem abs, String name) {
		this.index = index;
		this.abs = abs;
		((TextView) findViewById(R.id.tv_name)).setText(name);
	}

	/**
	 * Renumbers the row without touching its callback or text.
	 */
	public void set(int index) {
		this.index = index;
	}

	public void set(String name) {
		((TextView) findViewById(R.id.tv_name)).setText(name);
	}

	public void unChecked() {
		((TextView) findViewById(R.id.tv_name)).setTextColor(Color.BLACK);
		findViewById(R.id.ll_item).setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_more) {
			abs.OnClickMore(index);
		} else {
			abs.OnClick(index);
			((TextView) findViewById(R.id.tv_name)).setTextColor(Color.WHITE);
			findViewById(R.id.ll_item).setBackgroundColor(0xff3b87a1);
		}
	}
}
