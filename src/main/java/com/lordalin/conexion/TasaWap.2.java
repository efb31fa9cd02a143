package com.lordalin.conexion;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.lordalin.common.GeoCodificador;
import com.lordalin.common.LogToFile;
import com.lordalin.datos.DaoSqliteBarrio;
import com.lordalin.datos.DaoSqliteCecs;
import com.lordalin.datos.DaoSqliteSt;
import com.lordalin.mobbiar.R;
import com.lordalin.model.simplex.Armario;
import com.lordalin.model.simplex.Caja;
import com.lordalin.model.simplex.ElementosRed;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a list of server actions in order on a background thread, after a login unless the first
 * action is "renovar". The result is "OK", the failed login result, "Unauthorized", "errorinterno"
 * or a text starting with "miError".
 */
public class TasaWap extends AsyncTask<String, String, String> {

	private LogToFile logFile;
	private Context context;
	private String baseUrl;
	private String userName;
	String authStatus;

    private String deviceId;

	/**
	 * When false, only the file log records progress.
	 */
	private boolean debug=false;

	private String[] actions;
	private String[] data;
	SharedPreferences prefs;

	/**
	 * This field is static, so every task instance sends through the same client.
	 */
	public static MiHttpClient httpclient;
    NotificationCompat.Builder notificationBuilder;
    DaoSqliteSt dao;

	/**
	 * params are per-call data whose meaning depends on the action, such as a report id, a date or
	 * positional request fields.
	 */
	@Override
	protected String doInBackground(String... params) {
		// data keeps its previous value when params is null.
		if (params!=null){
			this.data=params;
		}
		try 
		{
			if(debug) Log.i("TasaWap","Logeando: "+userName);
			logFile.appendLog("Logeando: ", userName);
						
			String resul="";
			String resultado="";

            /*
             * VERIFICAR EL LOGIN
             * Si la primer accion es renovar, nada
             */
            boolean renovar;
            // actions must hold at least one entry. When the first entry is "renovar", no login
            // request is made.
            if (actions[0].contentEquals("renovar")) {
				renovar = true;
			} else {
				renovar=false;
			}

			if (!renovar) {
				PeticionHttp peticionLogin=new PeticionHttp("login");

				// The login request receives the whole actions array as its parameters.
				peticionLogin.addParam(actions);
				HttpResponse response = httpclient.execute(peticionLogin.buildRequest());
				resul = peticionLogin.processResponse(response);
				if(debug) Log.i("TasaWap","resulLogin..."+resul);
				// Any login result other than "ok" is returned as the task result, and no action
				// runs.
				if (!resul.contentEquals("ok")) {
					return resul;
				}
			}

            /****************************************************************************************
             * 	RECORRER ACTIONS
             */
			for (String accion: actions ){
				if(debug) Log.i("TasaWap","Refrescando..."+accion);

				logFile.appendLog("Refrescando...",accion);

				// Si se cancelo, solo se procesa el crash_report
				if(this.isCancelled()&&!accion.contentEquals("crash_report")){
					continue;
				}

                // There is one request object per action. Each row calls addParam and buildRequest
                // on it again.
                PeticionHttp peticion = new PeticionHttp(accion);
                HttpResponse response;


			    if (accion.contentEquals("barrios")){
			    	
			    	// barrios uses its own DaoSqliteBarrio rather than the dao field, and closes
			    	// it after the loop.
			    	DaoSqliteBarrio daoBarrio= new DaoSqliteBarrio(this.context);
			    	daoBarrio.openr();
			    	
			    	Cursor barriosNoSend =daoBarrio.getBarrioNoSend();
			    	
		    		if (barriosNoSend.moveToFirst()) 
					{
			    		do
						{
			    		  // Enviando
							peticion.addParam(	barriosNoSend.getString(barriosNoSend.getColumnIndex("barrio"))	,deviceId,barriosNoSend.getString(barriosNoSend.getColumnIndex("tipo"))	,barriosNoSend.getString(barriosNoSend.getColumnIndex("numero")),barriosNoSend.getString(barriosNoSend.getColumnIndex("localidad")),barriosNoSend.getString(barriosNoSend.getColumnIndex("latitud")),barriosNoSend.getString(barriosNoSend.getColumnIndex("longitud")),String.valueOf(barriosNoSend.getInt(barriosNoSend.getColumnIndex("_id"))));
							response = httpclient.execute(peticion.buildRequest());
				    		resultado = peticion.processResponse(response);
				    			if(debug) Log.i("TasaWap","Resultado tratarResponse de "+accion +" : "+resultado );
								logFile.appendLog("Resultado tratarResponse de ",accion," : ",resultado);
				    			if (resul.contentEquals("Unauthorized")){
				    				return "Unauthorized";
				    				}
			    			 }
			    		  while (barriosNoSend.moveToNext());
					}
		    			
		    		barriosNoSend.close();
			    	daoBarrio.close();

				}else if(accion.contentEquals("envioquiz")) {

                    Cursor cursor = dao.getRespuestasAenviar();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando las respuestas
                            peticion.addParam(

                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("cd_pregunta")),
                                    cursor.getString(cursor.getColumnIndex("cd_respuesta")),
                                    cursor.getString(cursor.getColumnIndex("fc_respuesta")),
                                    cursor.getString(cursor.getColumnIndex("_id"))

                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resul.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


                }else if(accion.contentEquals("envio_registro_docs")) {

                    Cursor cursor = dao.getRegistroDocs();
                    if (cursor.moveToFirst()) {
                        do {

                            // Enviando
                            peticion.addParam(
                                    cursor.getString(cursor.getColumnIndex("tx_nombre")),
                                    cursor.getString(cursor.getColumnIndex("ts_leido"))
                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resul.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                    // Registered document reads are deleted after the loop, whatever each upload
                    // returned. An exception or early return before this line leaves them for a
                    // later run.
                    dao.deleteRegistroDocs();

                }else if(accion.contentEquals("ENVIO_NFC")) {

                    Cursor cursor = dao.getNFC();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando
                            peticion.addParam(
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("cd_cto")),
                                    cursor.getString(cursor.getColumnIndex("tx_cto_calle")),
                                    cursor.getString(cursor.getColumnIndex("nu_cto_numeracion")),
                                    cursor.getString(cursor.getColumnIndex("tx_ani")),
                                    cursor.getString(cursor.getColumnIndex("tx_drop_calle")),
                                    cursor.getString(cursor.getColumnIndex("nu_drop_numeracion")),
                                    cursor.getString(cursor.getColumnIndex("nu_drop")),
                                    cursor.getString(cursor.getColumnIndex("nu_drop_distancia"))
                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resul.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


                }else if(accion.contentEquals("bajarFoto")) {

					// With no params or with "CONTACTOS", one photo per contact is downloaded.
					// "SELFIE" downloads only the user's own photo, and any other first value does
					// nothing.
					if(params.length>0 && !params[0].contentEquals("CONTACTOS")) {

						if(params.length>0 && params[0].contentEquals("SELFIE")) {

							String cd_nro_doc=prefs.getString("cd_nro_doc","");


							// Without a stored document number no selfie request is made.
							if(!cd_nro_doc.isEmpty()) {
								peticion.addParam(cd_nro_doc+".jpg");
								try {
                                    resultado = peticion.processResponse(httpclient.execute(peticion.buildRequest()),new String[]{cd_nro_doc});
									if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
									logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
								} catch (Exception ex) {
									if(debug) Log.e("TasaWap", ex.getMessage());
								}

								if (resul.contentEquals("Unauthorized")) {
									return "Unauthorized";
								};
							}
						}

					}else{
					
						Cursor contactos =dao.getContactos();

						if (contactos.moveToFirst()) {
							do {

								// The remote name is the document number plus ".jpg", so "123"
								// asks for "123.jpg". The bare number is passed on to
								// processResponse.
								peticion.addParam(contactos.getString(contactos.getColumnIndex("cd_nro_doc"))+".jpg");
								try {
									resultado = peticion.processResponse(httpclient.execute(peticion.buildRequest()),new String[]{contactos.getString(contactos.getColumnIndex("cd_nro_doc"))});
									if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
									logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
									
								} catch (Exception ex) {
									if(debug) Log.e("TasaWap", ex.getMessage() );			
								}
								if (resul.contentEquals("Unauthorized")){
								   return "Unauthorized";
								}
							}while (contactos.moveToNext());
						}
						contactos.close();
					}

				}else if(accion.contentEquals("envio_prueba_adsl")) {

                    Cursor cursor = dao.getPruebasAdslAenviar();
                    if (cursor.moveToFirst()) {
                        do {
                            peticion.addParam(
                                    // Enviando
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("tx_ani")),
                                    cursor.getString(cursor.getColumnIndex("tx_fecha_prueba")),
                                    cursor.getString(cursor.getColumnIndex("tx_conectado")),
                                    cursor.getString(cursor.getColumnIndex("tx_tipo_navegacion")),
                                    cursor.getString(cursor.getColumnIndex("tx_ultima_conexion")),
                                    cursor.getString(cursor.getColumnIndex("nu_atenuacion_down")),
                                    cursor.getString(cursor.getColumnIndex("nu_atenuacion_up")),
                                    cursor.getString(cursor.getColumnIndex("nu_distancia")),
                                    cursor.getString(cursor.getColumnIndex("nu_senal_ruido_down")),
                                    cursor.getString(cursor.getColumnIndex("nu_senal_ruido_up")),
                                    cursor.getString(cursor.getColumnIndex("tx_sincronizado")),
                                    cursor.getString(cursor.getColumnIndex("nu_velocidad_contratada")),
                                    cursor.getString(cursor.getColumnIndex("nu_velocidad_max_down")),
                                    cursor.getString(cursor.getColumnIndex("nu_velocidad_max_up")),
                                    cursor.getString(cursor.getColumnIndex("nu_sincronismo_down")),
                                    cursor.getString(cursor.getColumnIndex("nu_sincronismo_up")),
                                    cursor.getString(cursor.getColumnIndex("_id"))

                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resul.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


                }else if(accion.contentEquals("envio_prueba_pdla")) {

                    Cursor cursor = dao.getPruebasPdlaAenviar();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando
                            peticion.addParam(
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("tx_ani")),
                                    cursor.getString(cursor.getColumnIndex("tx_estado")),
                                    cursor.getString(cursor.getColumnIndex("nu_largo_cable")),
                                    cursor.getString(cursor.getColumnIndex("tx_desbalance")),
                                    cursor.getString(cursor.getColumnIndex("nu_diagnostico")),
                                    cursor.getString(cursor.getColumnIndex("tx_terminacion")),
                                    cursor.getString(cursor.getColumnIndex("tx_fecha_prueba")),
                                    cursor.getString(cursor.getColumnIndex("_id"))

                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resul.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


				}else if(accion.contentEquals("cajas_datos")) {
				    // An empty or missing "cajas_cerca" value makes Gson return null, and nothing
				    // is sent.
				    String cajasCercaJson=prefs.getString("cajas_cerca","");
                    Gson gson=new Gson();
                    ElementosRed er=gson.fromJson(cajasCercaJson,ElementosRed.class);

                    if (er!=null) {

                        String central = er.getCdCentral();
                        if (central!=null) {

                            // The action name is published once, before any box is sent, and only
                            // when the JSON has a central.
                            publishProgress(accion);

                            if (er.getCaja() != null) {
                                for (Caja aux : er.getCaja()) {
                                    // Geoposicion must be "lat,lng". Without a comma, latLong[1]
                                    // throws and the task ends with "miError : ...".
                                    String[] latLong = aux.getGeoposicion().split(",");

                                    if (aux.getManzana() != null && aux.getNumeroCaja() != null) {
                                        // Only boxes not yet stored locally for this central are
                                        // sent. Every non-digit in central, block and box number
                                        // becomes 0, so "A12" is sent as "012".
                                        if (!dao.isCaja(central, aux.getManzana(),aux.getNumeroCaja() )) {

                                            // Enviando
                                            peticion.addParam(
                                                    central.replaceAll("\\D","0"),
                                                    aux.getManzana().replaceAll("\\D","0"),
                                                    aux.getNumeroCaja().replaceAll("\\D","0"),
                                                    latLong[0],
                                                    latLong[1],
                                                    aux.getIpid()
                                            );

                                            response = httpclient.execute(peticion.buildRequest());
                                            resultado = peticion.processResponse(response);
                                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                                            if (resul.contentEquals("Unauthorized")) {
                                                return "Unauthorized";
                                            }

                                        }
                                    }
                                }

                            }

                        }
                    }


				}else if(accion.contentEquals("armarios")) {
					String cajasCercaJson=prefs.getString("cajas_cerca","");
					Gson gson=new Gson();
					ElementosRed er=gson.fromJson(cajasCercaJson,ElementosRed.class);

					if (er!=null) {
						String central = er.getCdCentral();

						if (central!=null) {

							publishProgress(accion);

							if (er.getArmario() != null) {

								for (Armario aux : er.getArmario()) {
									String[] latLong = aux.getGeoposicion().split(",");

									// Enviando
                                    if (aux.getNombre()!=null ) {
                                        String naux = aux.getNombre();
                                        // Only cabinets not stored locally are sent, with the same
                                        // non-digit to 0 rule on central and name.
                                        if (!dao.isArmario(central, naux )) {
                                            peticion.addParam(
                                                    central.replaceAll("\\D", "0"),
                                                    aux.getNombre().replaceAll("\\D", "0"),
                                                    latLong[0],
                                                    latLong[1],
                                                    aux.getIpid()
                                            );

                                            response = httpclient.execute(peticion.buildRequest());
                                            resultado = peticion.processResponse(response);
                                            if (debug)
                                                Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                                            if (resul.contentEquals("Unauthorized")) {
                                                return "Unauthorized";
                                            }

                                        }
                                    }

								}

							}
						}
					}


			    }else if(accion.contentEquals("envio_notas")) {
                    // Envio de notas
                    logFile.appendLog("TasaWap","envio_notas");
                    // cd_actuacion and cd_ani are optional columns. When the cursor lacks one,
                    // getColumnIndex returns -1 and an empty string is sent in its place.
                    Cursor cursor = dao.getNotasAEnviar();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando
                            peticion.addParam(
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("tx_notas")),
                                    ((cursor.getColumnIndex("cd_actuacion")>-1)?cursor.getString(cursor.getColumnIndex("cd_actuacion")):""),
                                    ((cursor.getColumnIndex("cd_ani")>-1)?cursor.getString(cursor.getColumnIndex("cd_ani")):"")
                            );
                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resul.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                }else if(accion.contentEquals("STOCK_AJUSTE")) {
                    logFile.appendLog("TasaWap","STOCK_AJUSTE");
                    Cursor cursor = dao.getStockAjuste();
                    if (cursor.moveToFirst()) {
                        do {
                            // Enviando
                            peticion.addParam(
                                    deviceId,
                                    cursor.getString(cursor.getColumnIndex("cd_material")),
                                    cursor.getString(cursor.getColumnIndex("tx_motivo")),
                                    cursor.getString(cursor.getColumnIndex("nu_cantidad")),
                                    cursor.getString(cursor.getColumnIndex("tx_material_lote")),
                                    cursor.getString(cursor.getColumnIndex("_id"))
                            );

                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                            logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                            if (resul.contentEquals("Unauthorized")) {
                                return "Unauthorized";
                            }
                            // Progress is published after each adjustment row.
                            publishProgress("STOCK_AJUSTE");

                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

                }else if(accion.contentEquals("geo_error")) {
                    // Envio errores de geolocalización
                    peticion.addParam(params[0],params[1],params[2],params[3]);
                    // geo_error needs at least four params, sent in their given order.
                    response = httpclient.execute(peticion.buildRequest());
                    resultado = peticion.processResponse(response);
                    if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " : " + resultado);
                    logFile.appendLog("Resultado tratarResponse de ", accion, " : ", resultado);

                    if (resul.contentEquals("Unauthorized")) {
                        return "Unauthorized";
                    }
                }else if(accion.contentEquals("geo")) {

                    // Enviando geocodificacion
					Cursor cursor = dao.getElementoGeoNoSend();
					if (cursor.moveToFirst()) {
						do {
                            // parseDireccion must return at least two entries. They are sent after
                            // the row id.
                            String[] datosDireccion=parseDireccion(cursor.getString(cursor.getColumnIndex("tx_domicilio_elemento")));

							peticion.addParam(
								cursor.getString(cursor.getColumnIndex("tx_domicilio_elemento")),
								cursor.getString(cursor.getColumnIndex("tx_localidad")),
								cursor.getString(cursor.getColumnIndex("tx_provincia")),
								cursor.getString(cursor.getColumnIndex("nu_lat")),
								cursor.getString(cursor.getColumnIndex("nu_lng")),
								"googl",
								String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))),
								datosDireccion[0],
								datosDireccion[1]
							);

							response = httpclient.execute(peticion.buildRequest());
							resultado = peticion.processResponse(response);
							if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Elemento: " + resultado);
							logFile.appendLog("Resultado tratarResponse de ", accion, " Elemento: ", resultado);

							if (resul.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}

						}
						while (cursor.moveToNext());
					}

                        // Boxes and then cabinets go through the same request object after the
                        // elements, each with its own address and coordinate columns.
                        Cursor cursor1 = dao.getCajaGeoNoSend();
                        if (cursor1.moveToFirst()) {
                            do {
                                String[] datosDireccion=parseDireccion(cursor1.getString(cursor1.getColumnIndex("tx_domicilio_caja")));
                                peticion.addParam(
                                        cursor1.getString(cursor1.getColumnIndex("tx_domicilio_caja")),
                                        cursor1.getString(cursor1.getColumnIndex("tx_localidad")),
                                        cursor1.getString(cursor1.getColumnIndex("tx_provincia")),
                                        cursor1.getString(cursor1.getColumnIndex("nu_lat_caja")),
                                        cursor1.getString(cursor1.getColumnIndex("nu_lng_caja")),
                                        "googl",
                                        String.valueOf(cursor1.getInt(cursor1.getColumnIndex("_id"))),
                                        datosDireccion[0],
                                        datosDireccion[1]
                                );

                                response = httpclient.execute(peticion.buildRequest());
                                resultado = peticion.processResponse(response);
                                if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Caja: " + resultado);
                                logFile.appendLog("Resultado tratarResponse de " + accion + " Caja: " + resultado);

                                if (resul.contentEquals("Unauthorized")) {
                                    return "Unauthorized";
                                }
                            }
                            while (cursor1.moveToNext());
                        }

                        Cursor cursor2 = dao.getArmarioGeoNoSend();
                        if (cursor2.moveToFirst()) {
                            do {
                                String[] datosDireccion=parseDireccion(cursor2.getString(cursor2.getColumnIndex("tx_domicilio_armario")));
                                peticion.addParam(
                                        cursor2.getString(cursor2.getColumnIndex("tx_domicilio_armario")),
                                        cursor2.getString(cursor2.getColumnIndex("tx_localidad")),
                                        cursor2.getString(cursor2.getColumnIndex("tx_provincia")),
                                        cursor2.getString(cursor2.getColumnIndex("nu_lat_armario")),
                                        cursor2.getString(cursor2.getColumnIndex("nu_lng_armario")),
                                        "googl",
                                        String.valueOf(cursor2.getInt(cursor2.getColumnIndex("_id"))),
                                        datosDireccion[0],
                                        datosDireccion[1]
                                );

                                response = httpclient.execute(peticion.buildRequest());
                                resultado = peticion.processResponse(response);
                                if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Armario: " + resultado);
                                logFile.appendLog("Resultado tratarResponse de " + accion + " Armario: " + resultado);

                                if (resul.contentEquals("Unauthorized")) {
                                    return "Unauthorized";
                                }
                            }
                            while (cursor2.moveToNext());
                        }

                        cursor2.close();



				}else if(accion.contentEquals("InfoPic")) {
                    // NUEVO ENVIO
                    if(params.length==0) {

                            // With no params, one incidence is sent, whose file name comes from
                            // the "incidencia" preferences file. Its state goes ENVIANDO, then
                            // ENVIADO on HTTP 200, or ERROR for any other status or a null reply.
                            SharedPreferences preferences =this.context.getSharedPreferences("incidencia",Context.MODE_PRIVATE);

                            dao.uEstadoIncidencia("ENVIANDO", preferences.getString("tx_nombre_archivo", ""));
                            publishProgress("ENVIANDO");

                            // Enviando
                            peticion.addParam(new String[0]);

                            HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

                            resultado = peticion.processResponse(httpResponse);

                            if (httpResponse!=null) {
                                if (httpResponse.getStatusLine().getStatusCode()==200){
                                    dao.uEstadoIncidencia("ENVIADO", preferences.getString("tx_nombre_archivo", ""));
                                }else{
                                    dao.uEstadoIncidencia("ERROR",preferences.getString("tx_nombre_archivo", ""));
                                }
                            }else{
                                dao.uEstadoIncidencia("ERROR",preferences.getString("tx_nombre_archivo", ""));
                            }

                            publishProgress("ENVIADO");

                            if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
                            logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);

							if (resul.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}


                    }else{
						Cursor cursorIncidencias=null;

						// With params, only "PENDIENTE" or "ERROR" as the first value does
						// anything. params[1], when present, limits the incidences to that
						// actuación.
						if(params[0].contentEquals("PENDIENTE") || params[0].contentEquals("ERROR")){

							if (params.length > 1)
								cursorIncidencias = dao.getIncidenciasPendientesByActuacion(params[1]);
							else
								cursorIncidencias = dao.getIncidenciasPendientes();

							int cNombreArchivo = cursorIncidencias.getColumnIndex("tx_nombre_archivo");
							int lat = cursorIncidencias.getColumnIndex("nu_latitud");
							int lng = cursorIncidencias.getColumnIndex("nu_longitud");
							int azi = cursorIncidencias.getColumnIndex("nu_azimuth");
							int inc = cursorIncidencias.getColumnIndex("nu_inclinacion");
							int pre = cursorIncidencias.getColumnIndex("nu_precision");
							int desc = cursorIncidencias.getColumnIndex("tx_comentario");
							int idinc = cursorIncidencias.getColumnIndex("cd_incidencia");
							int nombreFoto = cursorIncidencias.getColumnIndex("tx_path_completo");
							int _idOT = cursorIncidencias.getColumnIndex("cd_id_ot");
							int idEjecucion = cursorIncidencias.getColumnIndex("cd_arbol");
							int idElemento = cursorIncidencias.getColumnIndex("cd_elemento");
							int ipid = cursorIncidencias.getColumnIndex("cd_ipid");
							int central = cursorIncidencias.getColumnIndex("cd_central");
							int manzana = cursorIncidencias.getColumnIndex("cd_manzana");
							int caja = cursorIncidencias.getColumnIndex("cd_caja");
							int armario = cursorIncidencias.getColumnIndex("cd_armario");
							int orientacion = cursorIncidencias.getColumnIndex("cd_orientacion");

							if (cursorIncidencias.moveToFirst()) {

								do {
									// Latitude, longitude, azimuth, inclination and precision must
									// parse as numbers. A null or non-numeric value throws, and
									// the task ends with "miError : ...".
									guardarIncidencia(cursorIncidencias.getString(desc),
											Double.parseDouble(cursorIncidencias.getString(lat)),
											Double.parseDouble(cursorIncidencias.getString(lng)),
											Double.parseDouble(cursorIncidencias.getString(azi)),
											Double.parseDouble(cursorIncidencias.getString(inc)),
											Double.parseDouble(cursorIncidencias.getString(pre)),
											cursorIncidencias.getString(nombreFoto),
											cursorIncidencias.getString(cNombreArchivo),
											cursorIncidencias.getString(_idOT),
											cursorIncidencias.getString(_idOT),
											cursorIncidencias.getInt(idinc),
											cursorIncidencias.getString(idEjecucion),
											cursorIncidencias.getString(idElemento),
                                            cursorIncidencias.getString(ipid),
											cursorIncidencias.getString(central),
											cursorIncidencias.getString(manzana),
											cursorIncidencias.getString(caja),
											cursorIncidencias.getString(armario),
											cursorIncidencias.getString(orientacion)
									);

									dao.uEstadoIncidencia("ENVIANDO", cursorIncidencias.getString(cNombreArchivo));
									publishProgress("ENVIANDO");
									// Enviando
									peticion.addParam(new String[0]);

							            // The reply is treated as possibly null, and a null reply
							            // counts as ERROR just like a non-200 status.
							            HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

										if (httpResponse!=null) {
											if (httpResponse.getStatusLine().getStatusCode()==200){
												dao.uEstadoIncidencia("ENVIADO", cursorIncidencias.getString(cNombreArchivo));
											}else{
												dao.uEstadoIncidencia("ERROR",cursorIncidencias.getString(cNombreArchivo));
											}
										}else{
											dao.uEstadoIncidencia("ERROR",cursorIncidencias.getString(cNombreArchivo));
										}

									publishProgress("ENVIADO");

                                    resultado = peticion.processResponse(httpResponse);

								    if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
								    logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);

									if (resul.contentEquals("Unauthorized")) {
										return "Unauthorized";
									}
								}

								while (cursorIncidencias.moveToNext()&&!this.isCancelled());

							}
							cursorIncidencias.close();

				        }
                    }


				/**********************************************************************************
				 * 	NUEVO ENVIO
				 */
			    }else if(accion.contentEquals("ENVIO_FOTOS_REPORTE")) {

				    if (resul.contentEquals("Unauthorized")) {
				        return "Unauthorized";
				    }

                    /************************************************************
                     * 		PROCESANDO FOTOS
                     */
                    int fotosPendientes;
		           	 	// cursor con las fotos para cada reporte
				    	Cursor cursorFotos=dao.getFotosReporteAEnviarById(params[0]);
					   	int cNombreArchivo = cursorFotos.getColumnIndex("tx_nombre_archivo");
					   	int lat = cursorFotos.getColumnIndex("nu_latitud");
					   	int lng = cursorFotos.getColumnIndex("nu_longitud");
					   	int azi = cursorFotos.getColumnIndex("nu_azimuth");
					   	int pre = cursorFotos.getColumnIndex("nu_precision");
					   	int inc = cursorFotos.getColumnIndex("nu_inclinacion");
					   	int ori = cursorFotos.getColumnIndex("cd_orientacion");
					   	int ipid = cursorFotos.getColumnIndex("cd_ipid");
					   	int cen = cursorFotos.getColumnIndex("cd_central");
					   	int man = cursorFotos.getColumnIndex("cd_manzana");
					   	int caj = cursorFotos.getColumnIndex("cd_caja");
					   	int arm = cursorFotos.getColumnIndex("cd_armario");
					   	int path = cursorFotos.getColumnIndex("tx_path_completo");
                        int cd_clasificacion = cursorFotos.getColumnIndex("cd_clasificacion");
						int cd_reporte= cursorFotos.getColumnIndex("cd_reporte");
						int tx_observaciones= cursorFotos.getColumnIndex("tx_observaciones");
						int cd_ani= cursorFotos.getColumnIndex("tx_ani");
						int _id= cursorFotos.getColumnIndex("cd_foto");

				    	if (cursorFotos.moveToFirst()) {
				    	//hay fotos
				    		fotosPendientes=cursorFotos.getCount();

					    	// Cancellation is checked after each photo, so the photo in flight
					    	// always finishes.
					    	do {
					    		//Actualizamos foto
                                int pendienteActual=cursorFotos.getPosition();

						    	String[] parametros={
													    	cursorFotos.getString(cNombreArchivo),
									    			    	cursorFotos.getString(lat),
									    			    	cursorFotos.getString(lng),
									    			    	cursorFotos.getString(azi),
									    					cursorFotos.getString(pre),
									    			    	cursorFotos.getString(inc),
									    			    	cursorFotos.getString(ori),
									    					cursorFotos.getString(ipid),
									    					cursorFotos.getString(cen),
									    					cursorFotos.getString(man),
									    					cursorFotos.getString(caj),
									    					cursorFotos.getString(arm),
															cursorFotos.getString(cd_clasificacion),
															cursorFotos.getString(cd_reporte),
															cursorFotos.getString(tx_observaciones),
															cursorFotos.getString(cd_ani),
															cursorFotos.getString(_id)	,
                                                            cursorFotos.getString(path)
								    			    };

					    	    // The state is ENVIANDO before the upload. It becomes ENVIADO only
					    	    // on HTTP 200; a null reply or any other status gives ERROR.
					    	    dao.uEstadoReporte("ENVIANDO", cursorFotos.getString(cNombreArchivo));

								// Progress carries total photos, zero-based position and file
								// name. With 3 photos the positions go 0, 1, 2, and the final
								// TERMINADO call sends 3 and 3.
								publishProgress("ENVIANDO", String.valueOf(fotosPendientes),String.valueOf(pendienteActual),cursorFotos.getString(cNombreArchivo));

								// Enviando
								peticion.addParam(parametros);

										HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

										if (httpResponse!=null) {
											if (httpResponse.getStatusLine().getStatusCode()==200){
												dao.uEstadoReporte("ENVIADO", cursorFotos.getString(cNombreArchivo));
											}else{
												dao.uEstadoReporte("ERROR", cursorFotos.getString(cNombreArchivo));
											}
										}else{
											dao.uEstadoReporte("ERROR", cursorFotos.getString(cNombreArchivo));
										}

									publishProgress("ENVIADO",String.valueOf(fotosPendientes),String.valueOf(pendienteActual),cursorFotos.getString(cNombreArchivo));
									resultado = peticion.processResponse(httpResponse);

								if(debug) Log.i("TasaWap","Resultado tratarResponse de "+accion+": "+ resultado );
                                logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);

								// A "nok" result ends the whole task with "miError". The current
								// photo keeps the state set just above, and the remaining photos
								// stay as they were.
								if (resultado.contentEquals("nok")) {
									return "miError";
								}

					    	}while (cursorFotos.moveToNext()&&!this.isCancelled());

						publishProgress("TERMINADO", String.valueOf(fotosPendientes),String.valueOf(fotosPendientes),"");

                    }//FIN DE LAS FOTOS

                    cursorFotos.close();


                /***************************************************************************************************************
                 * 		CREDENCIALES
                 */
				}else if(accion.contentEquals("CRED_UPLOAD")) {


                    publishProgress("ENVIANDO");

                    // Enviando
                    peticion.addParam(new String[0]);
                    response = ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);
                    resultado = peticion.processResponse(response);

                    publishProgress("ENVIADO");


                    if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
					if (resul.contentEquals("Unauthorized")) {
						return "Unauthorized";
					}


	            /***************************************************************************************************************
                * 		CASOS
                */
				}else if(accion.contentEquals("CASOS")) {

					String casoref="";
					Boolean nuevoCaso=false;

					Cursor cursorCasosAEnviar=dao.getCasosAEnviar();

						// Case progress is (tag, "true", step, total rows, case id). The step is 0
						// before sending, 1 for each row and -1 at the end or on failure.
						publishProgress("CASOS","true", String.valueOf(0),String.valueOf(cursorCasosAEnviar.getCount()),"");

                        //hay casos
						if (cursorCasosAEnviar.moveToFirst()) {

							//actualizo el caso
							dao.uEstadoCaso("ENVIANDO", cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("id_caso")));

							publishProgress("CASOS","true", String.valueOf(0),String.valueOf(cursorCasosAEnviar.getCount()),"");

                            do {

								nuevoCaso=!casoref.contentEquals(cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("id_caso")));
								casoref=cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("id_caso"));

                                String[] parametros={

                                        casoref,
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("id_elemento")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("tx_domicilio")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_central")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_manzana")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_caja")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_armario")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_ipid")),

                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_arbol")),

                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("tx_nombre_archivo")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_latitud")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_longitud")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_azimuth")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_precision")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("nu_inclinacion")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("cd_orientacion")),
                                        cursorCasosAEnviar.getString(cursorCasosAEnviar.getColumnIndex("tx_path_completo"))
                                };

                                if(debug) Log.i("TasaWap","Procesando "+parametros[0] +" | "+parametros[1]+" | "+parametros[9]);

                                publishProgress("CASOS","true",String.valueOf(1),String.valueOf(cursorCasosAEnviar.getCount()),casoref);

                                // Enviando
                                peticion.addParam(parametros);

									HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

                                    resultado = peticion.processResponse(httpResponse);

                                    // A null or non-200 reply marks the current case ERROR and
                                    // ends the whole task with "miError". Later actions in the
                                    // list do not run.
                                    if (httpResponse!=null && httpResponse.getStatusLine().getStatusCode()==200) {
										if(debug) Log.i("TasaWap","Actualizando "+parametros[0] +" | "+parametros[1]+" | "+parametros[9]);
										if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
										logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
										if (resul.contentEquals("Unauthorized")) {
											return "Unauthorized";
										}
									}else{
										dao.uEstadoCaso("ERROR",casoref);
										publishProgress("CASOS","true",String.valueOf(-1),String.valueOf(cursorCasosAEnviar.getCount()),casoref);
										return "miError";

									}

                                } while (cursorCasosAEnviar.moveToNext()&&!this.isCancelled());

                                publishProgress("CASOS","true",String.valueOf(-1),String.valueOf(cursorCasosAEnviar.getCount()),casoref);
                            }

					cursorCasosAEnviar.close();

					/**
					 * 		CECS
					 */
				}else if(accion.contentEquals("CECS")) {

					// This branch uses its own DaoSqliteCecs, which hides the dao field inside the
					// branch.
					DaoSqliteCecs dao= new DaoSqliteCecs(this.context);
					dao.openw();

					/**
					 * 		CASOS
					 */

					String casoref="";
					String casoEstado="ENVIANDO";
					Boolean nuevoCaso=false;
					Cursor cursorCasos;



						cursorCasos=dao.getCasosAEnviar();

						publishProgress("CECS","true", String.valueOf(0),String.valueOf(cursorCasos.getCount()),"");
                        //hay casos
						if (cursorCasos.moveToFirst()) {

							//actualizo el caso
							dao.uEstadoCaso("ENVIANDO", cursorCasos.getString(cursorCasos.getColumnIndex("id_caso")));

							publishProgress("CECS","true", String.valueOf(0),String.valueOf(cursorCasos.getCount()),"");

                            do {
								nuevoCaso=!casoref.contentEquals(cursorCasos.getString(cursorCasos.getColumnIndex("id_caso")));

								// A case's status is written only when the first row of the next
								// case arrives, and the last case's status after the loop. So all
								// rows of one case must come one after another from
								// getCasosAEnviar.
								if (nuevoCaso){
									dao.uEstadoCaso(casoEstado, casoref);
								}

								casoref=cursorCasos.getString(cursorCasos.getColumnIndex("id_caso"));

                                String[] parametros={

                                    	casoref,
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("id_elemento")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_comentario")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_nombre_cec")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_zona_cec")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_sector_cec")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_elemento_cec")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_nombre_archivo")),
                                    	cursorCasos.getString(cursorCasos.getColumnIndex("tx_path_completo"))
                                };

                                if(debug) Log.i("TasaWap","Procesando "+parametros[0] +" | "+parametros[1]+" | "+parametros[8]);
                                publishProgress("CECS","true",String.valueOf(1),String.valueOf(cursorCasos.getCount()),casoref);

                                // Enviando
                                peticion.addParam(parametros);
                                HttpResponse httpResponse=ejecutarConReintentos((HttpPost) peticion.buildRequest(), accion);

                                resultado = peticion.processResponse(httpResponse);

								if (httpResponse!=null && httpResponse.getStatusLine().getStatusCode()==200) {

									if (debug) Log.i("TasaWap", "Actualizando " + parametros[0] + " | " + parametros[1] + " | " + parametros[8]);
									// casoEstado becomes ENVIADO only after a 200 reply. Any
									// failure returns before a later case is reached, so no case
									// is marked from a failed row.
									casoEstado = "ENVIADO";

									if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
									logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);

									if (resul.contentEquals("Unauthorized")) {
										return "Unauthorized";
									}
								}else{
									dao.uEstadoCaso("ERROR",casoref);
									publishProgress("CECS","true",String.valueOf(-1),String.valueOf(cursorCasos.getCount()),casoref);
									return "miError";
								}
                            } while (cursorCasos.moveToNext() && !this.isCancelled());

							dao.openw();
							// After the loop the last case is marked ENVIADO. This also happens
							// when the loop stopped because the task was cancelled.
							dao.uEstadoCaso("ENVIADO", casoref);
                            publishProgress("CECS","true",String.valueOf(-1),String.valueOf(cursorCasos.getCount()),casoref);
						}
						cursorCasos.close();

				}else if(accion.contentEquals("VALIDA_CASOS")) {

                    Cursor cursor =dao.getCasosPendientes();

                    if (cursor.moveToFirst()) {
                    	// barro PENDIENTES
                        do {
                            peticion.addParam(cursor.getString(cursor.getColumnIndex("id_caso")));
                            response = httpclient.execute(peticion.buildRequest());
                            resultado = peticion.processResponse(response);
                            if(debug) Log.i("TasaWap","Resultado tratarResponse de " +accion+" Resultado: " +resultado );
							logFile.appendLog("Resultado tratarResponse de "  + accion+" Resultado: " +resultado);

							if (resul.contentEquals("Unauthorized")){
								return "Unauthorized";
							};
                         }
                        while (cursor.moveToNext());
                    }
                    cursor.close();


				/**********************************************************************************
                 * 	Relevamiento
                 */
			    }else if(accion.contentEquals("Relevamiento")) {
					if (params.length>0) {
						// Needs at least two params, with params[1] as the actuación id. A single
						// param throws, and the task ends with "miError : ...".
						Cursor cursor = dao.getEstadoRedByActuacion(params[1]);
						int c_idOT = cursor.getColumnIndex("cd_id_ot");
						int c_elemento = cursor.getColumnIndex("tx_elemento");
						int c_estado = cursor.getColumnIndex("tx_estado");
						int c_idIncidencia = cursor.getColumnIndex("cd_incidencia");
						int c_id=cursor.getColumnIndex("_id");

						if (cursor.moveToFirst()) {
							do {
								// Enviando
								peticion.addParam(
										cursor.getString(c_idOT),
										cursor.getString(c_elemento),
										cursor.getString(c_estado),
										cursor.getString(c_idIncidencia),
										String.valueOf(cursor.getInt(c_id))
								);
								response = httpclient.execute(peticion.buildRequest());
								resultado = peticion.processResponse(response);
								if(debug) Log.i("TasaWap","Resultado tratarResponse de " +accion+" Resultado: " +resultado );
								logFile.appendLog("Resultado tratarResponse de "  + accion+" Resultado: " +resultado);
								if (resul.contentEquals("Unauthorized")){
									return "Unauthorized";
								}

							}
							while (cursor.moveToNext());
						}
						cursor.close();
					}
				/**********************************************************************************
                 * 	GEOCODIFICAR
                 */
			    }else if(accion.contentEquals("geocodificar_dinamico")) {
					String fecha;
					if (params.length>0) {
						fecha=params[0];
					}else{
						// Without a date param, today's date is used, formatted as yyyy-MM-dd.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date date = new Date();
						fecha = dateFormat.format(date);
					}
					if(debug) Log.i("TasaWap","geocodificar_dinamico fecha:"+fecha);
					Cursor cursor=dao.getActuacionesByFecha(fecha);

					int cElemento=cursor.getColumnIndex("tx_domicilio_elemento");
					int cCaja=cursor.getColumnIndex("tx_domicilio_caja");
					int cArmario=cursor.getColumnIndex("tx_domicilio_armario");
					int cLocalidad=cursor.getColumnIndex("tx_localidad");
					int cProvincia=cursor.getColumnIndex("tx_provincia");
					int cId=cursor.getColumnIndex("_id");

					int cElementoLat=cursor.getColumnIndex("nu_lat");
					int cCajaLat=cursor.getColumnIndex("nu_lat_caja");
					int cArmarioLat=cursor.getColumnIndex("nu_lat_armario");

					if (cursor.moveToFirst()) {
						do {

							// Only actuaciones whose three latitudes are all null are geocoded.
							if (cursor.isNull(cElementoLat) && cursor.isNull(cCajaLat) && cursor.isNull(cArmarioLat)) {

								// separaDireccion must return at least two entries. The street
								// part is wrapped in single quotes, and province and locality get
								// underscores turned into spaces, so "SAN_JUSTO" becomes "SAN
								// JUSTO".
								String[] geoElemento = GeoCodificador.separaDireccion(cursor.getString(cElemento));
								String[] geoCaja = GeoCodificador.separaDireccion(cursor.getString(cCaja));
								String[] geoArmario = GeoCodificador.separaDireccion(cursor.getString(cArmario));

								peticion.addParam(
										cursor.getString(cProvincia).replace("_", " "),
										cursor.getString(cLocalidad).replace("_", " "),
										"'" + geoElemento[0] + "'",
										geoElemento[1],
										"'" + geoCaja[0] + "'",
										geoCaja[1],
										"'" + geoArmario[0] + "'",
										geoArmario[1],
										String.valueOf(cursor.getInt(cId))
								);

								response = httpclient.execute(peticion.buildRequest());
								// This variant also hands cd_elemento and fl_prioridad to
								// processResponse. The plain geocodificar branch does not.
								resultado = peticion.processResponse(
										response,
										cursor.getString(cursor.getColumnIndex("cd_elemento")),
										cursor.getString(cursor.getColumnIndex("fl_prioridad"))
								);
								if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Resultado: " + resultado);
								logFile.appendLog("Resultado tratarResponse de " + accion + " Resultado: " + resultado);

								if (resul.contentEquals("Unauthorized")) {
									return "Unauthorized";
								}
							}

						}
						while (cursor.moveToNext());
					}
					cursor.close();
				}else if(accion.contentEquals("geocodificar")) {
					String fecha;
					if (params.length>0) {
						fecha=params[0];
					}else{
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date date = new Date();
						fecha = dateFormat.format(date);
					}
					if(debug) Log.i("TasaWap","geocodificar fecha:"+fecha);
					Cursor cursor=dao.getActuacionesByFecha(fecha);

					int cElemento=cursor.getColumnIndex("tx_domicilio_elemento");
					int cCaja=cursor.getColumnIndex("tx_domicilio_caja");
					int cArmario=cursor.getColumnIndex("tx_domicilio_armario");
					int cLocalidad=cursor.getColumnIndex("tx_localidad");
					int cProvincia=cursor.getColumnIndex("tx_provincia");
					int cId=cursor.getColumnIndex("_id");

					int cElementoLat=cursor.getColumnIndex("nu_lat");
					int cCajaLat=cursor.getColumnIndex("nu_lat_caja");
					int cArmarioLat=cursor.getColumnIndex("nu_lat_armario");

					if (cursor.moveToFirst()) {
						do {

							if (cursor.isNull(cElementoLat) && cursor.isNull(cCajaLat) && cursor.isNull(cArmarioLat)) {

                                String[] geoElemento=GeoCodificador.separaDireccion(cursor.getString(cElemento));
                                String[] geoCaja=GeoCodificador.separaDireccion(cursor.getString(cCaja));
                                String[] geoArmario=GeoCodificador.separaDireccion(cursor.getString(cArmario));

								peticion.addParam(
										cursor.getString(cProvincia).replace("_"," "),
										cursor.getString(cLocalidad).replace("_"," "),
										"'"+geoElemento[0]+"'",
										geoElemento[1],
										"'"+geoCaja[0]+"'",
										geoCaja[1],
										"'"+geoArmario[0]+"'",
										geoArmario[1],
										String.valueOf(cursor.getInt(cId))
								);

                                response = httpclient.execute(peticion.buildRequest());
                                resultado = peticion.processResponse(response);
                                if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Resultado: " + resultado);
								logFile.appendLog("Resultado tratarResponse de " + accion + " Resultado: " + resultado);

								if (resul.contentEquals("Unauthorized")) {
									return "Unauthorized";
								}
							}

						}
						while (cursor.moveToNext());
					}
					cursor.close();
                }else if(accion.contentEquals("respuestas")) {

                    Cursor cursor =dao.getPreguntasSinRespuesta();

                    int cCasoPregunta=cursor.getColumnIndex("cd_encuesta");

                    if (cursor.moveToFirst()) {
                        // barro las respuestas
                        do {
                            peticion.addParam(String.valueOf(cursor.getInt(cCasoPregunta)));
                            response = httpclient.execute(peticion.buildRequest());

                            if (response!=null){
                                // Only a 200 reply is processed. Any other status or a null reply
                                // produces a "Hubo un problema" text that is only logged.
                                if (response.getStatusLine().getStatusCode()==200){
                                    resultado = peticion.processResponse(response);
                                }else{
                                    resultado ="Hubo un problema: "+response.getStatusLine().toString();
                                }
                            }else{
                                resultado ="Hubo un problema: Respuesta nula";
                            }

							if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
							logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);

							if (resul.contentEquals("Unauthorized")){
								return "Unauthorized";
							}
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();

			    }else if(accion.contentEquals("actuaciones")) {

					if(debug) Log.i("TasaWap","actuaciones Milis refresh: "+prefs.getLong("refresh_actuaciones_ts", Calendar.getInstance().getTimeInMillis())+ " vs "+prefs.getLong("actuaciones_ts",1412530154));
			    	if (prefs.getLong("refresh_actuaciones_ts", Calendar.getInstance().getTimeInMillis())< prefs.getLong("actuaciones_ts",1412530154)){
					}

					// Enviando
					peticion.addParam(params);
			    	response = httpclient.execute(peticion.buildRequest());
			    	resultado = peticion.processResponse(response);
			    	if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
					if (resul.contentEquals("Unauthorized")){
						return "Unauthorized";
					};
					// "errorinterno" from the server stops the task and is returned unchanged.
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					};

			    }else if(accion.contentEquals("tarjeta_abonado")) {
					// Enviando
					peticion.addParam(params);

					response = httpclient.execute(peticion.buildRequest());
					resultado = peticion.processResponse(response);

					if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
					if (resul.contentEquals("Unauthorized")){
						return "Unauthorized";
					}
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					}

					// DATOSRED uses a separate request object, so the tarjeta_abonado request is
					// left as it was.
					PeticionHttp peticionDatosRed=new PeticionHttp("DATOSRED");
					// DATOSRED takes the first three params joined by "-", so "A", "B", "C" gives
					// "A-B-C". At least three params are needed.
					peticionDatosRed.addParam(params[0]+"-"+params[1]+"-"+params[2]);

					response = httpclient.execute(peticionDatosRed.buildRequest());
					resultado = peticionDatosRed.processResponse(response,new String[]{"tarjeta_abonado"});

					if(debug) Log.i("TasaWap","Resultado tratarResponse de"+"DATOSRED"+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+"DATOSRED"+": "+resultado);

					if (resul.contentEquals("Unauthorized")){
						return "Unauthorized";
					}
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					}

				}else if(accion.contentEquals("cto_certifica")) {

	                        peticion.addParam(params);
							response = httpclient.execute(peticion.buildRequest());
							resultado = peticion.processResponse(response);
			 			if(debug) Log.i("TasaWap","Resultado tratarResponse de "+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de "+accion+": "+resultado);

						// The raw certification reply is published before it is parsed.
						publishProgress(resultado);

					if (resul.contentEquals("Unauthorized")){
						return "Unauthorized";
					}
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					}

					// The certification reply must be a JSON object. Anything else throws
					// JSONException, and the task returns "miError: ..." without sending the
					// photo.
					JSONObject jsonObject = new JSONObject(resultado);

					PeticionHttp peticionFoto=new PeticionHttp("cto_foto");

					// cto_certifica needs at least 20 params. Slots 16 to 18 are overwritten with
					// idMensaje, idOperacion and mensaje from the certification reply. A missing
					// key gives "-1", "-1" and a fixed error text.
					params[16] = jsonObject.optString("idMensaje","-1");
					params[17] = jsonObject.optString("idOperacion","-1");
					params[18] = jsonObject.optString("mensaje","Ocurrió un error");

					boolean fotoObligatoria=true;

					if(debug) Log.i("TasaWap","resultadoOk "+jsonObject.optBoolean("resultadoOk",false));

					// Si no se certificó el CTO quito los parametros
					if (!jsonObject.optBoolean("resultadoOk",false)){
						// When resultadoOk is false or absent, slots 13 and 19 are blanked and the
						// photo stops being mandatory, so only a failure message can be published
						// for it.
						params[13]="";
						params[19]="";
						fotoObligatoria=false;
					}

					// The photo request reuses the caller's params array, so it carries the
					// original values plus the slots rewritten above.
					peticionFoto.addParam(params);

					response = httpclient.execute(peticionFoto.buildRequest());
					resultado = peticionFoto.processResponse(response,new String[]{"cto_foto"});

					if(debug) Log.i("TasaWap","Resultado tratarResponse de "+"cto_foto"+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de "+"cto_foto"+": "+resultado);

					// A successful photo upload is announced only when the photo was mandatory. A
					// failed upload is always announced.
					if (resultado.contentEquals("ok")){
                        if (fotoObligatoria) publishProgress("cto_foto","Foto enviada correctamente");
					}else{
						publishProgress("cto_foto","Ocurrió un error al enviar la foto");
					}

					if (resul.contentEquals("Unauthorized")){
						return "Unauthorized";
					}
					if (resultado.contentEquals("errorinterno")){
						return "errorinterno";
					};

					// foto obligatoria?
                    if (fotoObligatoria) publishProgress("cto_foto","");

				}else if(accion.contentEquals("CTO_FOTO_PENDIENTES")) {

					Cursor c= dao.getCtFotoPendiente();

					int pendientes = c.getCount();
					int actual=0;
					if (c.moveToFirst()) {
						PeticionHttp peticionFoto = new PeticionHttp("cto_foto");
						do {
							// Only rows whose photo file exists are uploaded and counted. With 3
							// rows and 2 files present, positions 0 and 1 of 3 are published, then
							// -1 of 3 with the end text.
							File file = new File(c.getString(c.getColumnIndex("tx_path_completo")));
							if (file.exists()) {
								publishProgress("CTO_FOTO_PENDIENTES", String.valueOf(actual),String.valueOf(pendientes),"Subiendo "+file.getName());
								actual++;
								// An empty power becomes "0"; any other value gets a "-" prefix,
								// so "18.5" gives "-18.5". Every "jpg" in the file name becomes
								// "pdf", so "jpg_1.jpg" becomes "pdf_1.pdf".
								peticionFoto.addParam(
										c.getString(c.getColumnIndex("cd_fibra")),
										"",
										c.getString(c.getColumnIndex("cd_pelo")),
										c.getString(c.getColumnIndex("cd_cto")),
										c.getString(c.getColumnIndex("nu_latitud")),
										c.getString(c.getColumnIndex("nu_longitud")),
										c.getString(c.getColumnIndex("cd_ipid")),
										c.getString(c.getColumnIndex("cd_central")),
										c.getString(c.getColumnIndex("cd_manzana")),
										c.getString(c.getColumnIndex("cd_caja")),
										"0",
										"0",
										file.getName().replace("jpg","pdf"),
										"\\\\fileserver.example\\uploads\\ctos\\"+file.getName(),
										c.getString(c.getColumnIndex("nu_potencia_rec")),
										c.getString(c.getColumnIndex("nu_potencia")).isEmpty()?"0":"-"+c.getString(c.getColumnIndex("nu_potencia")),
										"",
										"",
										"",
										file.getAbsolutePath()
								);
								response = httpclient.execute(peticionFoto.buildRequest());
								resultado = peticionFoto.processResponse(response);

								if (debug)
									Log.i("TasaWap", "Resultado tratarResponse de " + accion + " Resultado: " + resultado);
								logFile.appendLog("Resultado tratarResponse de " + accion + " Resultado: " + resultado);
								if (resul.contentEquals("Unauthorized")) {
									return "Unauthorized";
								}

							}

						} while (c.moveToNext());

						publishProgress("CTO_FOTO_PENDIENTES", String.valueOf(-1),String.valueOf(pendientes),context.getString(R.string.txt_fin_ok));

					} else {

						// An empty list still publishes a -1 step, with the no-photos text.
						publishProgress("CTO_FOTO_PENDIENTES", String.valueOf(-1),String.valueOf(pendientes),context.getString(R.string.txt_no_fotos));
					}

					c.close();


				}else if(accion.contentEquals("tarjeta_abonado_multiple")) {
			    	if (params.length>0){

						// Each param is one dash-joined abonado. It is split into fields for the
						// first request and sent whole to DATOSRED.
						for (String datoAbonado : params) {
							publishProgress(datoAbonado);
							// Enviando
							peticion.addParam(datoAbonado.split("-"));

							response = httpclient.execute(peticion.buildRequest());
							resultado = peticion.processResponse(response);

							if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
							logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);

							if (resul.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}
							if (resultado.contentEquals("errorinterno")) {
								return "errorinterno";
							}

							PeticionHttp peticionDatosRed = new PeticionHttp("DATOSRED");
							peticionDatosRed.addParam(datoAbonado);

							response = httpclient.execute(peticionDatosRed.buildRequest());
							resultado = peticionDatosRed.processResponse(response, new String[]{"tarjeta_abonado"});

							if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + "DATOSRED" + ": " + resultado);
							logFile.appendLog("Resultado tratarResponse de" + "DATOSRED" + ": " + resultado);

							if (resul.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}
							if (resultado.contentEquals("errorinterno")) {
								return "errorinterno";
							}
						}
					}
			    }else if(accion.contentEquals("mensajes")) {

					// The list is requested only when refresh_mensajes_ts is at or after
					// mensajes_ts. A missing refresh key defaults to the current time in
					// milliseconds, which is above the fixed fallback, so with neither key stored
					// the request is sent.
					if (prefs.getLong("refresh_mensajes_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("mensajes_ts",1412530154)){

						// Enviando
						peticion.addParam(params);
						response = httpclient.execute(peticion.buildRequest());
						resultado = peticion.processResponse(response);

						if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
						if (resul.contentEquals("Unauthorized")){
							return "Unauthorized";
						};
						if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
			    	}


                }else if(accion.contentEquals("documentos")) {

                    // Same timestamp rule as mensajes, using the documentos keys.
                    if (prefs.getLong("refresh_documentos_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("documentos_ts",1412530154)){

                        // Enviando
                        peticion.addParam(params);
                        response = httpclient.execute(peticion.buildRequest());
                        resultado = peticion.processResponse(response);

                        if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
                        logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
                        if (resul.contentEquals("Unauthorized")){
                            return "Unauthorized";
                        };

                        if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
                    }

                } else if(accion.contentEquals("quiz")) {

					if (prefs.getLong("refresh_encuestas_ts", Calendar.getInstance().getTimeInMillis())< prefs.getLong("encuestas_ts",1412530154)){
					}

					// Enviando
					peticion.addParam(params);
					response = httpclient.execute(peticion.buildRequest());
					resultado = peticion.processResponse(response);

					if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
					logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
					if (resul.contentEquals("Unauthorized")){
						return "Unauthorized";
					};
					if (resultado.contentEquals( "errorinterno")) {
						return "errorinterno";
					}


                }else if(accion.contentEquals("arbol_fotos")) {
			    	// Same timestamp rule, using the arbol_fotos keys. When it fails, only the
			    	// debug log records the difference.
			    	if (prefs.getLong("refresh_arbol_fotos_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("arbol_fotos_ts",1412530154)){

						// Enviando
						peticion.addParam(params);
						response = httpclient.execute(peticion.buildRequest());
						resultado = peticion.processResponse(response);

						if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
						if (resul.contentEquals("Unauthorized")){
							return "Unauthorized";
						};
						if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
			    	}else{
			    		 if(debug) Log.i("TasaWap","Estado refresh no actualizable para "+accion+" .Diferencia: "+(prefs.getLong("refresh_arbol_fotos_ts",  Calendar.getInstance().getTimeInMillis())-prefs.getLong("arbol_fotos_ts",1412530154)));
			    	}
			    }else if(accion.contentEquals("CENTRALES")) {
					// CENTRALES also requires fl_cnc and set_cnc to be 1. Both default to 1.
					if(prefs.getInt("fl_cnc",1) == 1 && prefs.getInt("set_cnc",1) == 1) {
						if(debug) Log.i("TasaWap","TS refresh: "+prefs.getLong("refresh_centrales_ts",0)+ " vs TS centrales: "+prefs.getLong("centrales_fotos_ts",0));
						// Same timestamp rule, using refresh_centrales_ts and centrales_fotos_ts.
						if (prefs.getLong("refresh_centrales_ts", Calendar.getInstance().getTimeInMillis()) >= prefs.getLong("centrales_fotos_ts", 1412530154)) {

							// Enviando
							peticion.addParam(params);
							response = httpclient.execute(peticion.buildRequest());
							resultado = peticion.processResponse(response);

							if (debug) Log.i("TasaWap", "Resultado tratarResponse de" + accion + ": " + resultado);
							logFile.appendLog("Resultado tratarResponse de" + accion + ": " + resultado);
							if (resul.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}

							;
							if (resultado.contentEquals("errorinterno")) {
								return "errorinterno";
							}

							;
						}
					}
                }else if(accion.contentEquals("STOCK_MATERIALES")) {
					if(debug) Log.i("TasaWap","TS refresh: "+prefs.getLong("refresh_stock_materiales_ts",0)+ " vs TS materiales stock: "+prefs.getLong("stock_materiales_ts",0));
					// Same timestamp rule, using the stock_materiales keys.
					if (prefs.getLong("refresh_stock_materiales_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("stock_materiales_ts",1412530154)){

						// Enviando
						peticion.addParam(params);
						response = httpclient.execute(peticion.buildRequest());
						resultado = peticion.processResponse(response);

						if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
						if (resul.contentEquals("Unauthorized")){
							return "Unauthorized";
						};
						if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
					}

                }else if(accion.contentEquals("STOCK_MOTIVOS")) {
					if(debug) Log.i("TasaWap","TS refresh: "+prefs.getLong("refresh_stock_motivos_ts",0)+ " vs TS materiales motivos: "+prefs.getLong("stock_motivos_ts",0));
					// Same timestamp rule, using the stock_motivos keys.
					if (prefs.getLong("refresh_stock_motivos_ts", Calendar.getInstance().getTimeInMillis())>= prefs.getLong("stock_motivos_ts",1412530154)){

						// Enviando
						peticion.addParam(params);
						response = httpclient.execute(peticion.buildRequest());
						resultado = peticion.processResponse(response);

						if(debug) Log.i("TasaWap","Resultado tratarResponse de"+accion+": "+ resultado );
						logFile.appendLog("Resultado tratarResponse de"+accion+": "+resultado);
						if (resul.contentEquals("Unauthorized")){
							return "Unauthorized";
						};
						if (resultado.contentEquals( "errorinterno")){
							return "errorinterno";
						};
					}

				}else if(accion.contentEquals("new_selfie")) {
					if (prefs.getBoolean("new_selfie",false)==true){

						// Enviando
						peticion.addParam(params);
						HttpUriRequest httpUriRequest=peticion.buildRequest();

						// A null request means nothing is sent for this action.
						if (httpUriRequest!=null) {
							response = httpclient.execute(httpUriRequest);
							resultado = peticion.processResponse(response);

							if (debug) Log.i("TasaWap", "Resultado tratarResponse de " + accion + ": " + resultado);
							logFile.appendLog("Resultado tratarResponse de " + accion + ": " + resultado);
							if (resul.contentEquals("Unauthorized")) {
								return "Unauthorized";
							}

							;
							if (resultado.contentEquals("errorinterno")) {
								return "errorinterno";
							}
							;

						}

						// The flag is cleared even when no request was built. An exception or
						// early return above leaves it set for the next run.
						prefs.edit().putBoolean("new_selfie", false).apply();
					}

               }else {

					// Enviando
					peticion.addParam(params);
					response = httpclient.execute(peticion.buildRequest());
					resultado = peticion.processResponse(response);

					if(debug) Log.i("TasaWap","Resultado tratarResponse de " +accion+": "+resultado);
					logFile.appendLog("Resultado tratarResponse de " +accion+": "+resultado);
					// For prueba_pdla and ONT_ADD, a "nok" reply fails the task with "miError".
					if ((accion.contentEquals("prueba_pdla")) &&  resultado.contentEquals("nok")){
						return "miError";
					};
					if ((accion.contentEquals("ONT_ADD")) &&  resultado.contentEquals("nok")){
						return "miError";
					};

					if (resul.contentEquals("Unauthorized")){
						return "Unauthorized";
					};
					if (resultado.contentEquals("errorinterno")) {
						return "errorinterno";
					}

				}

				// An empty progress call marks the end of each action.
				publishProgress();

                }
			
	    }catch (UnsupportedEncodingException e1) {
			// Java requires the IOException subclasses to be caught before IOException itself.
			// Each handler returns "miError" plus the exception text; the last three put a space
			// before the colon.
			e1.printStackTrace();
			return "miError: "+e1.toString();
		} catch (HttpHostConnectException e1) {
			e1.printStackTrace();
			return "miError: "+e1.toString();
		} catch (HttpResponseException e1) {
			e1.printStackTrace();
			return "miError: "+e1.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "miError: "+e.toString();
		}catch (ClientProtocolException e) {
            e.printStackTrace();
            return "miError: "+e.toString();
		} catch (IllegalStateException e3) {
            e3.printStackTrace();
           return "miError: "+e3.toString();
		} catch (UnknownHostException e4) {
            e4.printStackTrace();
            return "miError : "+e4.toString();
		}catch (SocketTimeoutException e5) {
            e5.printStackTrace();
		}catch (IOException e6) {
            e6.printStackTrace();
            return "miError : "+e6.toString();
		}catch (Exception e) {
            e.printStackTrace();
            return "miError : "+e.toString();
		}
        // Reached when every action ran without an early return.
        return "OK";
	}


}
