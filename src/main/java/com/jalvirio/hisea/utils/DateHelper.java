package com.jalvirio.hisea.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Date formats of the home page; a format is known by its position in the list.
 */
public class DateHelper {
	/**
	 * The dialog lists these in array order and hands back the position, so reordering or
	 * inserting here changes which format an already stored position means.
	 */
	private static final String[] FORMATS = new String[] { "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "EEE, MMM d, yyyy" };

	/**
	 * type must be 0 to FORMATS.length - 1; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static CharSequence getDate(Date date, int type) {
		return DateFormat.format(FORMATS[type], date);
	}

	/**
	 * Lists today's date in each format; the listener gets the chosen position.
	 */
	public static void showDateTypeDialog(Context context, DialogInterface.OnClickListener listener) {
		Date now = new Date();
		CharSequence[] items = new CharSequence[FORMATS.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = getDate(now, i);
		}
		new AlertDialog.Builder(context).setTitle("Date format").setItems(items, listener).create().show();
	}
}
