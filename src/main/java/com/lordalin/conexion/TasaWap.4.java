package com.lordalin.conexion;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.lordalin.common.EncriptaArchivos;
import com.lordalin.common.LogToFile;
import com.lordalin.common.MD5;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbi.ActuacionesActivity;
import com.lordalin.mobbi.CajasDoblesActivity;
import com.lordalin.mobbi.CasosListFragment;
import com.lordalin.mobbi.CecListFragment;
import com.lordalin.mobbi.ContactoListFragment;
import com.lordalin.mobbi.CredencialesListFragment;
import com.lordalin.mobbi.CtoInfoFragment;
import com.lordalin.mobbi.CtoMapaFragment;
import com.lordalin.mobbi.CtoTabActivity;
import com.lordalin.mobbi.DocumentoDetailFragment;
import com.lordalin.mobbi.DocumentosActivity;
import com.lordalin.mobbi.FotosListActivity;
import com.lordalin.mobbi.HistorialActivity;
import com.lordalin.mobbi.HorasExtrasActivity;
import com.lordalin.mobbi.IncentivoActivity;
import com.lordalin.mobbi.IndicadoresActivity;
import com.lordalin.mobbi.LineasCajaActivity;
import com.lordalin.mobbi.MainActivity;
import com.lordalin.mobbi.MapasActivity;
import com.lordalin.mobbi.MapasElementosActivity;
import com.lordalin.mobbi.NotasActivity;
import com.lordalin.mobbi.OntActivity;
import com.lordalin.mobbi.ProduccionActivity;
import com.lordalin.mobbi.PruebasActivity;
import com.lordalin.mobbi.RelevamientoActivity;
import com.lordalin.mobbi.StockListFragment;
import com.lordalin.mobbi.TarjetaActivity;
import com.lordalin.mobbi.ToaActivity;
import com.lordalin.mobbiar.R;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TasaWap extends AsyncTask<String, String, String> {

	public static MiHttpClient httpclient;
	private Context context;

	// Variables de ejecución
	private OnUpdateTransaction listener;
	private String[] data;
	private String[] actions;
	String descripcion;
	private boolean debug = false;

	private LogToFile logFile;
	PowerManager.WakeLock wakeLock;
	SharedPreferences prefs;
	SharedPreferences pruebaPrefs;
	SharedPreferences.Editor prefsEditor;
	String baseUrl;
	private String fileName;
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	DaoSqliteSt dao;

	@Override
	protected void onPostExecute(String result) {
		// Interactua con cliente determinado desde que se llama a TasaWap
		if (listener != null) {
			listener.finish(result);
		}

		// Resetting refresh flags
		MainActivity.setRefresh(false);
		IncentivoActivity.setRefresh(false);
		RelevamientoActivity.setRefresh(false);
		ProduccionActivity.setRefresh(false);
		TarjetaActivity.setRefresh(false);
		PruebasActivity.setRefresh(false);
		CajasDoblesActivity.setRefresh(false);
		MapasElementosActivity.setRefresh(false);
		CtoMapaFragment.setRefresh(false);
		HistorialActivity.setRefresh(false);
		NotasActivity.setRefresh(false);
		LineasCajaActivity.setRefresh(false);
		ContactoListFragment.setRefresh(false);
		CasosListFragment.setRefresh(false);
		CecListFragment.setRefresh(false);
		ToaActivity.setRefresh(false, "");
		CredencialesListFragment.setRefresh(false, actions[0]);
		StockListFragment.setRefresh(false, actions[0]);
		OntActivity.setRefresh(false, actions[0]);

		if (debug) {
			Log.i("TasaWap", result);
		}

		if (prefs.getInt("tx_dias_restantes", 1000) < 11) {
			Toast.makeText(context, "Tiene que renovar su contraseña",
					Toast.LENGTH_LONG).show();
			Toast.makeText(context,
					"Su último cambio fue: "
							+ prefs.getString("tx_ultimo_cambio", ""),
					Toast.LENGTH_LONG).show();
			Toast.makeText(context,
					"Quedan " + prefs.getInt("tx_dias_restantes", 0)
							+ " días restantes", Toast.LENGTH_LONG).show();
		}

		// Reseteando variable refresh
		prefsEditor.putBoolean("refresh", false);
		prefsEditor.apply();

		if (this.wakeLock.isHeld()) {
			this.wakeLock.release();
		}

		if (debug) {
			Log.i("TasaWap", "onPostExecute Resultado: " + result
					+ " Estado Refresh " + prefs.getBoolean("refresh", false)
					+ " lenght parametros: " + actions.length);
		}
		logFile.appendLog("onPostExecute Resultado: " + result);

		if (result.contentEquals("Unauthorized")) {
			mostrarErrorAutenticacion();
		} else if (result.contentEquals("SERVERDATE")) {
			if (context instanceof Activity) {
				mostrarDialogoFechaHora();
			}
		} else if (result
				.contains("No se puede llegar al destino, verifique la conexión y vuelva a intentarlo")) {
			Toast.makeText(
					context,
					"No se puede llegar al destino, verifique la conexión y vuelva a intentarlo",
					Toast.LENGTH_LONG).show();
			if (actions.length == 1) {
				if (actions[0].contentEquals("HORAS_EXTRAS")) {
					HorasExtrasActivity.actualizarLista((Activity) context,
							"error");
				} else if (actions[0].contentEquals("ONT_ADD")) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				} else if (actions[0].contentEquals("ONT_VER")) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				}
			}

		} else if (result.contains("BLOQUEADO")) {
			Toast.makeText(
					context,
					"Su usuario de red ha sido bloqueado, pongase en contacto con un administrador o ingrese a SGI para desbloquearlo",
					Toast.LENGTH_LONG).show();
		} else if (result.contentEquals("errorinterno")) {
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(400);
			MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.pdla);
			mediaPlayer.setWakeMode(context, PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
			mediaPlayer.start();
			Toast.makeText(context,
					"Se produjo un error al procesar la consulta, intente nuevamente",
					Toast.LENGTH_LONG).show();

			if (actions[0].contentEquals("ONT_ADD")) {
				if (context instanceof Activity
						&& !((Activity) context).isFinishing()) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				}
			}

		} else if (result.contains("miError")) {
			if (result.contains("UnknownHostException")) {
			}
			if (actions[0].contentEquals("ONT_ADD")) {
				if (context instanceof Activity
						&& !((Activity) context).isFinishing()) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				}
			}

			Toast.makeText(
					context,
					"Ocurrió un error "
							+ result.replace("miError", "")
							+ "\n Vuelva a intentarlo",
					Toast.LENGTH_LONG).show();

			if (actions.length == 1) {
				if (actions[0].contentEquals("actualizar")) {
					SharedPreferences prefs = context.getSharedPreferences(
							"actualizar", 0);
					SharedPreferences prefsActualizar = context
							.getSharedPreferences("Inicio", 0);
					SharedPreferences.Editor editorUp = prefs.edit();
					SharedPreferences.Editor editorIn = prefsActualizar.edit();
					editorIn.putInt("actualizado", 1);
					editorUp.putBoolean("actualizar", false);
					editorUp.apply();
					editorIn.apply();
					notificationManager.cancel(101);
				} else if (actions[0].contentEquals("CTO_FOTO_PENDIENTES")) {
					CtoTabActivity.actualizarLista(context, -1, 0, "");
				} else if (actions[0].contentEquals("geocodificar")) {
					if (MapasActivity.checkPlayServices(context)) {
						EstadoConexion net = new EstadoConexion(context);
						WifiManager wm = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						if (net.isGaudiOnline() && !wm.isWifiEnabled()) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_APN_SETTINGS);
							context.startActivity(intent);
							Toast.makeText(context,
									"Cambie de APN o conecte a WiFi",
									Toast.LENGTH_LONG).show();
						} else {
							abrirMapa(dao.getActuacionesByFecha(data[0]),
									Integer.parseInt(data[1]), data[2]);
						}
					}

				} else if (actions[0].contentEquals("bajarDocumento")) {
					SharedPreferences prefs = context.getSharedPreferences(
							"Documentos", 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("finish", true);
					editor.commit();
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					notificationManager.cancel(103);
				} else if (actions[0].contentEquals("HORAS_EXTRAS")) {
					HorasExtrasActivity.actualizarLista((Activity) context,
							"error");
				} else if (actions[0].contentEquals("ONT_ADD")) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				} else if (actions[0].contentEquals("ONT_VER")) {
					OntActivity.actualizar((Activity) context, actions[0],
							"error");
				} else if (actions[0].contentEquals("CRED_DOWNLOAD")) {
					Toast.makeText(context, result, Toast.LENGTH_LONG).show();
					notificationManager.cancel(107);
				} else if (actions[0].contentEquals("bajarLibreria")) {
					notificationManager.cancel(107);
				} else if (actions[0].contentEquals("InfoPic")) {
					mostrarErrorEnvio(result);
					FotosListActivity.actualizarLista(context);
				} else if (actions[0].contentEquals("CRED_UPLOAD")) {
					Toast.makeText(context,
							"Ocurrió un error al subir el backup, intente nuevamente",
							Toast.LENGTH_SHORT).show();
				} else if (actions[0].contentEquals("prueba_pdla")) {
					pruebaPrefs.edit().remove("TS_PDLA").apply();
					Toast.makeText(context,
							"Ocurrió un error, intente nuevamente",
							Toast.LENGTH_SHORT).show();
					Uri notification = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					if (notification != null) {
						try {
							if (debug) {
								Log.i("TasaWap", notification.toString());
							}
							MediaPlayer mp = MediaPlayer.create(context,
									notification);
							mp.setScreenOnWhilePlaying(true);
							mp.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);
				} else if (actions[0].contentEquals("STOCK")) {
					Toast.makeText(context,
							"Ocurrió un error, intente nuevamente",
							Toast.LENGTH_SHORT).show();
					StockListFragment.actualizarLista(context, 10);
				} else if (actions[0].contentEquals("prueba_adsl")
						|| actions[0].contentEquals("PRUEBA_ONT")
						|| actions[0].contains("ASSIA_OPTIMIZA")) {

					Toast.makeText(context,
							"Ocurrió un error, intente nuevamente",
							Toast.LENGTH_SHORT).show();
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);

				} else if (actions[0].contentEquals("cto_certifica")) {
					CtoInfoFragment.finRefresh();
				} else if (actions[0].contentEquals("stock_historial")) {
					Toast.makeText(context,
							"Ocurrió un error, intente nuevamente",
							Toast.LENGTH_SHORT).show();
				} else if (actions[0].contains("ASSIA_OPTIMIZA")) {
					pruebaPrefs.edit().remove("TS_ASSIA").apply();
				}

			}

		} else if (result.contentEquals("nok")) {
			if (actions[0].contentEquals("cto_certifica")) {
				CtoInfoFragment.finRefresh();
			} else if (actions[0].contentEquals("ONT_ADD")) {
				OntActivity.actualizar((Activity) context, actions[0], "error");
			}

			Toast.makeText(context, "Ocurrió un error, intente nuevamente",
					Toast.LENGTH_SHORT).show();
		} else { // SETEO
			if (actions.length == 2) {
				if (actions[0].contentEquals("inicio")) {
					Intent i = new Intent(context, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}
			}
			if (actions.length == 1) {
				if (debug) {
					Log.i("TasaWap", "Parámetro 0: " + actions[0]);
				}
				if (actions[0].contentEquals("inicio")) {
					Intent i = new Intent(context, MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				} else if (actions[0].contentEquals("actuaciones")) {
					Intent intent = new Intent(context, ActuacionesActivity.class);

					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, intent, 0);

					if (data.length > 0) {
						GcmIntentService.sendNotification(data[0],
								"Actuaciones disponibles", "", pendingIntent,
								R.drawable.ic_actuaciones, 105, true, context);
					}
				} else if (actions[0].contentEquals("InfoPic")) {
					FotosListActivity.actualizarLista(context);
				} else if (actions[0].contentEquals("CRED_UPLOAD")) {
					Toast.makeText(context, "Se subió el backup",
							Toast.LENGTH_SHORT).show();
					prefs.edit().putBoolean("fl_upload_credenciales", false)
							.apply();
					CredencialesListFragment.actualizarLista(context);
				} else if (actions[0].contentEquals("geocodificar")) {
					if (MapasActivity.checkPlayServices(context)) {
						EstadoConexion net = new EstadoConexion(context);
						WifiManager wm = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
						if (net.isGaudiOnline() && !wm.isWifiEnabled()) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_APN_SETTINGS);
							context.startActivity(intent);
							Toast.makeText(context,
									"Cambie de APN o conecte a WiFi",
									Toast.LENGTH_LONG).show();
						} else {
							abrirMapa(dao.getActuacionesByFecha(data[0]),
									Integer.parseInt(data[1]), data[2]);
						}
					}
				} else if (actions[0].contentEquals("geocodificar_dinamico")) {
					EstadoConexion net = new EstadoConexion(context);
					WifiManager wm = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);

					if (net.isGaudiOnline() && !wm.isWifiEnabled()) {
					} else {
						MapasActivity.updateLatLng(context);
					}
				} else if (actions[0].contentEquals("renovar")) {
					SharedPreferences prefs = context.getSharedPreferences(
							"Login", 0);
					if (prefs.getBoolean("renovarOk", false)) {
						Toast.makeText(context, "Renovación exitosa!",
								Toast.LENGTH_LONG).show();
						httpclient = null;
					} else {
						Toast.makeText(
								context,
								"Hubo un error al procesar el cambio, intente nuevamente más tarde",
								Toast.LENGTH_LONG).show();
					}
					Intent intent = new Intent(context, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else if (actions[0].contentEquals("Produccion")) {
					if (debug) {
						Log.i("TasaWap", "Lanzando Produccion");
					}
					Intent intent = new Intent(context,
							ProduccionActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else if (actions[0].contentEquals("Indicadores")) {
					if (debug) {
						Log.i("TasaWap", "PosExecutre INDICADORES");
					}
					IndicadoresActivity.actualizarLista(context);
				} else if (actions[0].contentEquals("tarjeta_abonado")
						|| actions[0].contentEquals("tarjeta_abonado_multiple")) {
					if (context instanceof TarjetaActivity) {
						if (!((Activity) context).isFinishing()
								&& (Build.VERSION.SDK_INT < 18
										|| !((Activity) context).isDestroyed())) {
							if (actions[0].contentEquals("tarjeta_abonado")) {
								TarjetaActivity.actualizarLista(context, data[0]
										+ data[1] + data[2]);
							} else {
								TarjetaActivity.actualizarLista(context, "");
							}
						}
					} else {
						Intent intent = new Intent(context,
								TarjetaActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("origen", "TasaWap");
						if (actions[0].contentEquals("tarjeta_abonado")) {
							intent.putExtra("ani", data[0] + data[1] + data[2]);
						}
						context.startActivity(intent);
					}

				} else if (actions[0].contentEquals("bajarDocumento")) {
					SharedPreferences prefs = context.getSharedPreferences(
							"Documentos", 0);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("finish", true);
					editor.apply();

					if (debug) {
						Log.i("TasaWap",
								"onPostEjecture Descarga Documento Completada");
					}
					logFile.appendLog("onPostEjecture Descarga Documento Completada");
					notificationBuilder
							.setContentText("Descarga Completada")
							.setProgress(0, 0, false)
							.setDefaults(
									Notification.DEFAULT_VIBRATE
											| Notification.DEFAULT_SOUND
											| Notification.DEFAULT_LIGHTS);
					notificationManager.notify(103,
							notificationBuilder.build());
					notificationManager.cancel(103);
					// Obteniendo id del documento
					long idDocumento = prefs.getLong("id_documento", 1000);
					if (debug) {
						Log.i("TasaWap", "Id del doc a actualizar "
								+ idDocumento);
					}
					logFile.appendLog("Id del doc a actualizar " + idDocumento);
					// Cambiando valor de doc local para que muestre no mas el
					// bajar.

					if (idDocumento > 0
							&& dao.uDocLocal("1", String.valueOf(idDocumento))) {
						if (debug) {
							Log.i("TasaWap", "BAJARDOC Se guardo le registro de "
									+ idDocumento + "Id: " + fileName);
						}
						logFile.appendLog("BAJARDOC Se guardo le registro de "
								+ idDocumento + "Id: " + fileName);
					}

					File rootfile = Environment.getExternalStorageDirectory();
					File doc = new File(rootfile.getAbsolutePath()
							+ "/Mobbi/Documentos/");
					if (!doc.exists()) {
						doc.mkdirs();
					}

					String routeFile = doc.getAbsolutePath() + "/" + fileName;
					String mimeType = DocumentosActivity.getMime(fileName);

					SimpleDateFormat formatoDelTexto = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm");
					String fecha = formatoDelTexto.format(new Date());

					if (mimeType != null) {
						// Actualizando registro local
						dao.uDocLeido(fecha, String.valueOf(idDocumento));
						// Actualizando fragment
						DocumentoDetailFragment.actualizarLista(context);
						// Abriendo archivo
						File file = new File(routeFile);
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), mimeType);
						if (intent.resolveActivity(context.getPackageManager()) != null) {
							context.startActivity(intent);
						} else {
							Toast.makeText(context, R.string.no_app,
									Toast.LENGTH_LONG).show();
						}
					}

				} else if (actions[0].contentEquals("actualizar")) {
					SharedPreferences prefs = context.getSharedPreferences(
							"actualizar", 0);
					SharedPreferences prefsActualizar = context
							.getSharedPreferences("Inicio", 0);
					SharedPreferences.Editor editorUp = prefs.edit();
					SharedPreferences.Editor editorIn = prefsActualizar.edit();
					editorIn.putInt("actualizado", 1);
					editorIn.putInt("fl_bloqueado", 0);
					editorUp.putBoolean("actualizar", false);
					editorUp.commit();
					editorIn.commit();
					if (debug) {
						Log.i("TasaWap",
								"onPostEjecture Descarga Actualizacion Completada");
					}

					logFile.appendLog("onPostEjecute Descarga Actualizacion Completada");
					notificationBuilder
							.setContentText("Descarga Completada")
							.setProgress(0, 0, false)
							.setDefaults(
									Notification.DEFAULT_VIBRATE
											| Notification.DEFAULT_SOUND
											| Notification.DEFAULT_LIGHTS);
					notificationManager.notify(101,
							notificationBuilder.build());
					notificationManager.cancel(101);

					File rootfile = Environment.getExternalStorageDirectory();
					File doc = new File(rootfile.getAbsolutePath()
							+ "/Mobbi/Actualizacion/");
					if (!doc.exists()) {
						doc.mkdirs();
					}
					String routeFile = doc.getAbsolutePath() + "/mobi_"
							+ prefsActualizar.getString("tx_version", "")
							+ ".apk";

					String mimeType = DocumentosActivity.getMime("mobi.apk");

					File file = new File(routeFile);
					if (debug) {
						Log.i("TasaWap", prefsActualizar.getString("tx_md5", ""));
					}
					if (MD5.checkMD5(prefsActualizar.getString("tx_md5", ""),
							file)) {
						if (mimeType != null) {
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.fromFile(file), mimeType);

							context.startActivity(intent);
						}
					} else {
						file.delete();
						Toast.makeText(
								context,
								"Hubo un error al descargar el archivo, intente nuevamente",
								Toast.LENGTH_LONG).show();
					}

					if (!prefsActualizar.getBoolean("fl_quiet", false)) {
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(400);
						MediaPlayer mediaPlayer = MediaPlayer.create(context,
								R.raw.download);
						mediaPlayer.setWakeMode(context,
								PowerManager.SCREEN_BRIGHT_WAKE_LOCK);
						mediaPlayer.start();
						editorIn.putBoolean("fl_quiet", false);
						editorIn.apply();
					}

					try {
						this.wakeLock.release();
					} catch (Throwable th) {
						// ignoring this exception, probably wakeLock was
						// already released
					}

				} else if (actions[0].contentEquals("CRED_DOWNLOAD")) {
					if (debug) {
						Log.i("TasaWap",
								"onPostEjecture Descarga CRED_DOWNLOAD");
					}
					logFile.appendLog("onPostEjecute Descarga CRED_DOWNLOAD");
					notificationBuilder
							.setContentText("Descarga Completada")
							.setProgress(0, 0, false)
							.setDefaults(
									Notification.DEFAULT_VIBRATE
											| Notification.DEFAULT_SOUND
											| Notification.DEFAULT_LIGHTS);
					notificationManager.notify(107,
							notificationBuilder.build());
					notificationManager.cancel(107);

					File rootfile = Environment.getExternalStorageDirectory();
					File doc = new File(rootfile.getAbsolutePath()
							+ "/Mobbi/temp/");
					if (!doc.exists()) {
						doc.mkdirs();
					}
					String routeFile = doc.getAbsolutePath() + "/backup.db";

					File file = new File(routeFile);
					if (debug) {
						Log.i("TasaWap", prefs.getString("credenciales_md5", ""));
					}
					if (MD5.checkMD5(
							prefs.getString("credenciales_md5",
									"d7ea46dd80bb8dcae5732fa1e5067fef"), file)) {
						String key = prefs.getString("cd_nro_doc",
								"abracadabra")
								+ "<ENCRYPTION_KEY_SUFFIX>";
						EncriptaArchivos encripta = new EncriptaArchivos(
								routeFile, key, context);
						if (encripta
								.decriptar("//data//" + context.getPackageName()
										+ "//databases//credentials.db")) {
							prefs.edit().putBoolean("fl_upload_credenciales",
									false).apply();
						} else {
							Toast.makeText(
									context,
									"Hubo un error al desencriptar el archivo, vuelva a subir un backup para solucionar el problema",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(
								context,
								"Hubo un error al descargar el archivo, intente nuevamente",
								Toast.LENGTH_LONG).show();
					}
					file.delete();
					CredencialesListFragment.actualizarLista(context);

				} else if (actions[0].contentEquals("bajarLibreria")) {
					if (debug) {
						Log.i("TasaWap",
								"onPostEjecture Descarga Libreria Completada");
					}

					logFile.appendLog("onPostEjecute Descarga Libreria Completada");
					notificationBuilder
							.setContentText("Descarga Completada")
							.setProgress(0, 0, false)
							.setDefaults(
									Notification.DEFAULT_VIBRATE
											| Notification.DEFAULT_SOUND
											| Notification.DEFAULT_LIGHTS);
					notificationManager.notify(107,
							notificationBuilder.build());
					notificationManager.cancel(107);

					File rootfile = Environment.getExternalStorageDirectory();
					File doc = new File(rootfile.getAbsolutePath()
							+ "/Mobbi/librerias/");
					if (!doc.exists()) {
						doc.mkdirs();
					}
					String routeFile = doc.getAbsolutePath()
							+ "/androidgsm.apk";
					String mimeType = DocumentosActivity.getMime("androidgsm.apk");
					if (mimeType != null) {
						File file = new File(routeFile);

						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(file), mimeType);

						context.startActivity(intent);
					}

					try {
						this.wakeLock.release();
					} catch (Throwable th) {
						// ignoring this exception, probably wakeLock was
						// already released
					}

				} else if (actions[0].contentEquals("STOCK")) {
					StockListFragment.actualizarLista(context, 11);
				} else if (actions[0].contentEquals("prueba_pdla")) {
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);
					if (listener != null) {
						listener.finish(actions[0], data[0]);
					} else {
						Bundle bundle = new Bundle();

						// Pasando a la activity de pruebas

						bundle.putString("MI_PDLA", data[0]);

						Intent intent = new Intent(context,
								PruebasActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}

				} else if (actions[0].contentEquals("prueba_adsl")) {
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);
					Intent intent = new Intent("BROADCAST_PRUEBAS");
					intent.putExtra("mi_ani", data[0]);
					intent.putExtra("tipo", actions[0]);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				} else if (actions[0].contentEquals("ASSIA_OPTIMIZA_DO")
						|| actions[0].contentEquals("ASSIA_OPTIMIZA_CHECK")) {
					if (listener != null) {
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(400);
						listener.finish(actions[0], data[0]);
					} else {
						Vibrator vibrator = (Vibrator) context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(400);
						Intent intent = new Intent("BROADCAST_PRUEBAS");
						intent.putExtra("mi_ani", data[0]);
						intent.putExtra("tipo", actions[0]);
						LocalBroadcastManager.getInstance(context)
								.sendBroadcast(intent);
					}

				} else if (actions[0].contentEquals("PRUEBA_ONT")) {
					Vibrator vibrator = (Vibrator) context
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(400);
					Intent intent = new Intent("BROADCAST_PRUEBAS");
					intent.putExtra("mi_ani", data[0]);
					intent.putExtra("tipo", actions[0]);
					LocalBroadcastManager.getInstance(context).sendBroadcast(
							intent);
				} else if (actions[0].contentEquals("cto_certifica")) {
					CtoInfoFragment.finRefresh();
				} else if (actions[0].contentEquals("ont_cerca")) {
					CtoMapaFragment.actualizarLista(context);
				}
			} else {
				if (actions[0].contentEquals("cajas_cerca")) {
					MapasElementosActivity.actualizarLista(context);
				} else if (actions[0].contentEquals("CONTACTOS")) {
					ContactoListFragment.actualizarLista(context);
				} else if (actions[0].contentEquals("ont_cerca")) {
					CtoMapaFragment.actualizarLista(context);
				}

				if (!actions[0].contentEquals("geo")
						&& !actions[0].contentEquals("barrios") && data != null) {

					for (String s : data) {
						if (debug) {
							Log.i("TasaWap", "Extra data: " + s);
						}

						logFile.appendLog("Extra data: " + s);
					}

					if (data.length == 1) {
						if (data[0].contentEquals("Incentivo")) {
							Intent i = new Intent(context,
									IncentivoActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_NO_ANIMATION);
							context.startActivity(i);
						}
					}
				}

				// Verificando que el equipo esté en hora
				if (!prefs.getBoolean("fl_ontime", true)
						&& context instanceof Activity) {
					final Dialog dialog = new Dialog(context);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.show_error_fecha);
					EditText text = (EditText) dialog
							.findViewById(R.id.editNota);
					TextView txttitulo = (TextView) dialog
							.findViewById(R.id.txtTitulo);

					text.setText("Verifique que el equipo tenga configurada la hora y fecha correctas");
					txttitulo.setText("Fecha/hora incorrecta");
					Button btnAceptar = (Button) dialog
							.findViewById(R.id.btnFecha);
					btnAceptar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent2 = new Intent();
							intent2.setComponent(new ComponentName(
									"com.android.settings",
									"com.android.settings.DateTimeSettingsSetupWizard"));
							context.startActivity(intent2);
							prefsEditor.putBoolean("fl_ontime", true)
									.apply();
							dialog.dismiss();
						}
					});
					dialog.show();
				}

				if (actions.length > 2) {
					Date date = new Date();
					prefsEditor.putLong("last_milis", date.getTime()).apply();
				}

				if (context instanceof Activity) {

				}
			}
		}

		if (actions[0].contentEquals("InfoPic")
				|| actions[0].contentEquals("SubirFoto")) {
			if (Thread.currentThread().getName().contentEquals("main")) {
				FotosListActivity.setRefresh(false);
			}

			SharedPreferences preferencesIncidencia;
			preferencesIncidencia = context.getSharedPreferences("incidencia",
					0);
			SharedPreferences.Editor editorIncidencia = preferencesIncidencia
					.edit();
			editorIncidencia.putBoolean("fl_terminado", true);
			editorIncidencia.commit();

		}

		logFile.verificarTamaño();
		dao.close();
	}

}
