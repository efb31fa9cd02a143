/*
 * Talks to two HTTP backends: one under baseUrl (login, photo download, network-element queries,
 * risk posts) and one under sigestBaseUrl (JSON report posts and file download). The constructor
 * reads the credentials and both base URLs once from the "Login" and "Inicio" shared preferences.
 * Each request is built by a fresh BuildConection and executed through the MiHttpClient held in
 * httpClient. Results and progress go out as local broadcasts with action MobbiWS: postSigest,
 * postRiesgo and postSigest2 announce PRE_ENVIO before sending, postFile announces MEDIO_ENVIO as
 * bytes go out, and finish() announces POST_ENVIO. Checked exceptions escape undeclared through
 * @SneakyThrows or sneakyThrow.
 */
package com.lordalin.conexion;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lordalin.common.Criptosharp;
import com.lordalin.common.LogToFile;
import com.lordalin.conexion.utils.OutputStreamProgress;
import com.lordalin.conexion.utils.ProgressEntityWrapper;
import com.lordalin.datos.DaoSqliteSt;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.json.JSONException;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * As a WriteListener it only logs the byte counts passed to registerWrite.
 */
public class MobbiWS implements OutputStreamProgress.WriteListener {
	
	/**
	 * These three phase markers are sent as the broadcast message, not as extra keys, so receivers
	 * can compare the message against them.
	 */
	public static final String 	MEDIO_ENVIO = "MobbiWS_medio_envio";
	public static final String 	PRE_ENVIO = "MobbiWS_pre_envio";
	public static final String 	POST_ENVIO = "MobbiWS_post_envio";
	/**
	 * The BROADCAST_* values below are the intent extra keys filled by sendBroadcast.
	 */
	public static final String 	BROADCAST_STATUS_LINE = "MobbiWS_status";
	public static final String 	BROADCAST_PROGRESS = "MobbiWS_progress";
	public static final String 	BROADCAST_PROGRESS_SECUNDARIO = "MobbiWS_progress_secundario";
	public static final String 	BROADCAST_MAX = "MobbiWS_max";
	public static final String 	BROADCAST_EXTRA = "MobbiWS_extra";
	public static final String 	BROADCAST = "MobbiWS";
	public static final String 	BROADCAST_MESAGGE = "MobbiWS_message";
	public static final String FOTO_OK = "MobbiWS_foto_ok"; 
	public static final String FOTO_NOK = "MobbiWS_foto_nok";	

	public static final String TAG = "MobbiWS";
	/**
	 * Key in the ContentValues returned by postSigest and postRiesgo; it holds the HTTP status, or
	 * -1 when no response arrived.
	 */
	public static final String HTTPSTATUS = "MobbiWS.httpstatus";
	
	private final String baseUrl;
	private final String sigestBaseUrl;
	private Context context;
	private LogToFile logFile;

	private MiHttpClient httpClient;
	private final String usuario;
	private final String contrasena;
	private final String domain;
	private final String userAgent = "Mozilla/5.0  ( compatible ) ";
	
	/**
	 * Counts progress callbacks during postFile and is sent as the secondary progress; each post
	 * method resets it to 0 before sending.
	 */
	private int passCount = 0;
	
	private URL buildAuthUrl(final String aUrl)
	{
	
		final String urlAuth = "https://"+ domain +"%5C"+ urlEncode(usuario) +":"+ urlEncode(contrasena) +"@"+ aUrl.replace("https://", "");

		logDebug("getUrl: " + aUrl);
		URL url = null;
		try 
		{
			url = new URL(urlAuth);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		
		return url;
	}
	
 

	/**
	 * Missing preferences fall back to an empty user and password, domain "CORP", and the built-in
	 * default base URLs.
	 */
	public MobbiWS(Context context) {
		this.context=context;
		httpClient = MiHttpClient.getInstance(context);
		logFile = new LogToFile(context.getFilesDir().getAbsolutePath(),TAG);
		SharedPreferences spLogin = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
		SharedPreferences spInicio = context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		usuario = spLogin.getString("usuario", "");
		contrasena = spLogin.getString("contrasena", "");
		domain = spLogin.getString("domain", "CORP");
		baseUrl = spInicio.getString("tx_dominio", "https://webapp.example:45032/mobbiws/");
		sigestBaseUrl = spInicio.getString("tx_dominio_sigest", "http://devserver.example:33508/DESARROLLO-sigest5WS/");
	}

	/**
	 * Posts user, password, domain and a token derived from the user to views/login.aspx and
	 * returns whatever BuildConection.tratarResponse makes of the reply.
	 */
	@SneakyThrows
	public String login() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user", usuario);
		params.put("pwd", contrasena);
		params.put("domain", domain);
		params.put("token", Criptosharp.setToken(usuario));
		
		BuildConection builderHttpRequest = new BuildConection(context,"login",true);
		builderHttpRequest.crearRequest(params, baseUrl+ "views/login.aspx");
		HttpResponse response = httpClient.execute(builderHttpRequest.getRequest());
		String jString = builderHttpRequest.tratarResponse(response);
		return jString;
	}
	
	/**
	 * Downloads through the sigest service's Bajar endpoint using a GET request, and returns true
	 * only when the status is 200 and processing the response does not throw.
	 */
	@SneakyThrows
	public boolean bajarArchivo(String carpeta, String nArchivo, String key){
		File archivo = new File ( nArchivo);
		BuildConection builderHttpRequest = new BuildConection(context,"bajarFotoReporte",true);
	    // Folder and file name are percent-encoded so that spaces and reserved characters survive
	    // in the query string.
	    String urlFoto = sigestBaseUrl+ "MobbiWs.svc/Bajar?carpeta="+urlEncode(carpeta)+"&archivo="+urlEncode(nArchivo);
	    Log.i(TAG, urlFoto);
	    HttpGet httpget = builderHttpRequest.crearGetFileRequest(urlFoto);
		HttpResponse response = httpClient.execute(httpget);
		Log.i(TAG, "bajarArchivo STATUS: "+response.getStatusLine());
		// For any status other than 200 it returns false without broadcasting.
		if (response.getStatusLine().getStatusCode() == 200){
		try {
			// tratarResponse receives only the last path component of nArchivo, plus the key.
			String result = builderHttpRequest.tratarResponse(response,archivo.getName(),key);
			sendBroadcast(result, archivo.getName(),response.getStatusLine().getStatusCode(),-1,-1,-1);
			logFile.appendLog("bajarFoto --> "+result);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
		}
		else return false;
	}

	/**
	 * Unlike bajarArchivo, this posts form parameters to views/download.aspx and broadcasts and
	 * returns the result regardless of the status code.
	 */
	@SneakyThrows
	public String bajarFoto(String carpeta, String nArchivo, String key){
		logDebug("bajarFoto --> "+carpeta+" || "+nArchivo+" || "+key);
		logFile.appendLog("bajarFoto --> "+carpeta+" || "+nArchivo+" || "+key);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("carpeta", carpeta);
		params.put("archivo", nArchivo);
		params.put("token", Criptosharp.setToken(usuario));	
		BuildConection builderHttpRequest = new BuildConection(context,"bajarFotoReporte",true);
		builderHttpRequest.crearRequest(params, baseUrl+ "views/download.aspx");
		HttpResponse response = httpClient.execute(builderHttpRequest.getRequest());
		String result = builderHttpRequest.tratarResponse(response,nArchivo,key);
		sendBroadcast(result, nArchivo,response.getStatusLine().getStatusCode(),-1,-1,-1);
		logFile.appendLog("bajarFoto --> "+result);
		return result;
	}
	
	/**
	 * Queries sinplex.aspx with api ELEMENTOS for the given id, then broadcasts and returns the
	 * processed reply.
	 */
	public String getElementosRed(String id){
		logDebug("addElementosRed: "+ baseUrl+ "views/sinplex.aspx - "+id);
		logFile.appendLog("getElementosRed: "+id);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api", "ELEMENTOS");
		params.put("parametros", id);
		params.put("token", Criptosharp.setToken(usuario));	
		BuildConection builderHttpRequest = new BuildConection(context,"sinplex", true);
		builderHttpRequest.crearRequest(params, baseUrl+ "views/sinplex.aspx");
		
		HttpResponse response = null;
		String jString = "";
		int statusCode = -1;
		// When execute throws, the result stays "NOK" and the status stays -1, because the finally
		// block only overwrites them when a response exists.
		try {response = httpClient.execute(builderHttpRequest.getRequest()); }
		catch (IOException | IllegalStateException e) {
			jString = "NOK";
			e.printStackTrace();}
		finally {
			if (response != null){
				statusCode =response.getStatusLine().getStatusCode();
				jString = builderHttpRequest.tratarResponse(response);
			}
		}
	
		sendBroadcast(jString, id,statusCode,-1,-1,-1);
		logFile.appendLog("getElementosRed: "+jString);
		return jString;
	}
	
	/**
	 * Same flow as getElementosRed, but sends api AGREGAR; on a transport failure it also yields
	 * "NOK" with status -1.
	 */
	public String addElementosRed(String id){
		logDebug("addElementosRed: "+ baseUrl+ "views/sinplex.aspx - "+id);
		logFile.appendLog("getElementosRed: "+id);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api", "AGREGAR");
		params.put("parametros", id);
		params.put("token", Criptosharp.setToken(usuario));		
		BuildConection builderHttpRequest = new BuildConection(context,"sinplex", true);
		builderHttpRequest.crearRequest(params, baseUrl+ "views/sinplex.aspx");
		
		HttpResponse response = null;
		String jString = "";
		int statusCode = -1;
		try {response = httpClient.execute(builderHttpRequest.getRequest()); }
		catch (IOException | IllegalStateException e) {
			jString = "NOK";
			e.printStackTrace();}
		finally {
			if (response != null){
				statusCode =response.getStatusLine().getStatusCode();
				jString = builderHttpRequest.tratarResponse(response);
			}
		}
	
		sendBroadcast(jString, id,statusCode,-1,-1,-1);
		logFile.appendLog("getElementosRed: "+jString);
		return jString;
	}
	
	/**
	 * LocalBroadcastManager delivers only to receivers registered in this app's process; -1 is
	 * used throughout for unused numeric fields.
	 */
	public void sendBroadcast(String message,String extra, int statusCode, int max,  int progress, int secProgress){
		Intent i = new Intent(BROADCAST);
		i.putExtra(BROADCAST_MESAGGE, message);
		i.putExtra(BROADCAST_STATUS_LINE, statusCode);
		i.putExtra(BROADCAST_EXTRA, extra);
		i.putExtra(BROADCAST_MAX, max);
		i.putExtra(BROADCAST_PROGRESS, progress);
		i.putExtra(BROADCAST_PROGRESS_SECUNDARIO, secProgress);
		LocalBroadcastManager.getInstance(context).sendBroadcast(i);
	}

	/**
	 * Posts json to sigestBaseUrl plus pathUrl and returns the HTTP status together with any
	 * report id, state and message parsed from the reply. When no response arrives the status
	 * stays -1.
	 */
	public ContentValues  postSigest(String json, String pathUrl, int totalRows, int currentRow){
		try {
		
			final String urlPost = sigestBaseUrl + pathUrl;
			DaoSqliteSt dao = new DaoSqliteSt(context);
			
			ContentValues parametros = new ContentValues();
			// Preset so callers always find a status key, even when execute throws.
			parametros.put(HTTPSTATUS,-1);
			dao.openw();
			logDebug("postSigest urlPost: "+ urlPost);
			sendBroadcast(PRE_ENVIO, json, -1, totalRows, currentRow,-1);
			
			
			
			HttpResponse response = null;

			String respuesta = "";

			BuildConection builderHttpRequest = new BuildConection(context,"sinplex", true);
			// The listener below ignores progress, so passCount stays 0 here.
			passCount = 0;
				
			ProgressEntityWrapper.ProgressListener listener = new ProgressEntityWrapper.ProgressListener() {
				@Override
				public void progress(float aPercent)
				{
				}
			};

			// Apache's DefaultHttpRequestRetryHandler(0, false) disables retries. The handler
			// stays set on this client object for any later request made through it.
			httpClient.setHttpRequestRetryHandler( new DefaultHttpRequestRetryHandler(0, false) );
			try {response = httpClient.execute(builderHttpRequest.crearStringPostRequest(urlPost, json, listener)); }
			catch (IOException e) {
				respuesta = "NOK";
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			int statusCode = -1;
			// Only a 200 body is read; for other codes the content stream is closed so the
			// connection is released, and respuesta stays empty.
			if (response != null){
				statusCode = response.getStatusLine().getStatusCode();
				parametros.put(HTTPSTATUS,statusCode);
				if(statusCode == 200){
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					outstream.close();
					respuesta =  new String( outstream.toByteArray(), "UTF-8" );
				}
				else 
					response.getEntity().getContent().close(); 
				
			}
			logDebug("postSigest Respuesta: "+respuesta+" - StatusCode: "+statusCode);
			String tx_respuesta="";
			JSONObject jObj=null;
			// An empty or "NOK" respuesta is not valid JSON, so the catch leaves parametros
			// holding only the status.
			try {
				jObj = new JSONObject(respuesta);
				tx_respuesta = jObj.optString("Id");
				// Report fields are added only when Id is present and non-empty; for example
				// {"Id":"12","Estado":"success","Mensaje":"ok"} yields cd_reporte 12, tx_estado
				// ENVIADO and tx_mensaje ok.
				if (! tx_respuesta.isEmpty()) {
					parametros.put("cd_reporte", jObj.optString("Id"));
					parametros.put("tx_estado", translateEstado(jObj.optString("Estado")));
					parametros.put("tx_mensaje", jObj.optString("Mensaje"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendBroadcast(respuesta, json,statusCode,totalRows,currentRow,-1);

			return parametros;	
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	
	/**
	 * Identical to postSigest except that the URL is built on baseUrl instead of sigestBaseUrl.
	 */
	public ContentValues  postRiesgo(String json, String pathUrl, int totalRows, int currentRow){
		try {
		
			final String urlPost = baseUrl + pathUrl;
			DaoSqliteSt dao = new DaoSqliteSt(context);
			
			ContentValues parametros = new ContentValues();
			parametros.put(HTTPSTATUS,-1);
			dao.openw();
			logDebug("postSigest urlPost: "+ urlPost);
			sendBroadcast(PRE_ENVIO, json, -1, totalRows, currentRow,-1);
			
			
			
			HttpResponse response = null;

			String respuesta = "";

			BuildConection builderHttpRequest = new BuildConection(context,"sinplex", true);
			passCount = 0;
				
			ProgressEntityWrapper.ProgressListener listener = new ProgressEntityWrapper.ProgressListener() {
				@Override
				public void progress(float aPercent)
				{
				}
			};

			httpClient.setHttpRequestRetryHandler( new DefaultHttpRequestRetryHandler(0, false) );
			try {response = httpClient.execute(builderHttpRequest.crearStringPostRequest(urlPost, json, listener)); }
			catch (IOException e) {
				respuesta = "NOK";
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
			}
			int statusCode = -1;
			if (response != null){
				statusCode = response.getStatusLine().getStatusCode();
				parametros.put(HTTPSTATUS,statusCode);
				if(statusCode == 200){
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					response.getEntity().writeTo(outstream);
					outstream.close();
					respuesta =  new String( outstream.toByteArray(), "UTF-8" );
				}
				else 
					response.getEntity().getContent().close(); 
				
			}
			logDebug("postSigest Respuesta: "+respuesta+" - StatusCode: "+statusCode);
			String tx_respuesta="";
			JSONObject jObj=null;
			try {
				jObj = new JSONObject(respuesta);
				tx_respuesta = jObj.optString("Id");
				if (! tx_respuesta.isEmpty()) {
					parametros.put("cd_reporte", jObj.optString("Id"));
					parametros.put("tx_estado", translateEstado(jObj.optString("Estado")));
					parametros.put("tx_mensaje", jObj.optString("Mensaje"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendBroadcast(respuesta, json,statusCode,totalRows,currentRow,-1);

			return parametros;	
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	

	/**
	 * Uploads the file at path file to the Subir endpoint under baseUrl2 and returns the HTTP
	 * status, or -1 if the request threw an IOException.
	 */
	public int postFile(String file, int totalRows, int currentRow, String baseUrl2){
		try {

			File archivo =   new File(file);

			// The carpeta parameter is sent empty; only the encoded file name identifies the
			// upload.
			final String uploadUrl = baseUrl2 + "MobbiWS.svc/Subir?carpeta=&archivo="+urlEncode(archivo.getName());
			logDebug(uploadUrl);
			HttpResponse response = null;
			String respuesta = "";
			BuildConection builderHttpRequest = new BuildConection(context,"sinplex", true); 
			passCount = 0;
			// This first broadcast has secondary progress 0; each listener callback then
			// increments passCount and broadcasts again, so receivers see 0, 1, 2, … as chunks are
			// written.
			sendBroadcast(MEDIO_ENVIO, file, 200, totalRows, currentRow,passCount);
			
				ProgressEntityWrapper.ProgressListener listener = new ProgressEntityWrapper.ProgressListener() {
					@Override
					public void progress(float aPercent)
					{
						passCount++;
						logDebug("progress: " + aPercent + " pasada: " + passCount);
						sendBroadcast(MEDIO_ENVIO, file, 200, totalRows, currentRow,passCount);
					}
				};

				httpClient.setHttpRequestRetryHandler( new DefaultHttpRequestRetryHandler(0, false) );
				int statusCode = -1;
				try {response = httpClient.execute(builderHttpRequest.crearByteArrayPostRequest(uploadUrl, archivo, listener)); }
				catch (IOException e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
					e.printStackTrace();
					respuesta = "NOK";
				}

				// On 200 the body is read as UTF-8; otherwise the reason phrase is kept for the
				// log and the content stream is closed.
				if (response != null){
					StatusLine sl = response.getStatusLine();
					statusCode = sl.getStatusCode();
					if(statusCode == 200){
						ByteArrayOutputStream outstream = new ByteArrayOutputStream();
						response.getEntity().writeTo(outstream);
						outstream.close();
						respuesta =  new String( outstream.toByteArray(), "UTF-8" );
					}
					else 
					{
						respuesta = sl.getReasonPhrase();
						response.getEntity().getContent().close(); 
					}		
					
					}

			logDebug("postFile Respuesta: "+respuesta+" - StatusCode: "+statusCode);

			// The response text is only logged; callers get just the status code.
			return statusCode;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * "success" maps to ENVIADO; every other value, including an empty string, maps to ERROR.
	 */
	private String translateEstado(String estado){
		return estado.contentEquals("success") ? "ENVIADO" : (estado.contentEquals("fail") ? "ERROR":"ERROR");
	}

	/**
	 * Uses HttpURLConnection with the credentials embedded in the URL instead of MiHttpClient, and
	 * returns the response body joined line by line without newline characters.
	 */
	public String postSigest2(String json, String pathUrl, int currentRow, int totalRows) throws IOException{
		OutputStream out = null;
		 BufferedInputStream urlStream;
		 HttpURLConnection con;

		final String urlPost = sigestBaseUrl + pathUrl;
		logDebug("postSigest urlPost: "+ urlPost);
		sendBroadcast(PRE_ENVIO, json, -1, totalRows, currentRow,-1);

		String respuesta = "";

		// Registers the jcifs URL handler and adds jcifs to java.protocol.handler.pkgs; this
		// system property affects the whole process.
		jcifs.Config.registerSmbURLHandler();
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol | jcifs");


		// A null result here makes openConnection throw a NullPointerException.
		URL url = buildAuthUrl(urlPost);

		con = (HttpURLConnection) url.openConnection();
		con.setRequestProperty("User-Agent", userAgent);
		con.setRequestProperty("Accept", "*/*");
		con.setDoOutput(true);  
		con.setDoInput(true);  

		// A chunk length of 0 selects the default chunk size, so the body is streamed without a
		// Content-Length header.
		con.setChunkedStreamingMode(0);   

		con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");  
		try {
		out = con.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		// Calling getResponseCode completes the request. For error statuses getInputStream then
		// throws an IOException, so only successful replies reach the read loop.
		logDebug("statusCode: " + con.getResponseCode());
		urlStream = new  BufferedInputStream( con.getInputStream() );
		

		int statusCode = con.getResponseCode();

		// Leer la respuesta
        BufferedReader in = new BufferedReader(new InputStreamReader(urlStream));
        String inputLine;
        StringBuffer response = new StringBuffer();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();

        respuesta = response.toString();
		

		logDebug("postSigest Respuesta: "+respuesta+" - StatusCode: "+statusCode);

		// Note that the row arguments are passed to sendBroadcast as totalRows then currentRow,
		// matching its max and progress parameters.
		sendBroadcast(respuesta, json,statusCode,totalRows,currentRow,-1);


		return respuesta;
		} finally {
			// Runs on both success and exception, releasing the connection.
			con.disconnect();
		}
	}
	

	
	
	/**
	 * Signals the end of sending with POST_ENVIO and an empty extra; all numeric fields are -1.
	 */
	public void finish(){
		sendBroadcast(POST_ENVIO, "", -1, -1,-1,-1);
		
		
	}

	/**
	 * Only logs the byte count, and only for the debug user.
	 */
	@Override
	public void registerWrite(long bytes) {
		logDebug("registerWrite: "+bytes);
	}
	
	/**
	 * URLEncoder encodes spaces as "+"; the replace turns them into %20, so "a b" becomes "a%20b".
	 * UTF-8 is always supported, so the catch is not expected to run.
	 */
	private static String urlEncode(String valor) {
		try {
			return URLEncoder.encode(valor, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Logcat output appears only when the stored user name contains "devuser"; the file log is
	 * written separately by the callers.
	 */
	private void logDebug(String mensaje) {
		if (usuario.contains("devuser"))
				Log.i(TAG, mensaje);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure makes the cast unchecked, so the original checked exception propagates
		// unchanged. The declared RuntimeException return exists only so callers can write "throw
		// sneakyThrow(e)".
		throw (T) thrown;
	}

}
