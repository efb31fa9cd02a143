/*
 * Reads device identifiers when the object is constructed. The IMEI and SIM serial come from
 * TelephonyManager, the manufacturer, model and OS release from Build, then the app version, and
 * finally regid and mi_ani from the Inicio preferences. All values except tx_ani are stored
 * wrapped in single quotes. The log receives every value except tx_imei and tx_ani. getObj strips
 * the quotes again and passes the serial and IMEI on as an SmsObj.
 */
package com.lordalin.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lordalin.common.LogToFile;
import com.lordalin.mobbi.MainActivity;

public class DatosEquipo {

	public String tx_serial = "";
	public String tx_imei = "";
	public String tx_marca = "";
	public String tx_modelo;
	public String tx_firmware;
	public String tx_versionApp;
	public String tx_regid = "";
	public String tx_ani;

	LogToFile logtofile;

	public DatosEquipo(Context ctx) {

		logtofile = new LogToFile(ctx.getFilesDir().getAbsolutePath(),
				"DatosEquipo");

		TelephonyManager m_telephoneManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		// If a telephony call throws, any field not yet set keeps its empty default and
		// construction continues.
		try {
			if (m_telephoneManager.getDeviceId() != null)
				tx_imei = "'" + m_telephoneManager.getDeviceId() + "'";
			else
				tx_imei = "''";
			tx_serial = "'" + m_telephoneManager.getSimSerialNumber() + "'";
		} catch (Exception e) {
			e.printStackTrace();
		}

		tx_marca = "'" + Build.MANUFACTURER + "'";
		tx_modelo = "'" + Build.MODEL + "'";
		tx_firmware = "'" + Build.VERSION.RELEASE + "'";
		tx_versionApp = "'" + MainActivity.getAppVersionName(ctx) + "'";

		SharedPreferences prefs = ctx.getSharedPreferences("Inicio",
				Context.MODE_PRIVATE);
		tx_regid = "'" + prefs.getString("regid", "") + "'";
		tx_ani = prefs.getString("mi_ani", "");

		logtofile.appendLog("tx_serial", tx_serial);
		logtofile.appendLog("tx_marca", tx_marca);
		logtofile.appendLog("tx_modelo", tx_modelo);
		logtofile.appendLog("tx_firmware", tx_firmware);
		logtofile.appendLog("tx_versionApp", tx_versionApp);
		logtofile.appendLog("tx_regid", tx_regid);

	}

	public SmsObj getObj() {

		// Removes every single quote, so "'123'" becomes "123" and "''" becomes an empty string.
		return new SmsObj(tx_serial.replace("'", ""), tx_imei.replace("'", ""));

	}

}
