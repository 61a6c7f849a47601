/*
 * Shows a form for a device's nickname, network name, IP and port, and hands the result to an
 * AbsAdd callback. The constructor fills in default values and the current Wi-Fi name. set(index,
 * abs, ...) then loads an existing entry, or set(abs) prepares a new one with index left at -1. An
 * abs must be set before btn_yes is tapped. Any button closes the dialog, unless the input check
 * under btn_yes fails.
 */
package com.jalvirio.hisea;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.jalvirio.hisea.interfaces.AbsAdd;
import com.jalvirio.kelo.R;

public class AddDialog extends Dialog implements View.OnClickListener {

	/**
	 * -1 marks a new entry; save is then called with -1, and delete is skipped.
	 */
	private int index = -1;
	private AbsAdd abs;
	private EditText et_name, et_nick, et_ip, et_port;

	public AddDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_add);
		et_name = (EditText) findViewById(R.id.et_name);
		et_ip = (EditText) findViewById(R.id.et_ip);
		et_port = (EditText) findViewById(R.id.et_port);
		et_nick = (EditText) findViewById(R.id.et_nickname);
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);
		findViewById(R.id.btn_del).setOnClickListener(this);
		// Fallback address and port shown until set loads an existing entry.
		et_ip.setText("192.168.1.100");
		et_port.setText("50000");
		String name = "";
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			// Name fields start from the current Wi-Fi SSID without its quotes; any failure leaves
			// them empty.
			name = wm.getConnectionInfo().getSSID().replace("\"", "");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		et_name.setText(name);
		et_nick.setText(name);
	}

	public void set(int index, AbsAdd abs, String NickName, String APName, String IP, int port) {
		this.index = index;
		this.abs = abs;
		et_name.setText(APName);
		et_ip.setText(IP);
		et_port.setText(String.valueOf(port));
		et_nick.setText(NickName);
	}

	public void set(AbsAdd abs) {
		this.abs = abs;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			// Nickname may be empty; the dialog stays open while name, IP or port is blank, or the
			// port is not an int.
			if (et_name.getText().toString().isEmpty() || et_ip.getText().toString().isEmpty() || et_port.getText().toString().isEmpty()) return;
			int port;
			try {
				// Input that does not parse as an int, such as "99999999999" (beyond int range),
				// leaves the dialog open with no callback.
				port = Integer.valueOf(et_port.getText().toString());
			} catch (NumberFormatException ex) {
				return;
			}
			abs.save(index, et_nick.getText().toString(), et_name.getText().toString(), et_ip.getText().toString(), port);
			break;
		case R.id.btn_del:
			if (index != -1) abs.delete(index);
			break;
		default:
			break;
		}
		// Reached after btn_no, after a save, and after btn_del, whether or not delete was called.
		dismiss();
	}
}
