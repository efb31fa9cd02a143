package com.lordalin.conexion;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import com.lordalin.common.LogToFile;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.mobbiar.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasaWap extends AsyncTask<String, String, String> {

	private String fileName;

	private final String CAJAS_CERCA = "cajas_cerca";
	private final String ONT_CERCA = "ont_cerca";
	private final String SUPERVISIONES = "SUPERVISIONES";
	private final String CTO_CERTIFICA = "cto_certifica";
	private final String SERVERDATE = "SERVERDATE";
	private final String BLOQUEADO = "BLOQUEADO";
	private final String CRED_INFO = "CRED_INFO";
	private final String CRED_DOWNLOAD = "CRED_DOWNLOAD";
	private final String GEOCODIFICAR = "geocodificar_dinamico";

	private static final String OK = "ok";
	private static final String E_INTERNO = "errorinterno";
	private static final String NOK = "nok";
	private static final String Un = "Unauthorized";

	private LogToFile logFile;
	private static final String TAG = "TasaWap";
	private String authStatus;

	private boolean debug = false; // mostrar logs
	private Context context;

	// variable que indica si se ha cancelado la peticion.
	private boolean cancelled = false;

	String descripcion;

	private String[] data; // array para llamadas a tareas intermedias de actualizacion de la interfaz, recibe parametros.

	PowerManager.WakeLock wakeLock;

	SharedPreferences pruebaPrefs;
	SharedPreferences.Editor prefsEditor;
	SharedPreferences prefs;

	String baseUrl;

	NotificationCompat.Builder mBuilder;

	class PeticionHttp {

		HttpUriRequest conn;
		String codigo;

		private String processResponse(HttpResponse response, String... params) throws Exception {

			String resultado = NOK;

			// analizar respuesta entrante de servidor
			JSONObject respuesta = null;
			JSONArray datos = null;
			String resultadostring = "";
			String descrip = "";
			String coderror = "";
			String jsonText;

			if (response != null) {

				StatusLine statusResponse = response.getStatusLine();

				if (debug)
					Log.i(TAG, statusResponse.getReasonPhrase() + "\n" + response);
				logFile.appendLog(statusResponse.getReasonPhrase() + "\n" + response);

				if (statusResponse.getStatusCode() == 200) {

					if (codigo.contentEquals("actualizar")) {

						downloadFile(response, codigo);
						resultado = OK;

					} else if (codigo.contentEquals("bajarDocumento")) {

						downloadFile(response, codigo);
						resultado = OK;

					} else if (codigo.contentEquals(CRED_DOWNLOAD)) {

						downloadFile(response, codigo);
						resultado = OK;

					} else if (codigo.contentEquals("bajarFoto")) {

						if (downloadPhoto(response, params[0])) {

							JSONArray fotos = new JSONArray();
							JSONObject foto = new JSONObject();
							foto.put("idsap", params[0]);
							fotos.put(foto);

							new ActualizarDB(fotos, context).actualiza(codigo);
						}

						resultado = OK;

					} else if (codigo.contentEquals("bajarLibreria")) {

						downloadFile(response, codigo);
						resultado = OK;

					} else if (codigo.contentEquals(CAJAS_CERCA)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						prefsEditor.putString("cajas_cerca", jsonText);
						prefsEditor.apply();
						publishProgress("cajas_cerca", jsonText);

						resultado = OK;

					} else if (codigo.contentEquals(ONT_CERCA)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						prefsEditor.putString("set_fibra_cerca", jsonText);
						prefsEditor.apply();
						publishProgress(ONT_CERCA, jsonText);

						resultado = OK;

					} else if (codigo.contentEquals(CTO_CERTIFICA)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						publishProgress("cto_certifica", jsonText);

						resultado = jsonText;

					} else if (codigo.contentEquals(CRED_INFO)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						publishProgress(CRED_INFO, jsonText);

						resultado = OK;

					} else if (codigo.contentEquals(SUPERVISIONES)) {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						publishProgress(SUPERVISIONES, jsonText);

						resultado = OK;

					} else {

						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();

						jsonText = new String(outstream.toByteArray(), "UTF-8");

						if (debug)
							Log.i(TAG, jsonText);
						logFile.appendLog(jsonText);

						if (codigo.contentEquals("prueba_pdla")) {
							respuesta = new JSONObject(jsonText);
							resultado = new ActualizarDB(null, context).actualizarPDLA(respuesta, jsonText);

						} else if (codigo.contentEquals("STOCK")) {
							respuesta = new JSONObject(jsonText);
							resultado = new ActualizarDB(null, context).actualizarStock(respuesta);

						} else if (codigo.contentEquals("PRUEBA_ONT")) {
							respuesta = new JSONObject(jsonText);
							resultado = new ActualizarDB(null, context).actualizarOntPrueba(respuesta, jsonText);

						} else if (codigo.contentEquals("ASSIA_OPTIMIZA_DO")) {
							resultado = new ActualizarDB(null, context).actualizarAssiaOptimizaDo(jsonText);

						} else if (codigo.contentEquals("ASSIA_OPTIMIZA_CHECK")) {
							resultado = new ActualizarDB(null, context).actualizarAssiaOptimizaCheck(jsonText);

						} else if (codigo.contentEquals("DATOSRED")) {
							resultado = new ActualizarDB(context).actualizarDatosRed(jsonText, params[0]);

						} else if (codigo.contentEquals("ONT_ADD")) {

							publishProgress(jsonText);
							new ActualizarDB(datos, context).actualiza(codigo);
							resultado = OK;

						} else if (codigo.contentEquals("stock_historial")) {

							publishProgress(jsonText);
							new ActualizarDB(datos, context).actualiza(codigo);
							resultado = OK;

						} else if (codigo.contentEquals("ONT_VER")) {

							publishProgress(jsonText);
							new ActualizarDB(datos, context).actualiza(codigo);
							resultado = OK;

						} else {

							respuesta = new JSONObject(jsonText);

							resultadostring = respuesta.getString("result");

							if (respuesta.has("detalle"))
								descrip = respuesta.getString("detalle");

							if (respuesta.has("codigo"))
								coderror = respuesta.getString("codigo");

							if (resultadostring.contentEquals("SUCCESS"))

								datos = new JSONArray(respuesta.getString("items"));
							else if (resultadostring.contains("401")) {

								if (respuesta.has("ts_server") && fechaDesfasada(respuesta.getString("ts_server")))
									return SERVERDATE;

								if (coderror.contentEquals("ACCOUNT_DISABLED") || coderror.contentEquals("ACCOUNT_LOCKED_OUT"))
									return resultado = BLOQUEADO;
								else
									return Un;
							}

							new ActualizarDB(datos, context).actualiza(codigo);

							if (codigo.contentEquals("cajas_dobles")) { // actualizar progreso

								if (debug)
									Log.i(TAG, data[1] + " " + data[2] + " " + data[3]);
								publishProgress(data);

							} else if (codigo.contentEquals("actuaciones")) {

								publishProgress("actuaciones");

							} else if (codigo.contentEquals("mensajes")) {

								publishProgress("mensajes");

							} else if (codigo.contentEquals("documentos")) {

								publishProgress("documentos");

							} else if (codigo.contentEquals("historial")) {

								publishProgress(jsonText);

							} else if (codigo.contentEquals("HORAS_EXTRAS")) {

								publishProgress(jsonText);

							} else if (codigo.contentEquals("GET_NOTAS")) {

								publishProgress(jsonText);

							} else if (codigo.contentEquals("lineas_caja")) {

								publishProgress(jsonText);

							} else if (codigo.contentEquals("quiz")) {

								publishProgress("quiz");

							} else if (codigo.contentEquals(GEOCODIFICAR)) {

								publishProgress(GEOCODIFICAR, respuesta.getString("items"), params[0], params[1]);

							}

							resultado = OK;

						}

					}

				} else if (statusResponse.getStatusCode() == 401) {

					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					outstream.close();

					jsonText = new String(outstream.toByteArray(), "UTF-8");

					if (debug)
						Log.i(TAG, jsonText);
					logFile.appendLog(jsonText);

					try {

						resultado = Un;

						respuesta = new JSONObject(jsonText);

						resultadostring = respuesta.getString("result");

						if (respuesta.has("detalle"))
							descrip = respuesta.getString("detalle");

						if (respuesta.has("codigo"))
							coderror = respuesta.getString("codigo");

						if (resultadostring.contentEquals("SUCCESS"))
							datos = new JSONArray(respuesta.getString("items"));
						else if (resultadostring.contains("401")) {

							if (coderror.contentEquals("ACCOUNT_DISABLED") || coderror.contentEquals("ACCOUNT_LOCKED_OUT"))
								return BLOQUEADO;
							else
								return Un;

						}

					} catch (JSONException e) {

						if (debug)
							Log.e(TAG, jsonText + "\n" + e.getMessage());

						resultado = Un;
					}

				} else if (statusResponse.getStatusCode() == 500) {

					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					outstream.close();

					jsonText = new String(outstream.toByteArray(), "UTF-8");

					if (debug)
						Log.i(TAG, jsonText);
					logFile.appendLog(jsonText);

					resultado = E_INTERNO;

				} else {

					if (debug)
						Log.e(TAG, statusResponse.toString());
					logFile.appendLog(statusResponse.toString());

					if (debug)
						Log.e(TAG, statusResponse.getReasonPhrase());

					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					outstream.close();

					jsonText = new String(outstream.toByteArray(), "UTF-8");
					if (debug)
						Log.e(TAG, jsonText);
					logFile.appendLog(jsonText);

					resultado = NOK;
				}

			} else {

				if (debug)
					Log.e(TAG, "RESPUESTA NULL");
				logFile.appendLog("RESPUESTA NULL");

				resultado = NOK;
			}

			return resultado;
		}

		private void downloadFile(HttpResponse response, String codigo) throws Exception {

			// downloading apk file file code
			String pathTofile = "";

			wakeLock.acquire();

			Date current = new Date();

			int MAX_INICIAL;

			Intent notificationIntent;
			String descr = "";
			int nota = 0;
			String titulo ="";
			Bitmap icon = null;

			File path = Environment.getExternalStorageDirectory();

			File f = new File(path.getAbsolutePath() + "/Mobbi/");

			if (codigo.contentEquals("actualizar")) {

				SharedPreferences p = context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
				f = new File(path.getAbsolutePath() + "/Mobbi/Actualizacion/");
				pathTofile = f.getAbsolutePath() + "/mobi_" + p.getString("tx_version", "") + ".apk";
				nota = 101;
				titulo = "Actualizando mobbi";
				descr = "Descargando actualización";
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

			} else if (codigo.contentEquals("bajarDocumento")) {

				f = new File(path.getAbsolutePath() + "/Mobbi/Documentos/");

				pathTofile = f.getAbsolutePath() + "/" + fileName;

				if (!new File(pathTofile).getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator))
					throw new IOException("Nombre de documento no válido: " + fileName);

				nota = 103;
				titulo ="Descargando documento";
				descr = fileName;
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_documents);

			} else if (codigo.contentEquals("bajarLibreria")) {

				f = new File(path.getAbsolutePath() + "/Mobbi/librerias/");

				pathTofile = f.getAbsolutePath() + "/androidgsm.apk";
				nota = 107;
				titulo ="Actualizando";
				descr = "Descargando libreria";
				icon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_dialog_map);

			} else if (codigo.contentEquals(CRED_DOWNLOAD)) {

				f = new File(path.getAbsolutePath() + "/Mobbi/temp/");
				pathTofile = f.getAbsolutePath() + "/backup.db";

				nota = 107;
				titulo ="Credenciales";
				descr = "Descargando";
				icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_credencial);
			}

			if (!f.exists())
				f.mkdirs();

			/** Obtenemos el tamaño del archivo a descargar */
			long downloadSize = response.getEntity().getContentLength();

			if (debug)
				Log.i(TAG, "downloadSize: " + downloadSize);
			logFile.appendLog( "downloadSize: " + downloadSize);

			/** Creamos el buffer para la lectura */
			BufferedInputStream buf = new BufferedInputStream(response.getEntity().getContent());

			if (debug)
				Log.i(TAG, "pathTofile: " + pathTofile);
			logFile.appendLog( "pathTofile: " + pathTofile);

			BufferedOutputStream baos = new BufferedOutputStream(new FileOutputStream(new File(pathTofile)));

			MAX_INICIAL = (int) (downloadSize / 1024);

			// Muestra la notificacion de progreso
			notificationIntent = new Intent();

			PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

			mostrarProgreso(nota, titulo, descr, icon, MAX_INICIAL, 0, intent);

			// ////////////////////////ESCRITURA/////////////////////////////////////////////
			long tiempo = System.currentTimeMillis();
			long tiempo_anotado = 0;

			// LECTURA DEL BUFFER
			int byteread = 0;
			int bytesread = 0;
			int cont = 0;

			int umbral;

			final EstadoConexion conn = new EstadoConexion(context);

			if (conn.isWifi())
				umbral = 10240;
			else
				umbral = 5120;

			while (((byteread = buf.read()) != -1)) {

				baos.write(byteread);
				bytesread++;
				cont++;

				if (cont > umbral) {

					cont = 0;

					tiempo = System.currentTimeMillis();
					publishProgress(codigo, String.valueOf(MAX_INICIAL), String.valueOf(bytesread / 1024), String.valueOf(nota));
				}

				// SOLO COMPRUEBA LA CANCELACION CADA MEDIO SEGUNDO
				if (tiempo - tiempo_anotado > 500) {


					if (!prefs.getBoolean("refresh", true)) {
						cancelar(); // cancela la tarea si se ha desactivado el refresco
						break;
					}

					tiempo_anotado = tiempo;
				}

			}

			buf.close();
			baos.close();

		}

		private boolean downloadPhoto(HttpResponse response, String photoName) throws Exception {

			String pathTofile = "";
			boolean retorno = true;

			File myFilesDir;
			String myfile_name = photoName + ".jpg";

			myFilesDir = context.getFilesDir();

			pathTofile = myFilesDir.getAbsolutePath() + "/" + myfile_name;

			File f = new File(pathTofile);

			Date current = new Date();
			current.setTime(f.lastModified());

			/** Objeto que maneja los flujos */
			BufferedInputStream buf = null;

			Bitmap actual;

			actual = BitmapFactory.decodeFile(pathTofile);

			/** Obtenemos el tamaño del archivo a descargar */
			long downloadSize = response.getEntity().getContentLength();

			if (debug)
				Log.i(TAG, "downloadSize: " + downloadSize);
			logFile.appendLog( "downloadSize: " + downloadSize);

			/** Creamos el buffer para la lectura */
			buf = new BufferedInputStream(response.getEntity().getContent());

			if (debug)
				Log.i(TAG, "grabando archivo: " + myfile_name);

			// Abrimos el canal de escritura
			try (FileOutputStream fos = context.openFileOutput(myfile_name, Context.MODE_PRIVATE)) {
				int byteread = 0;
				while (((byteread = buf.read()) != -1)) {
					fos.write(byteread);
				}
			}

			buf.close();

			Bitmap nueva = BitmapFactory.decodeFile(pathTofile);

			if (actual != null && !actual.sameAs(nueva)) {

				if (debug)
					Log.i(TAG, "Foto actualizable: " + myfile_name);
			} else
				retorno = false;

			return retorno;
		}

	}

	public interface OnUpdateTransaction {

		public void start(String... params);

		public void update(String... values);

		public void finish(String... params);

	}

}
