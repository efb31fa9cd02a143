/*
 * Builds Apache HttpClient requests and turns their responses into short result strings for the
 * action given at construction. Five kinds of request can be built: form-encoded POSTs, chunked
 * JSON POSTs with progress listeners, byte-array uploads, multipart uploads and plain GETs.
 * crearRequest and crearRequestMultipart store their request in a field read through getRequest;
 * the other builders return it directly, and nothing here sends them. tratarResponse dispatches on
 * status code and action. Download actions stream the body to external storage through
 * downloadFile, photo actions save into app-private storage through bajarImagen, and other actions
 * read the body as UTF-8 and may hand it to ActualizarDB. Results include "ok", "nok",
 * "Unauthorized", "BLOQUEADO", "errorinterno" or the body itself.
 */
package com.lordalin.conexion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lordalin.conexion.utils.OutputStreamProgress;
import com.lordalin.conexion.utils.ProgressEntityWrapper;
import com.lordalin.conexion.utils.StringEntityWithPB;
import com.lordalin.datos.ActualizarDB;
import com.lordalin.mobbiar.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildConection {

	/**
	 * Chooses the branch in tratarResponse and, passed on as contentTitle, the destination folder
	 * in downloadFile.
	 */
	String				action;
	Context				context;
	/**
	 * Written only by crearRequest and crearRequestMultipart; getRequest returns null until one of
	 * them runs.
	 */
	HttpUriRequest		HttpRequest;
	/**
	 * Gates most logging; the byte-count logs in the POST builders and the moveFile success log
	 * are unconditional.
	 */
	boolean				logEnabled	= false;

	public BuildConection(Context context, String accion, boolean log_enabled) {
		action = accion; // Acción del comando a ejecutar.
		logEnabled = log_enabled;
		this.context = context; // Contexto que lo llama.
	}

	public void crear() {
	}

	public HttpUriRequest getRequest() {
		return HttpRequest;
	}

	/**
	 * Lombok's SneakyThrows lets the checked encoding exception from UrlEncodedFormEntity escape
	 * without a throws clause.
	 */
	@SneakyThrows
	public void crearRequest(HashMap<String, String> parametros, String url) {
		HttpRequest = null;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(parametros.size());

		// These two fixed fields always come first. A caller key with the same name is appended as
		// a second pair rather than replacing them.
		nameValuePairs.add(new BasicNameValuePair("submit", "Submit"));
		nameValuePairs.add(new BasicNameValuePair("__VIEWSTATE", ""));

		// recorrer los parámetros
		for (Map.Entry<String, String> entry : parametros.entrySet()) {
			String key = entry.getKey();
			String val = entry.getValue();
			nameValuePairs.add(new BasicNameValuePair(key, val));
		}

		HttpPost http = new HttpPost(url);
		// Parameters are encoded as UTF-8 below, matching the charset declared in this header.
		http.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

		HttpRequest = http;
		((HttpPost) HttpRequest).setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		// The log prints every pair with its value.
		if (logEnabled)
			Log.i("BuildConection", "nameValuePairs: " + nameValuePairs);
	}

	/**
	 * StringEntityWithPB reports written bytes to wListener. Chunked transfer means no
	 * Content-Length is sent.
	 */
	@SneakyThrows
	public HttpPost crearPostRequest(String url, String content_string, OutputStreamProgress.WriteListener wListener) {
		HttpPost http = new HttpPost(url);

		Log.i("BuildConection",
				"Cantidad de bytes a enviar: " + String.valueOf(content_string.getBytes().length));

		StringEntityWithPB stringEntity = new StringEntityWithPB(content_string);

		stringEntity.setListener(wListener);
		stringEntity.setChunked(true);
		stringEntity.setContentType("application/json");

		http.setEntity(stringEntity);

		return http;
	}

	public HttpGet crearGetFileRequest(String url) {
		return new HttpGet(url);
	}

	@SneakyThrows
	public HttpPost crearStringPostRequest(String url, String content_string,
			ProgressEntityWrapper.ProgressListener pListener) {
		HttpPost http = new HttpPost(url);

		// The count uses the platform default charset on the untrimmed string, so it can differ
		// from the bytes actually sent.
		Log.i("BuildConection",
				"Cantidad de bytes a enviar: " + String.valueOf(content_string.getBytes().length));

		// El trim lo agregue para borrar los /n al final de la cadena.
		StringEntity stringEntity = new StringEntity(content_string.trim(), HTTP.UTF_8);
		stringEntity.setContentEncoding("UTF-8");

		// Chunked transfer, so the server receives no Content-Length.
		stringEntity.setChunked(true);
		stringEntity.setContentType("application/json");

		// The wrapper forwards write progress of the JSON body to pListener.
		ProgressEntityWrapper peWrapper = new ProgressEntityWrapper(stringEntity, pListener);

		http.setEntity(peWrapper);

		return http;
	}

	/**
	 * The whole file is read into memory by getFileBytes before being wrapped, so heap use grows
	 * with file size.
	 */
	public HttpPost crearByteArrayPostRequest(String url, File file, ProgressEntityWrapper.ProgressListener pListener) {
		Log.i("BuildConection", "Size file: " + String.valueOf(file.length()));

		HttpPost http = new HttpPost(url);

		ByteArrayEntity byteEntity = new ByteArrayEntity(getFileBytes(file));

		byteEntity.setContentType("application/octet-stream");

		ProgressEntityWrapper peWrapper = new ProgressEntityWrapper(byteEntity, pListener);

		http.setEntity(peWrapper);

		return http;
	}

	/**
	 * Expects the keys path, param, stored and url in parametros. A missing path makes new File
	 * throw NullPointerException.
	 */
	public void crearRequestMultipart(HashMap<String, String> parametros) {

		String pathtofile = parametros.get("path");

		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		File f = new File(pathtofile);

		FileBody f_body;
		f_body = new FileBody(f);

		entity.addPart("file", f_body);

		entity.addTextBody("param", parametros.get("param"));
		entity.addTextBody("stored", parametros.get("stored"));
		entity.addTextBody("__VIEWSTATE", "");

		// The submit field is named "Subir" here, unlike "submit" in crearRequest.
		entity.addTextBody("Subir", "Submit");

		HttpEntity HttpEntity = entity.build();

		String url = parametros.get("url");
		HttpPost http = new HttpPost(url);

		HttpRequest = http;
		((HttpPost) HttpRequest).setEntity(HttpEntity);
	}

	/**
	 * Reads the file in 4096-byte chunks. A failure to open or read propagates unchecked through
	 * SneakyThrows, and the return is never reached.
	 */
	@SneakyThrows
	public static byte[] getFileBytes(File file) {
		ByteArrayOutputStream ous = null;
		InputStream ios = null;
		try {
			byte[] buffer = new byte[4096];
			ous = new ByteArrayOutputStream();
			ios = new FileInputStream(file);
			int read = 0;
			while ((read = ios.read(buffer)) != -1)
				ous.write(buffer, 0, read);
		}
		finally {
			try {
				if (ous != null)
					ous.close();
			}
			catch (IOException e) {
			}

			try {
				if (ios != null)
					ios.close();
			}
			catch (IOException e) {
			}
		}
		// Still valid after the finally block, because closing a ByteArrayOutputStream has no
		// effect on its contents.
		return ous.toByteArray();
	}

	/**
	 * parametros is positional. bajarFoto and DATOSRED need index 0, and bajarFotoReporte needs
	 * the id at 0 and the destination path at 1; missing entries throw
	 * ArrayIndexOutOfBoundsException.
	 */
	@SneakyThrows
	public String tratarResponse(HttpResponse respuesta, String... parametros) {
		String result = "";
		if (respuesta != null) {
			StatusLine estado = respuesta.getStatusLine();

			if (logEnabled)
				Log.i("BuildConection", estado.getReasonPhrase() + "\n" + respuesta);

			if (estado.getStatusCode() == HttpStatus.SC_OK) {

				// The download actions stream the body straight to a file, and downloadFile picks
				// the folder from the same action string.
				if (action.contentEquals("actualizar")) { // Descargar archivo de actualización (apk file)

					downloadFile(respuesta, action);
					result = "ok";

				} else if (action.contentEquals("bajarDocumento")) { // Bajar cualquier documento

					downloadFile(respuesta, action);
					result = "ok";

				} else if (action.contentEquals("CRED_DOWNLOAD")) { // Bajar el resguardo de la credencial

					downloadFile(respuesta, action);
					result = "ok";

				} else if (action.contentEquals("bajarFoto")) {

					String idFoto = parametros[0];
					boolean actualizar = bajarImagen(respuesta, idFoto, null);

					// bajarImagen is true only when a previous local copy existed and differs. The
					// id is then sent to ActualizarDB as [{"idsap": id}].
					if (actualizar) { // Si se actualizó la foto
						JSONArray jsonfotos = new JSONArray();
						JSONObject jfoto = new JSONObject();
						jfoto.put("idsap", idFoto);
						jsonfotos.put(jfoto);

						ActualizarDB adb = new ActualizarDB(jsonfotos, context);
						adb.actualiza(action);
					}

					result = "ok";

				} else if (action.contentEquals("bajarFotoReporte")) {

					String idFoto = parametros[0];
					String pathtoCopy = parametros[1];

					boolean actualizar = bajarImagen(respuesta, idFoto, pathtoCopy);

					// This action reports success whatever bajarImagen returned.
					result = "MobbiWS_foto_ok";

				} else if (action.contentEquals("bajarLibreria")) { // Bajar librería

					downloadFile(respuesta, action);
					result = "ok";

				} else if (action.contentEquals("cajas_cerca")) { // Cajas cercanas

					// The body is drained and logged but discarded, and the caller only sees "ok".
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					respuesta.getEntity().writeTo(ostream);
					ostream.close();

					String strEntity = new String(ostream.toByteArray(), HTTP.UTF_8);
					if (logEnabled)
						Log.i("BuildConection", strEntity);

					result = "ok";

				} else if (action.contentEquals("ont_cerca")) { // ONT cercanas

					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					respuesta.getEntity().writeTo(ostream);
					ostream.close();

					String strEntity = new String(ostream.toByteArray(), HTTP.UTF_8);
					if (logEnabled)
						Log.i("BuildConection", strEntity);

					result = "ok";

				} else if (action.contentEquals("cto_certifica")) { // Certifica la CTO leida.

					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					respuesta.getEntity().writeTo(ostream);
					ostream.close();

					String strEntity = new String(ostream.toByteArray(), HTTP.UTF_8);
					if (logEnabled)
						Log.i("BuildConection", strEntity);

					// Unlike its neighbours, this action hands the raw body back to the caller.
					result = strEntity;
				} else if (action.contentEquals("CRED_INFO")) {

					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					respuesta.getEntity().writeTo(ostream);
					ostream.close();

					String strEntity = new String(ostream.toByteArray(), HTTP.UTF_8);
					if (logEnabled)
						Log.i("BuildConection", strEntity);

					result = "ok";

				} else if (action.contentEquals("SUPERVISIONES")) {

					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					respuesta.getEntity().writeTo(ostream);
					ostream.close();

					String strEntity = new String(ostream.toByteArray(), HTTP.UTF_8);
					if (logEnabled)
						Log.i("BuildConection", strEntity);

					result = "ok";

				} else {

					// Any action not matched above returns the raw body unless one of the
					// sub-actions below replaces it. ONT_ADD, stock_historial and ONT_VER always
					// return "ok".
					ByteArrayOutputStream ostream = new ByteArrayOutputStream();
					respuesta.getEntity().writeTo(ostream);
					ostream.close();

					String strEntity = new String(ostream.toByteArray(), HTTP.UTF_8);
					if (logEnabled)
						Log.i("BuildConection", strEntity);

					result = strEntity;

					if (action.contentEquals("prueba_pdla")) {

						// A body that is not a JSON object throws JSONException, which escapes
						// unchecked through SneakyThrows.
						JSONObject json = new JSONObject(result);
						ActualizarDB av = new ActualizarDB(null, context);
						result = av.actualizarPDLA(json, result);

					} else if (action.contentEquals("STOCK")) {

						JSONObject json = new JSONObject(result);
						ActualizarDB av = new ActualizarDB(null, context);
						result = av.actualizarStock(json);

					} else if (action.contentEquals("PRUEBA_ONT")) {

						JSONObject json = new JSONObject(result);
						ActualizarDB av = new ActualizarDB(null, context);
						result = av.actualizarOntPrueba(json, result);

					} else if (action.contentEquals("ASSIA_OPTIMIZA_DO")) {

						ActualizarDB av = new ActualizarDB(null, context);
						result = av.actualizarAssiaOptimizaDo(result);

					} else if (action.contentEquals("ASSIA_OPTIMIZA_CHECK")) {

						ActualizarDB av = new ActualizarDB(null, context);
						result = av.actualizarAssiaOptimizaCheck(result);

					} else if (action.equals("DATOSRED")) {

						ActualizarDB av = new ActualizarDB(context);
						result = av.actualizarDatosRed(result, parametros[0]);

					} else if (action.contentEquals("ONT_ADD")
							|| action.contentEquals("stock_historial")
							|| action.contentEquals("ONT_VER")) {

						ActualizarDB av = new ActualizarDB(null, context);
						av.actualiza(action);

						result = "ok";
					}
				}

			} else if (estado.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {

				// For a 401 the body is parsed as JSON. For example,
				// {"result":"401","codigo":"ACCOUNT_LOCKED_OUT"} yields "BLOQUEADO", while
				// SUCCESS, any other code, or unparseable JSON leaves "Unauthorized".
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				respuesta.getEntity().writeTo(ostream);
				ostream.close();

				String strJson = new String(ostream.toByteArray(), HTTP.UTF_8);
				if (logEnabled)
					Log.i("BuildConection", strJson);

				result = "Unauthorized";

				try {
					JSONObject json = new JSONObject(strJson);
					String resultado = json.getString("result");
					String detalle = "";
					String codigo = "";

					if (json.has("detalle"))
						detalle = json.getString("detalle");

					if (json.has("codigo"))
						codigo = json.getString("codigo");

					if (resultado.contentEquals("SUCCESS")) {

						// If "items" is absent the JSONException is caught below, and in every
						// case the result stays "Unauthorized".
						JSONArray jarray = new JSONArray(json.getString("items"));

					} else if (resultado.contains("401")) {

						// Cuenta deshabilitada o bloqueada
						if (codigo.contentEquals("ACCOUNT_DISABLED")
								|| codigo.contentEquals("ACCOUNT_LOCKED_OUT")) {
							result = "BLOQUEADO";
						}
					}
					else{
						result = "Unauthorized";
					}

				}
				catch (JSONException e) {

					result = "Unauthorized";

				}
			} else if (estado.getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {

				// A 500 is reduced to "errorinterno" after the body is drained and logged.
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				respuesta.getEntity().writeTo(ostream);
				ostream.close();

				String strEntity = new String(ostream.toByteArray(), HTTP.UTF_8);
				if (logEnabled)
					Log.i("BuildConection", strEntity);

				result = "errorinterno";

			} else {
				if (logEnabled)
					Log.e("BuildConection", estado.toString());
				if (logEnabled)
					Log.e("BuildConection", estado.getReasonPhrase());

				// Every other status becomes "nok". The body is still drained so that the error
				// text reaches the log.
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				respuesta.getEntity().writeTo(ostream);
				ostream.close();

				String strEntity = new String(ostream.toByteArray(), HTTP.UTF_8);
				if (logEnabled)
					Log.e("BuildConection", strEntity);

				result = "nok";
			}

		} else {
			if (logEnabled)
				Log.e("BuildConection", "RESPUESTA NULL");

			// A null response is reported the same way as an unexpected status.
			result = "nok";
		}

		return result;
	}

	/**
	 * Writes the response body to a file in external storage, with the folder chosen by the action
	 * name. Each action that tratarResponse passes in is matched below, so the default /Mobbi/
	 * folder and the empty path are always replaced.
	 */
	@SneakyThrows
	private void downloadFile(HttpResponse respuesta, String contentTitle) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		Date fecha = new Date();

		String FilePathStorage = "";
		String path = "";

		File file = Environment.getExternalStorageDirectory();
		file = new File(file.getAbsolutePath() + "/Mobbi/");

		if (contentTitle.contentEquals("actualizar")) {
			SharedPreferences PreferenciasInicio = context.getSharedPreferences("Inicio",
					Context.MODE_PRIVATE);
			file = Environment.getExternalStorageDirectory();
			file = new File(file.getAbsolutePath() + "/Mobbi/Actualizacion/");
			// The file name embeds the tx_version preference from "Inicio"; when that preference
			// is empty the name becomes mobi_.apk.
			FilePathStorage = file.getAbsolutePath() + "/mobi_"
					+ PreferenciasInicio.getString("tx_version", "") + ".apk";
			path = FilePathStorage;

			BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		} else if (contentTitle.contentEquals("bajarDocumento")) {
			file = Environment.getExternalStorageDirectory();
			file = new File(file.getAbsolutePath() + "/Mobbi/Documentos/");
			// The name comes from the nombre_documento preference, and an existing file of that
			// name is overwritten.
			FilePathStorage = file.getAbsolutePath() + "/" + context.getSharedPreferences("Documentos",
					Context.MODE_PRIVATE).getString("nombre_documento", "");
			path = FilePathStorage;
		} else if (contentTitle.contentEquals("bajarLibreria")) {
			file = Environment.getExternalStorageDirectory();
			file = new File(file.getAbsolutePath() + "/Mobbi/librerias/");
			FilePathStorage = file.getAbsolutePath() + "/androidgsm.apk";
			path = FilePathStorage;
			BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_dialog_map);
		} else if (contentTitle.contentEquals("CRED_DOWNLOAD")) {
			file = Environment.getExternalStorageDirectory();
			file = new File(file.getAbsolutePath() + "/Mobbi/temp/");
			FilePathStorage = file.getAbsolutePath() + "/backup.db";
			path = FilePathStorage;
			BitmapFactory
			.decodeResource(context.getResources(), R.drawable.ic_credencial);
		}

		// mkdirs creates any missing parent folders along with the target.
		if (!file.exists()) {
			file.mkdirs();
		}

		int bytesEscritos;
		// getContentLength returns -1 when the length is unknown; the value is only logged.
		long downloadSize = respuesta.getEntity().getContentLength();

		if (logEnabled)
			Log.i("BuildConection", "downloadSize: " + String.valueOf(downloadSize));

		in = new BufferedInputStream(respuesta.getEntity().getContent());
		try {

		if (logEnabled)
			Log.i("BuildConection", "pathTofile: " + path);

		out = new BufferedOutputStream(new FileOutputStream(new File(path)));

		bytesEscritos = 0;
		int bytesBloque = 0;
		int downloadSizeK = (int) (downloadSize / 1024L);

		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
				intent, PendingIntent.FLAG_ONE_SHOT);

		EstadoConexion conexion = new EstadoConexion(context);
		long tiempo = Calendar.getInstance().get(Calendar.MILLISECOND);
		long ultimoTiempo = 0L;
		// Cantidad de bytes entre cada toma de tiempo, según el tipo de conexión
		int tamBloque = conexion.isWifi() ? 10240 : 5120;

		int c;
		// Copies one byte at a time through the buffered streams until the stream ends.
		while ((c = in.read()) != -1) {

			out.write(c);
			bytesEscritos++;

			if (++bytesBloque > tamBloque) {
				tiempo = Calendar.getInstance().get(Calendar.MILLISECOND);
				bytesBloque = 0;
			}

			if (tiempo - ultimoTiempo > 500L) {
				ultimoTiempo = tiempo;
			}
		}

		} finally {
			// The nested finally closes out even when closing in throws.
			try {
				in.close();
			} finally {
				if (out != null)
					out.close();
			}
		}
	}

	/**
	 * 
	 * @param respuesta
	 * @return Devuelve TRUE si hubo actualización de la foto
	 */
	@SneakyThrows
	public boolean bajarImagen(HttpResponse respuesta, String nombre_foto, String path_tocopy) {

		BufferedInputStream in = null;
		Date fecha = new Date();
		boolean actualizableFoto = false;

		// ".jpg" is appended only when the name lacks it anywhere, so "x" becomes "x.jpg" while
		// "x.jpg.bak" stays unchanged.
		if (!nombre_foto.contains(".jpg")) {
			nombre_foto = nombre_foto + ".jpg";
		}

		String FilePathStorage = context.getFilesDir().getAbsolutePath() + "/" + nombre_foto;

		File f = new File(FilePathStorage);
		fecha.setTime(f.lastModified()); // fecha de última modificación
		// Decodes the old photo before it is overwritten. bm1 is null when no file exists yet or
		// it cannot be decoded.
		Bitmap bm1 = BitmapFactory.decodeFile(FilePathStorage);

		long downloadSize = respuesta.getEntity().getContentLength();

		String pathtoFile = FilePathStorage;

		if (logEnabled)
			Log.i("BuildConection", "downloadSize: " + String.valueOf(downloadSize));

		in = new BufferedInputStream(respuesta.getEntity().getContent());
		try {

		if (logEnabled)
			Log.i("BuildConection", "grabando archivo: " + nombre_foto);

		// openFileOutput writes into getFilesDir(), the same path as FilePathStorage, replacing
		// the previous photo.
		try (FileOutputStream out = context.openFileOutput(nombre_foto, Context.MODE_PRIVATE)) {

			int c;
			while ((c = in.read()) != -1) {
				out.write(c);
			}

			out.close();
		}

		} finally {
			in.close();
		}

		if (respuesta.getEntity() != null) {
			respuesta.getEntity().consumeContent();
		}

		// bm2 is decoded from the new file before any move, so the comparison below still sees the
		// downloaded image.
		Bitmap bm2 = BitmapFactory.decodeFile(FilePathStorage);

		// Mueve la foto descargada al destino.
		if (path_tocopy != null) {
			// The move deletes the private copy, so after a report download the photo no longer
			// exists in getFilesDir().
			if (moveFile(pathtoFile, path_tocopy)) {
				Log.i("BuildConection", "Se guardó el archivo en :" + path_tocopy);
			}
		}

		// The first download of a photo always yields false because bm1 is null. If bm2 fails to
		// decode, sameAs(null) is false and the result is true.
		if (!(bm1 == null)) {
			if (!bm1.sameAs(bm2)) {
				actualizableFoto = true;
				if (logEnabled)
					Log.i("BuildConection", "Foto actualizable: " + nombre_foto);
			}
		}

		return actualizableFoto;
	}

	/**
	 * Streams the response body into pathtofile. It returns true, or throws unchecked on an I/O
	 * failure.
	 */
	@SneakyThrows
	public boolean getFile(HttpResponse respuesta, String pathtofile) {
		File file = new File(pathtofile);

		respuesta.addHeader("Content-Disposition", "attachment;filename=\"" + file.getName() + "\"");
		respuesta.addHeader("Content-Transfer-Encoding", "binary");

		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		in = new BufferedInputStream(respuesta.getEntity().getContent());
		try {

		out = new BufferedOutputStream(new FileOutputStream(new File(pathtofile)));

		int c;
		while ((c = in.read()) != -1) {
			out.write(c);
		}
		} finally {
			try {
				in.close();
			} finally {
				if (out != null)
					out.close();
			}
		}

		return true;
	}

	/**
	 * Copies the file in 1 KB chunks and then deletes the source. termino becomes true once the
	 * copy and closes succeed, regardless of what delete returns.
	 */
	private boolean moveFile(String inputPath, String outputPath) {

		InputStream in = null;
		OutputStream out = null;
		boolean termino = false;
		try {

			File inputFile = new File(inputPath);
			File outputFile = new File(outputPath);

			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			// Setting the streams to null after closing keeps the finally block from closing them
			// a second time.
			in.close();
			in = null;

			out.close();
			out = null;

			// delete the original file
			inputFile.delete();

			termino = true;

		}
		catch (IOException e) {
			// I/O errors are swallowed here, and the caller only sees false.
			e.printStackTrace();
		}
		finally {
			try {
				if (in != null)
					in.close();
			}
			catch (IOException e) {
			}

			try {
				if (out != null)
					out.close();
			}
			catch (IOException e) {
			}
		}

		return termino;
	}
}
