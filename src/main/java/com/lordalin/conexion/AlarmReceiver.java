/*
 * Turns appointment alarm broadcasts into notifications and handles the dismissal that those
 * notifications request. onReceive reads the appointment extras, then branches on the intent
 * action. The cancel action removes the notification whose id equals the appointment id. Any other
 * action builds one through showAlarmNotification, whose "Cancelar" button broadcasts the cancel
 * action back to this receiver with the same id. The appointment id serves as the notification id
 * and as the request code of both PendingIntents, which ties the cancel round trip to the right
 * notification.
 */
package com.lordalin.conexion;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lordalin.mobbi.ActuacionesActivity;
import com.lordalin.mobbiar.R;

import java.util.Calendar;

// Receptor de las alarmas de las citas del usuario.
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Alarm action string; onReceive never compares against it, so every action other than
	 * CANCELAR shows a notification.
	 */
	public static final String		ACCION				= "com.lordalin.stmat.ALARMA";
	/**
	 * Action placed on the intent behind the notification's "Cancelar" button; onReceive treats it
	 * as a request to dismiss.
	 */
	private static final String		CANCELAR			= "com.lordalin.stmat.CANCELAR_ALARMA";
	/**
	 * Int extra with the appointment id, reused as notification id and PendingIntent request code.
	 */
	public static final String		ID_CITA				= "id_cita";
	public static final String		HORA				= "tx_hora";
	public static final String		ACTUACION			= "cd_actuacion";
	public static final String		ELEMENTO			= "cd_elemento";
	public static final String		TS_INICIO			= "ts_inicio";

	public static final int			idNotifica			= 110;
	/**
	 * Field rather than local, but recreated on every showAlarmNotification call, so nothing
	 * carries over between alarms.
	 */
	NotificationCompat.Builder		notificationBuilder;
	private String					logTag				= "AlarmReceiver";

	@SuppressLint("InlinedApi") @Override
	public void onReceive(Context context, Intent intent) {
		String c_actuacion = "";
		String txhora = "";
		String c_elemento = "";
		int id_cita = 0;

		Log.i(logTag, "Recibido: " + intent.toUri(0));

		// Without extras, id_cita stays 0 and the strings stay empty. With extras, a missing
		// string key yields null and a missing int yields 0.
		if (intent.getExtras() != null) {
			c_actuacion = intent.getExtras().getString(ACTUACION);
			txhora = intent.getExtras().getString(HORA);
			c_elemento = intent.getExtras().getString(ELEMENTO);
			id_cita = intent.getExtras().getInt(ID_CITA);
		}

		// The cancel intent carries only ID_CITA, so the other extras read above are null here but
		// go unused on this path.
		if (CANCELAR.equals(intent.getAction())) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(id_cita);
			return;
		}

		showAlarmNotification(context, c_actuacion, txhora, c_elemento, id_cita);
	}

	@SuppressLint("NewApi") private void showAlarmNotification(final Context context,
			String cdActuacion, String contentText, String c_elemento, int id_cita) {

		notificationBuilder = new NotificationCompat.Builder(context);

		Log.i(logTag, "Alarma de cita de: " + cdActuacion + " ID: " + id_cita);

		// Tapping the notification opens ActuacionesActivity with the action code, the appointment
		// id and fl_cita set to true.
		Intent intent = new Intent(context, ActuacionesActivity.class);
		intent.putExtra(ACTUACION, cdActuacion);
		intent.putExtra("fl_cita", true);
		intent.putExtra(ID_CITA, id_cita);

		// A request code per appointment keeps the PendingIntents of different appointments apart.
		// FLAG_UPDATE_CURRENT refreshes the extras when the same id is reused.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id_cita, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Intent cancelIntent = new Intent(context, AlarmReceiver.class);
		cancelIntent.setAction(CANCELAR);
		cancelIntent.putExtra(ID_CITA, id_cita);
		PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, id_cita, cancelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Auto-cancel is off, so tapping the body leaves the notification visible. Only the
		// "Cancelar" action or another cancel broadcast removes it. The body text is the hour
		// string.
		notificationBuilder.setContentTitle("Cita " + c_elemento).setContentText(contentText)
				.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(false).setSmallIcon(R.drawable.ic_cita)
				.setWhen(Calendar.getInstance().getTimeInMillis()).setContentIntent(pendingIntent)
				.addAction(R.drawable.ic_action_cancel, "Cancelar", cancelPendingIntent);

		Notification notification = notificationBuilder.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Reusing an id replaces the earlier notification of that appointment instead of stacking
		// a second one.
		notificationManager.notify(id_cita, notification);
	}
}
