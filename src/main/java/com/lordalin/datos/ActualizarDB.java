/*
 * Takes JSON payloads returned by the server and writes them into the local SQLite store through
 * DaoSqliteSt and into several SharedPreferences files ("Inicio", "Actuaciones", "Documentos",
 * "Login" and others). A caller usually builds an instance around the received JSONArray and calls
 * actualiza with an action string, which runs at most one handler. Most handlers open the DAO for
 * writing, walk jsonData, insert, update or delete rows, and close the DAO again. Other public
 * methods take their data as arguments (stock, PDLA, ONT and ASSIA tests, network data, TOA
 * activities) and are called directly. The public field ok carries the last write result, or a
 * running sum, from whichever handler ran last, and the "Inicio" editor built in the constructor
 * is shared by the handlers that record last-sync times.
 */
package com.lordalin.datos;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordalin.common.BusquedaElemento;
import com.lordalin.common.LogToFile;
import com.lordalin.common.WordUtils;
import com.lordalin.common.XMLParser;
import com.lordalin.conexion.AlarmReceiver;
import com.lordalin.conexion.RegistrationIntentService;
import com.lordalin.mobbi.LoginActivity;
import com.lordalin.mobbi.MainApp;
import com.lordalin.mobbiar.R;
import com.lordalin.model.DatosRed;
import com.lordalin.model.ToaElement;
import com.lordalin.model.toacore.Inventory;
import com.lordalin.model.toacore.Item;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.xml.sax.SAXException;

public class ActualizarDB {

	/**
	 * Used both as the JSON key read from the server reply and as the preference key written in
	 * agregarInfoPic, so the two keys always carry the same name.
	 */
	public static final String CDINCIDENCIA = "cd_incidencia";
	private Context context;
	/**
	 * Payload the handlers read. It is set only by the two-argument constructor and is replaced by
	 * the fixed lists in actualizarArbolPreventivo and actualizarArbolRiesgo. With the
	 * one-argument constructor it stays null, and most handlers then skip their data work.
	 */
	private JSONArray jsonData;
	/**
	 * Single DAO shared by every handler on this instance. Handlers open it with openw and close
	 * it themselves, except syncContacts, which hands the final close to a background thread.
	 */
	private DaoSqliteSt dao;
	/**
	 * Last action passed to actualiza; it is read only in the first-run log line of
	 * actualizarDocumentos.
	 */
	private String action = "";
	/**
	 * Held only while actualizarActuaciones runs. It first points at all stored activities, is
	 * then reassigned to today's activities, and is closed after each use.
	 */
	private Cursor actuacionesCursor;
	/**
	 * Result of the latest DAO write. Some handlers leave the last returned row id or update count
	 * here; others keep a running sum (actualizarTwits, saveIndicators, actualizarIncentivoG,
	 * actualizarActuacionesToa, actualizarDocumentos). Callers read it after actualiza returns.
	 */
	public long ok;
	/**
	 * Editor on the "Inicio" preferences, created once in the constructor. Handlers that record
	 * the time of their last sync (actuaciones_ts, documentos_ts, mensajes_ts and others) put
	 * values on it and call apply themselves.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Stays null after construction, because the constructors assign a local variable of the same
	 * name; only the two ASSIA methods set this field.
	 */
	SharedPreferences prefs;

	/**
	 * Appends to a file in the app's files directory; actualizarDocumentos writes to it and calls
	 * commit once at its end.
	 */
	private LogToFile log;

	/**
	 * Builds an instance without a payload, for callers that use the methods taking their data as
	 * arguments or that load the fixed task trees. The local prefs shadows the field, so only
	 * editor is kept from it.
	 */
	public ActualizarDB(Context context) {
		this.context = context;
		this.dao = new DaoSqliteSt(context);
		ok = 0;
		log = new LogToFile(context.getFilesDir().getAbsolutePath(),
				"ActualizarDB");
        SharedPreferences prefs = context.getSharedPreferences(
                "Inicio", Context.MODE_PRIVATE);
        editor = prefs.edit();
	}

	/**
	 * Builds an instance around a server payload that a later actualiza call will consume; the
	 * rest of the setup matches the other constructor.
	 */
	public ActualizarDB(JSONArray jsonData, Context context) {
		this.jsonData = jsonData;
		this.context = context;
		this.dao = new DaoSqliteSt(context);
		ok = 0;
		log = new LogToFile(context.getFilesDir().getAbsolutePath(),
				"ActualizarDB");
        SharedPreferences prefs = context.getSharedPreferences(
                "Inicio", Context.MODE_PRIVATE);
        editor = prefs.edit();
	}

	/**
	 * The extension is what follows the last dot. For example, "informe.pdf" gives "pdf" and
	 * "informe.docx" gives "docx". Names of five characters or fewer skip the extraction and look
	 * up an empty extension.
	 */
	public static String getMime(String path) {
		String type = "";
		if (path.length() > 5) {
			// Without a dot, lastIndexOf gives -1, so the substring starts at 0 and the whole name
			// is looked up as the extension; "informe_final" looks up "informe_final".
			type = path.substring(path.lastIndexOf('.') + 1);
		}

		Log.i("ActualizaDB", type.toLowerCase(Locale.getDefault()));
		MimeTypeMap mime = MimeTypeMap.getSingleton();

		// MimeTypeMap returns null when the extension has no known type, so callers such as
		// actualizarDocumentos can end up storing a null type.
		return mime.getMimeTypeFromExtension(type.toLowerCase(Locale.getDefault()));
	}

	/**
	 * Dispatches on the action name with a case-sensitive exact comparison, so "Actuaciones"
	 * matches nothing. Each branch runs one handler on the jsonData held by this instance, and an
	 * unknown action returns without any effect. Several names share a handler: "mensajes" and
	 * "twits", "geocodificar" and "geocodificar_dinamico", "tarjeta_abonado" and
	 * "tarjeta_abonado_multiple". Handlers report through ok; return values such as
	 * agregaActuacion's boolean are dropped here.
	 */
	public void actualiza(String action) {
		this.action = action;
		if (action.contentEquals("actuaciones")) {
			actualizarActuaciones();
		} else if (action.contentEquals("inicio")) {
			actualizarInicio();
		} else if (action.contentEquals("mensajes")
				|| action.contentEquals("twits")) {
			actualizarTwits();
		} else if (action.contentEquals("InfoPic")) {
			agregarInfoPic();
		} else if (action.contentEquals("SubirFoto")) {
			agregarUploadPic();
		} else if (action.contentEquals("barrios")) {
			actualizarBarrios();
		} else if (action.contentEquals("geo")) {
			actualizarGeo();
		} else if (action.contentEquals("IncentivoG")) {
			actualizarIncentivoG();
		} else if (action.contentEquals("IncentivoI")) {
			actualizarIncentivoI(12, 2013);
		} else if (action.contentEquals("documentos")) {
			actualizarDocumentos();
		} else if (action.contentEquals("actualizar")) {
			actualizaActualizar();
		} else if (action.contentEquals("actuaciones_add")) {
			agregaActuacion();
		} else if (action.contentEquals("actuaciones_del")) {
			closeActuacionOnDelete();
		} else if (action.contentEquals("actuaciones_end")) {
			closeActuacionOnEnd();
		} else if (action.contentEquals("quiz")) {
			saveQuiz();
		} else if (action.contentEquals("respuestas")) {
			saveAnswers();
		} else if (action.contentEquals("envioquiz")) {
			markQuizSent();

		} else if (action.contentEquals("arbol_fotos")) {
			saveTreeBranches();
		} else if (action.contentEquals("Relevamiento")) {
			updateNetworkState();

		} else if (action.contentEquals("bloquear")) {
			clearAppData();

		} else if (action.contentEquals("geocodificar") || action.contentEquals("geocodificar_dinamico")) {
			updateGeocoding();
		} else if (action.contentEquals("Produccion")) {
			saveProduction();

		} else if (action.contentEquals("Indicadores")) {
			saveIndicators();

		} else if (action.contentEquals("tarjeta_abonado") || action.contentEquals("tarjeta_abonado_multiple")) {
			saveCard();

		} else if (action.contentEquals("login")) {
			saveLogin();

		} else if (action.contentEquals("renovar")) {
			renewPassword();

		} else if (action.contentEquals("prueba_adsl")) {
			actualizarADSL(1);

		} else if (action.contentEquals("cajas_dobles")) {
			saveDoubleBoxes();
		} else if (action.contentEquals("envio_prueba_adsl")) {
			sendAdslTest();
		} else if (action.contentEquals("envio_prueba_pdla")) {
			sendPdlaTest();
		} else if (action.contentEquals("envio_notas")) {
			sendNote();
		} else if (action.contentEquals("cajas_cerca")) {
			saveNearbyBoxes();
		} else if (action.contentEquals("cajas_datos")) {
			saveBoxData();
		} else if (action.contentEquals("armarios")) {
			saveCabinets();
		} else if (action.contentEquals("estado_refresh")) {
			saveRefreshTimestamps();
		} else if (action.contentEquals("crash_report")) {
			saveCrashReport();
		} else if (action.contentEquals("CONTACTOS")) {
			syncContacts();
		} else if (action.contentEquals("bajarFoto")) {
			markPhotosDownloaded();
		} else if (action.contentEquals("CASOS")) {
			saveCase();
		} else if (action.contentEquals("CECS")) {
			saveCecsCase();
		} else if (action.contentEquals("VALIDA_CASOS")) {
			validateCases();
		} else if(action.contentEquals("CENTRALES")){
			updateCentrales();
		} else if(action.contentEquals("STOCK_MATERIALES")){
			saveStockMaterials();
		} else if(action.contentEquals("STOCK_MOTIVOS")){
			saveStockReasons();
		} else if(action.contentEquals("STOCK_AJUSTE")){
			saveStockAdjustment();
		} else if(action.contentEquals("STOCK")){
			saveStock();
		} else if (action.contentEquals("cto_foto")) {
			markCtoPhoto();
		} else if (action.contentEquals("ENVIO_NFC")) {
			sendNfc();
		} else if (action.contentEquals("ENVIO_FOTOS_REPORTE")) {
			updatePhotoReportSent();
		}
	}// actualiza

	/**
	 * Marks each acknowledged photo of a report as sent. The row found by file name and report
	 * code gets the photo code, the current time and the state ENVIADO. ok keeps only the result
	 * of the last update.
	 */
	private void updatePhotoReportSent() {

		ok = 0;
		dao.openw();
		if (jsonData != null) {
			if (jsonData.length() > 0) {

				// Gives eight date digits, a space and a 24-hour time; this is the form written to
				// ts_envio here.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
				JSONObject data;
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						// A fresh Calendar per element stamps each row with the moment that
						// element was processed.
						Calendar cal = Calendar.getInstance();
						data = jsonData.getJSONObject(i);
						ContentValues cv = new ContentValues();
						cv.put("cd_foto", data.optString("cd_foto"));
						cv.put("ts_envio", sdf.format(cal.getTime()));
						cv.put("tx_estado", "ENVIADO");
						ok = dao.updateFotoReporteSubida(cv, data.optString("tx_nombre_archivo"), data.optString("cd_reporte"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dao.close();
			}
		}
	}

	/**
	 * Sets the photo flag to 1 for each contact whose idsap the server returned. getString throws
	 * when the key is missing; that element is then skipped while the rest continue.
	 */
	private void markPhotosDownloaded() {
		dao.openw();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						JSONObject data = jsonData.getJSONObject(i);
						dao.uFotoContacto(data.getString("idsap"), 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}
		dao.close();
	}

	/**
	 * Mirrors the server contact list locally. Each contact is inserted and search entries are
	 * built for it, contacts whose idsap the server did not send are deleted, and the search table
	 * is rebuilt on a background thread. That thread, not this method, closes the DAO.
	 */
	private void syncContacts() {

		ok = 0;
		dao.openw();

		// Final so the background Runnable can read it. It is filled on this thread before the
		// thread starts and is only read afterwards.
		final List<BusquedaElemento> lista = new ArrayList<BusquedaElemento>();

		String[] contactosidsap;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				JSONObject data;
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();

				Log.i("ActualizaDB", "Agregando " + jsonData.length() + " contactos");
				// One slot per incoming element, holding its idsap; used below to decide which
				// local contacts to keep.
				contactosidsap = new String[jsonData.length()];

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						// The function label keeps its first character as sent and lowercases the
						// rest, turning underscores into spaces: "JEFE_DE_CELULA" becomes "J" plus
						// "efe de celula", giving "Jefe de celula". An empty tx_funcion makes
						// substring throw StringIndexOutOfBoundsException, which the JSONException
						// catch does not handle, so the field must be non-empty. Positions must
						// line up with what insertContactos reads.
						String[] contacto = {
								data.optString("tx_funcion").substring(0, 1)
										+ data.optString("tx_funcion").toLowerCase().replace("_", " ").substring(1),
								data.optString("cd_idsap"),
								data.optString("tx_apellido"),
								data.optString("tx_nombre"),
								data.optString("tx_denominacion"),
								data.optString("tx_celular"),
								data.optString("tx_telefono"),
								data.optString("tx_calle_edi"),
								data.optString("tx_numero_edi"),
								data.optString("tx_piso_edi"),
								data.optString("tx_localidad_edi"),
								data.optString("tx_provincia_edi"),
								data.optString("tx_correo_electronico"),
								data.optString("fc_fecha_nacimiento"),
								data.optString("tx_sexo"),
								data.optString("fl_gcm"),
								data.optString("cd_nro_doc"),
								data.optString("cd_unidad")
						};

						// The returned id is reused below as the target of every search entry for
						// this contact.
						ok = dao.insertContactos(contacto);
						contactosidsap[i] = data.optString("cd_idsap");

						// Seven search entries per contact: function, idsap, surname, name,
						// mobile, phone and unit. Each carries the row id from the insert and an
						// android.resource URI to an icon, so a hit on any of them leads back to
						// the same contact.
						lista.add(new BusquedaElemento(data.optString("tx_funcion"), String.valueOf(ok), "", "android.resource://"
								+ context.getPackageName() + "/" + R.drawable.ic_phone_in_talk));

						lista.add(new BusquedaElemento(data.optString("cd_idsap"), String.valueOf(ok), data.optString("tx_denominacion"), "android.resource://"
								+ context.getPackageName() + "/" + R.drawable.ic_phone_in_talk));

						lista.add(new BusquedaElemento(data.optString("tx_apellido"), String.valueOf(ok), data.optString("tx_denominacion"), "android.resource://"
								+ context.getPackageName() + "/" + R.drawable.ic_perm_identity));

						lista.add(new BusquedaElemento(data.optString("tx_nombre"), String.valueOf(ok), data.optString("tx_denominacion"), "android.resource://"
								+ context.getPackageName() + "/" + R.drawable.ic_perm_identity));

						lista.add(new BusquedaElemento(data.optString("tx_celular"), String.valueOf(ok), data.optString("tx_denominacion"), "android.resource://"
								+ context.getPackageName() + "/" + R.drawable.ic_phone_iphone));

						lista.add(new BusquedaElemento(data.optString("tx_telefono"), String.valueOf(ok), data.optString("tx_denominacion"), "android.resource://"
								+ context.getPackageName() + "/" + R.drawable.ic_phone_iphone));

						lista.add(new BusquedaElemento(data.optString("cd_unidad"), String.valueOf(ok), data.optString("tx_denominacion"), "android.resource://"
								+ context.getPackageName() + "/" + R.drawable.ic_locations));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				//Borra Contactos no sincronizados
				Cursor cur = dao.getContactos();
				int deleted = 0;
				while (cur.moveToNext()) {
					boolean found=false;
					for (String  id_contact : contactosidsap) {
						// Matching is by substring, not equality: a local idsap "123" is kept when
						// the server sent "12345". A contact is deleted only when no incoming id
						// contains it.
						if(id_contact.contains(cur.getString(cur.getColumnIndex("cd_idsap")))){
							found = true;
							break;
						}
					}
					if (!found) {
						dao.deleteContactoByIdsap(cur.getString(cur.getColumnIndex("cd_idsap")));
						deleted++;
					}
				}
				// The cursor is closed before the thread starts, so only the DAO is shared with
				// that thread.
				cur.close();
				Log.i("ActualizaDB", "Total contactos borrados:"+deleted);
			}//if jsonData.length
		}//if jsonData != null

        // Asincrono
        new Thread(new Runnable() {
            // Runs after syncContacts has returned. The old search rows are cleared first, then
            // the entries built above are inserted, and the DAO is closed at the end. Other calls
            // on this instance that run in the meantime use the same DAO object.
            public void run() {
                //borrar busquedas contactos
                dao.deleteContactosSearch();
                for (BusquedaElemento search : lista) {
                    dao.insertSearchContacto(search.getSearch(),
                            search.getId(), search.getSecond(),
                            search.getResource());
                }
                dao.close();
            }
        }).start();
	}//syncContacts

	/**
	 * Keeps the crash report id the server assigned in "Inicio" under crash_report_id. With
	 * several elements, each apply overwrites the previous value, so the last id wins.
	 */
	private void saveCrashReport() {
		SharedPreferences prefs = context.getSharedPreferences("Inicio",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						editor.putString("crash_report_id",
								data.optString("id_reporte"));
						editor.apply();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}// fin for
			}// fin length
		}// fin null
	}// fin saveCrashReport

	/**
	 * Records, per activity code, the server time of that activity's last update as epoch
	 * milliseconds in "Inicio". Codes 1 to 6 and 15 to 17 each map to one refresh_*_ts key; any
	 * other code is logged and ignored.
	 */
	private void saveRefreshTimestamps() {

		JSONObject data;
		if (jsonData != null) {
			if (jsonData.length() > 0) {
                SharedPreferences prefs = context.getSharedPreferences("Inicio",
                        Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The pattern is parsed in the device's default time zone. A string that does not
				// match throws ParseException, and only that element is skipped.
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						Log.i("ActualizaDB",
								"Actividad: "
										+ data.optInt("cd_actividad")
										+ " Ultima actualizacion: "
										+ data.optString("ts_actualizacion"));

						// optInt gives 0 for a missing or non-numeric code, and no case matches 0.
						switch (data.optInt("cd_actividad")) {
						case 1: {
							editor.putLong(
									"refresh_actuaciones_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						case 2: {
							editor.putLong(
									"refresh_mensajes_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						case 3: {
							editor.putLong(
									"refresh_documentos_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						case 4: {
							editor.putLong(
									"refresh_encuestas_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						case 5: {
							editor.putLong(
									"refresh_arbol_fotos_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						case 6: {
							editor.putLong(
									"refresh_centrales_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						case 15: {
							editor.putLong(
									"refresh_stock_materiales_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						case 16: {
							editor.putLong(
									"refresh_stock_tipos_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						case 17: {
							editor.putLong("refresh_stock_motivos_ts",
									sdf.parse(data.optString("ts_actualizacion"))
											.getTime());
							break;
						}
						}// switch

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}// fin for
				// A single apply after the loop writes every parsed timestamp together, including
				// those processed before a failing element.
				editor.apply();
			}// fin length
		}// fin null
	}// fin saveRefreshTimestamps

	/**
	 * Inserts every cabinet received as a positional string array, whose order must match
	 * insertArmarios. The last slot is the load time, formatted from one Calendar created before
	 * the loop, so all rows of one sync share it.
	 */
	private void saveCabinets() {
		ok = 0;
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				// Day-first format with a 24-hour clock, used for the load time of each row.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();

				Log.i("ActualizaDB", "Agregando " + jsonData.length() + " armarios");

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						String[] contacto = {
								data.optString("cd_central"),
								data.optString("cd_armario"),
								data.optString("tx_domicilio_armario"),
								data.optString("cd_tipo_armario"),
								data.optString("tx_relevamiento"),
								data.optString("cd_cable"),
								data.optString("nu_desde_primario"),
								data.optString("nu_hasta_primario"),
								data.optString("nu_desde_secundario"),
								data.optString("nu_hasta_secundario"),
								data.optString("nu_latitud"),
								data.optString("nu_longitud"),
								data.optString("cd_ipid"),
								sdf.format(cal.getTime())
						};

						ok = dao.insertArmarios(contacto);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		dao.close();
	}

	/**
	 * Follows the same pattern as saveCabinets for box data. There is one positional array per
	 * element, the box type is trimmed, and the load time sits at index 8, shared by all rows of
	 * the call.
	 */
	private void saveBoxData() {
		ok = 0;
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						String[] contacto = {
								data.optString("cd_central"),
								data.optString("cd_manzana"),
								data.optString("cd_caja"),
								data.optString("cd_elemento"),
								data.optString("nu_desde"),
								data.optString("nu_hasta"),
								data.optString("tx_tipo_caja").trim(),
								data.optString("tx_domicilio_caja"),
								sdf.format(cal.getTime()),
								data.optString("nu_latitud"),
								data.optString("nu_longitud"),
								data.optString("fl_flexible"),
								data.optString("cd_ipid")
						};

						ok = dao.insertCajaDatos(contacto);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		dao.close();
	}

	/**
	 * Inserts nearby boxes through the same DAO call as saveDoubleBoxes, but with eight fields, no
	 * load time and no exchange code recorded in preferences.
	 */
	private void saveNearbyBoxes() {
		ok = 0;
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						String[] contacto = {
								data.optString("cd_central"),
								data.optString("cd_manzana"),
								data.optString("cd_caja"),
								data.optString("cd_elemento_red"),
								data.optString("nu_desde"),
								data.optString("nu_hasta"),
								data.optString("tx_tipo_caja").trim(),
								data.optString("tx_domicilio_caja")
						};

						ok = dao.insertCajaDoble(contacto);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dao.close();
			}
		}
	}

	/**
	 * Inserts double boxes with a shared load time. It then stores in "Inicio" the exchange code
	 * of the last element parsed without error, or an empty string when every element failed.
	 */
	private void saveDoubleBoxes() {
		ok = 0;
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				String cdCentral = "";
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();
                SharedPreferences prefs = context.getSharedPreferences("Inicio",
                        Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						String[] contacto = {
								data.optString("cd_central"),
								data.optString("cd_manzana"),
								data.optString("cd_caja"),
								data.optString("cd_elemento_red"),
								data.optString("nu_desde"),
								data.optString("nu_hasta"),
								data.optString("tx_tipo_caja").trim(),
								data.optString("tx_domicilio_caja"),
								sdf.format(cal.getTime())
						};

						ok = dao.insertCajaDoble(contacto);
						// Overwritten per element, so the value saved below belongs to the last
						// element that reached this line.
						cdCentral = data.optString("cd_central");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				editor.putString("cd_central", cdCentral);
				editor.apply();
				dao.close();
			}
		}
	}

	/**
	 * Reads only the first element and marks the note for that activity and line as sent.
	 */
	private void sendNote() {
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);

					dao.uEnvioNota(data.optString("cd_actuacion"),
							data.optString("cd_ani"));

					Log.i("ActualizaDB",
							"Se agregó la nota de: "
									+ data.optString("cd_actuacion") + " | "
									+ data.optString("cd_ani"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		dao.close();
	}

	/**
	 * Marks the stock adjustment with the given id as sent and stamps it with the current
	 * day-first time; only the first element is read.
	 */
	private void saveStockAdjustment() {
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm:ss", Locale.getDefault());
					Calendar cal = Calendar.getInstance();

					data = jsonData.getJSONObject(0);

					dao.uAjusteStock(data.optString("id"),
							sdf.format(cal.getTime()));

					Log.i("ActualizaDB",
							"Se agregó la nota de: "
									+ data.optString("cd_actuacion") + " | "
									+ data.optString("cd_ani"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		dao.close();
	}

	/**
	 * Marks the ADSL test record named by registro as sent. optInt yields 0 when the key is
	 * missing or not numeric, and that 0 is passed on.
	 */
	private void sendAdslTest() {
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);

					dao.uEnvioAdsl(data.optInt("registro"));

					Log.i("ActualizaDB",
							"Se envió el registro ADSL: "
									+ data.optInt("registro"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		dao.close();
	}

	/**
	 * Same as sendAdslTest, for a PDLA test record.
	 */
	private void sendPdlaTest() {
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);

					dao.uEnvioPdla(data.optInt("registro"));

					Log.i("ActualizaDB",
							"Se envió el registro PDLA: "
									+ data.optInt("registro"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		dao.close();
	}

	/**
	 * Applies the answer to a password renewal. The "Inicio" counter of remaining days is reset to
	 * the maximum the server sends, and the last change date and the maximum are stored. When the
	 * reply's remaining days equal the maximum, the pending password in "Login" replaces the
	 * stored one and renovarOk is set.
	 */
	private void renewPassword() {
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);

					SharedPreferences prefs = context.getSharedPreferences(
							"Inicio", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();

					// Stores tx_max_dias, not tx_dias_restantes, as the remaining days, so after a
					// renewal the counter restarts at the full period; with tx_max_dias 90 it
					// shows 90.
					editor.putInt("tx_dias_restantes",
							data.optInt("tx_max_dias"));
					editor.putString("tx_ultimo_cambio",
							data.optString("tx_ultimo_cambio"));
					editor.putInt("tx_max_dias", data.optInt("tx_max_dias"));
					editor.apply();

					// Borrar de shared el password nuevo si fue exitoso
					if (data.optInt("tx_dias_restantes") == data
							.optInt("tx_max_dias")) {
						// Both values come from optInt, so a reply without either key compares 0
						// with 0 and also promotes the pending password. If nuevacontrasena is
						// absent, the stored password becomes an empty string.
						SharedPreferences prefs2 = context
								.getSharedPreferences("Login",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor2 = prefs2.edit();
						editor2.putString("contrasena",
								prefs2.getString("nuevacontrasena", ""));
						editor2.putBoolean("renovarOk", true);
						editor2.remove("nuevacontrasena");
						editor2.apply();
					}

					Log.i("ActualizaDB",
							"Ultimo cambio de contraseña: "
									+ data.optString("tx_ultimo_cambio") + " "
									+ data.optString("tx_ultimo_cambio") + " / "
									+ data.optInt("tx_max_dias"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Replaces the stock table with an inventory reply and returns "ok" or "nok". inventories is
	 * an array of arrays; each inner array is a list of name/value pairs that together form one
	 * row. For example, [{"name":"type","value":"A"},{"name":"quantity","value":"3"}] becomes
	 * tx_material A and nu_cantidad 3. Names other than the four recognised ones are ignored, and
	 * a null object returns "nok" without touching the table.
	 */
	public String actualizarStock(JSONObject data) {

		dao.openw();
		String resultado = "";

		if (data != null) {
			ContentValues values = new ContentValues();
			// Set to success up front and changed only by the result code check or a parse error.
			resultado = "ok";

			try {
				//No hubo error
				if (data.getInt("result_code") == 0) {
					// A result_code other than 0 returns "nok" without touching stored stock. A
					// missing key throws, and the method then returns "nok".
					JSONObject inventoryList = data.getJSONObject("inventory_list");
					JSONArray inventories = inventoryList.getJSONArray("inventories");

					// Borro el inventario existente
					dao.deleteStock();

					// The stock table has already been cleared at this point. A JSONException from
					// here on leaves only the rows inserted so far, and the method returns
					// "nok".
					if (inventories != null) {
						if (inventories.length() > 0) {
							for (int x = 0; x < inventories.length(); x++) {
								JSONArray inventory = inventories.getJSONArray(x);

								for (int y = 0; y < inventory.length(); y++) {
									JSONObject inv = inventory.getJSONObject(y);

									if (inv.getString("name").contentEquals("type")) {
										values.put("tx_material", inv.getString("value"));
									} else if (inv.getString("name").contentEquals("quantity")) {
										values.put("nu_cantidad", inv.getString("value"));
									} else if (inv.getString("name").contentEquals("XI_SAP_CODE")) {
										values.put("cd_material", inv.getString("value"));
									} else if (inv.getString("name").contentEquals("XI_BULK_SAP")) {
										values.put("tx_material_lote", inv.getString("value"));
									}
								}

								dao.insertStock(values);
								// One ContentValues is reused for every row. Clearing it stops a
								// field present in one inner array from leaking into a following
								// row that lacks it.
								values.clear();
							}//for cant inventory
						}//if cant inventories
					}// if inventories
				} else {
					resultado = "nok";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				resultado = "nok";
			}
		} else {
			resultado = "nok";
		}
		// Closed on every path, including the "nok" ones.
		dao.close();
		return resultado;
	}

	/**
	 * Stores one PDLA test result with the caller's test type in the second slot, and returns
	 * "ok", or "nok" for a null object. The fourth slot is always "1".
	 */
	public String actualizarPDLA(JSONObject data, String tipo) {
		dao.openw();
		String resultado = "";

		if (data != null) {
			String fecha;

			// isNull is true both for a missing key and for an explicit JSON null, and either case
			// falls back to the current local time.
			if (data.isNull("fecha")) {
				fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).format(new Date());
			} else {
				fecha = data.optString("fecha");
			}

			String[] prueba_pdla = {
					data.optString("ani"),
					tipo,
					data.optString("codigoResultado"),
					String.valueOf(1),
					fecha,
			};

			dao.insertPruebaPdla2(prueba_pdla);

			resultado = "ok";
		} else {
			resultado = "nok";
		}
		dao.close();
		return resultado;
	}
	/**
	 * This overload stores the whole received object as text in the slot the other overload fills
	 * with the test type, and reports through a boolean instead of a string.
	 */
	public boolean actualizarPDLA(JSONObject data) {
		dao.openw();
		boolean resultado = true;
		String message = data.toString();

		if (data != null) {
			String fecha;

			// Uses the same fallback to the current time as the other overload, here without a
			// zone offset.
			if (data.isNull("fecha")) {
				fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date());
			} else {
				fecha = data.optString("fecha");
			}

			String[] prueba_pdla = {
					data.optString("ani"),
					message,
					data.optString("codigoResultado"),
					String.valueOf(1),
					fecha,
			};

			dao.insertPruebaPdla2(prueba_pdla);

		} else {
			resultado = false;
		}
		dao.close();
		return resultado;
	}

	/**
	 * Stores one ONT test: the line from the object, a time, and the caller's message in the raw
	 * JSON column. Returns "ok", or "nok" for a null object.
	 */
	public String actualizarOntPrueba(JSONObject data, String message) {
		Log.i("ActualizaDB", data.toString());
		dao.openw();
		String resultado;

		if (data != null) {
			String fecha;

			if (data.isNull("fecha")) {
				fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZZZZZ",
						Locale.getDefault()).format(new Date());
			} else {
				fecha = data.optString("fecha");
			}

			ContentValues values = new ContentValues();
			values.put("tx_ani", data.optString("ani"));
			values.put("ts_actualizacion", fecha);
			values.put("tx_json", message);

			dao.insertPruebaOnt(values);

			resultado = "ok";
		} else {
			resultado = "nok";
		}
		dao.close();
		return resultado;
	}

	/**
	 * Upserts the ASSIA optimisation result for the line stored as mi_ani in "Inicio" (an empty
	 * string when unset), stamped with the current day-first time. The message goes to the
	 * tx_json_optimiza column. Returns "nok" only for a null message.
	 */
	public String actualizarAssiaOptimizaDo(String message) {
		Log.i("ActualizaDB", message);
		dao.openw();
		String resultado;

		if (message != null) {
			final String mi_time = "dd/MM/yyyy HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(mi_time, Locale.getDefault());
			String fecha = sdf.format(new Date());

			// Obtener ANI
			prefs = context.getSharedPreferences(
					"Inicio", Context.MODE_PRIVATE
			);
			String mi_ani = prefs.getString("mi_ani", "");

			ContentValues values = new ContentValues();
			values.put("tx_ani", mi_ani);
			values.put("ts_actualizacion", fecha);
			values.put("tx_json_optimiza", message);

			dao.upsertAssia(values);

			resultado = "ok";
		} else {
			resultado = "nok";
		}
		dao.close();
		return resultado;
	}

	/**
	 * Counterpart of actualizarAssiaOptimizaDo that writes the message to the verification column
	 * of the same line's row instead.
	 */
	public String actualizarAssiaOptimizaCheck(String message) {
		Log.i("ActualizaDB", message);
		dao.openw();
		String resultado;

		if (message != null) {
			final String mi_time = "dd/MM/yyyy HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(mi_time, Locale.getDefault());
			String fecha = sdf.format(new Date());

			// Obtener ANI
			prefs = context.getSharedPreferences(
					"Inicio", Context.MODE_PRIVATE
			);
			String mi_ani = prefs.getString("mi_ani", "");

			ContentValues values = new ContentValues();
			values.put("tx_ani", mi_ani);
			values.put("ts_actualizacion", fecha);
			values.put("tx_json_verifica", message);

			dao.upsertAssia(values);

			resultado = "ok";
		} else {
			resultado = "nok";
		}
		dao.close();
		return resultado;
	}

	/**
	 * Stores each ADSL test result as one positional array. Every element must carry conexion,
	 * sincronismo, extra and info objects; if any is missing, getJSONObject throws and that
	 * element is skipped. ok holds the insert result of the last stored test.
	 */
	public void actualizarADSL(int ms) {
		ok = 0;
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
				Calendar cal = Calendar.getInstance();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						String lastUpdated = "";

						//Se declaran los sub JSONObject adsl
						JSONObject conexion = data.getJSONObject("conexion");
						JSONObject sincronismo = data.getJSONObject("sincronismo");
						JSONObject extra = data.getJSONObject("extra");
						JSONObject info = data.getJSONObject("info");

						try {
							// Turns the compact server timestamp (yyyyMMdd HH:mm:ss) into the
							// day-first form. If it does not parse, lastUpdated stays empty and
							// the row is still stored.
							lastUpdated = sdf1.format(sdf2.parse(data.optString("timestamp")));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Several slots are normalised on the way in. sincronizado "true" becomes
						// "SI" and anything else "NO"; a JSON null profile, user or start becomes
						// an empty string; cantidadResincronismos "false" becomes "N/D". The
						// connection info gets " Bloqueado" appended when bloqueadoSpecified is
						// "true", but only when info itself is not null, because the ternary
						// covers the whole concatenation. Positions must line up with
						// insertPruebaAdls.
						String[] prueba_adsl = {
								data.optString("ani"),
								sincronismo.optString("distancia"),
								sincronismo.optString("velocidadContratada"),
								sincronismo.optString("sincronizado").contentEquals("true") ? "SI" : "NO",
								sincronismo.isNull("perfil") ? "" : sincronismo.optString("perfil"),
								sincronismo.optString("velocidadSincronizadaDown"),
								sincronismo.optString("velocidadSincronizadaUp"),
								sincronismo.optString("velocidadMaximaDown"),
								sincronismo.optString("velocidadMaximaUp"),
								sincronismo.optString("atenuacionDown"),
								sincronismo.optString("atenuacionUp"),
								sincronismo.optString("senalRuidoDown"),
								sincronismo.optString("senalRuidoUp"),
								extra.optString("resincronismos"),
								sincronismo.optString("assiaOpmizacionIniciada"),
								lastUpdated,
								extra.optString("sesionEstado"),
								conexion.isNull("usuario") ? "" : conexion.optString("usuario"),
								conexion.isNull("inicio") ? "" : conexion.optString("inicio"),
								conexion.isNull("info") ? "" : conexion.optString("info") + (sincronismo.optString("bloqueadoSpecified").contentEquals("true") ? " Bloqueado" : ""),
								extra.optString("sesionReconexion"),
								conexion.optString("cantidadResincronismos").contentEquals("false") ? "N/D" : conexion.optString("cantidadResincronismos"),
								"1",
								extra.optString("velocidadSincronizadaDownCorrecta"),
								extra.optString("velocidadSincronizadaUpCorrecta"),
								extra.optString("perfilCorrecto"),
								extra.optString("srDownCorrecto"),
								extra.optString("srUpCorrecto"),
								extra.optString("ocupacionDownCorrecta"),
								extra.optString("ocupacionUpCorrecta"),
								extra.optString("sesionEstado"),
								extra.optString("sesionTerminacion"),
								extra.optString("esCronico"),
								extra.optString("masivaTb"),
								extra.optString("masivaXDsl"),
								extra.optString("estabilidad"),
								extra.optString("esIpCliente"),
								extra.optString("ip"),
								info.toString()
						};

						ok = dao.insertPruebaAdls(prueba_adsl);
						Log.i("ActualizaDB", "Se insertó la prueba  " + String.valueOf(ok));

						// The block and pin are copied to the activity for the same line only when
						// blockAdsl is present and is not the placeholder "N/D".
						if (!extra.isNull("blockAdsl")) {
							if (!extra.optString("blockAdsl").contentEquals("N/D")) {
								String[] datos = {
										extra.optString("blockAdsl"),
										extra.optString("pinAdsl"),
								};
								dao.uDatosRedActuacion(data.optString("ani"), datos);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		dao.close();
	}

	/**
	 * Handles the login reply from the first element. The password-age counters go to "Inicio". A
	 * credential row named by the cred_red_telefonica string is inserted or updated with the user
	 * and password kept in "Login", or "NN" when they are missing.
	 */
	private void saveLogin() {

		if (jsonData != null) {
			JSONObject data;
			int cantLogin = jsonData.length();

			try {
				if (cantLogin > 0) {
					SimpleDateFormat currentDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
					data = jsonData.getJSONObject(0);

					SharedPreferences prefs2 = context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
					SharedPreferences prefs3 = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor2 = prefs2.edit();

					// Stored one day lower than the server value. With no value, the default 1000
					// gives 999, and the maximum defaults to 90.
					editor2.putInt("tx_dias_restantes", data.optInt("tx_dias_restantes", 1000) - 1);
					editor2.putString("tx_ultimo_cambio", data.optString("tx_ultimo_cambio"));
					editor2.putInt("tx_max_dias", data.optInt("tx_max_dias", 90));
					editor2.apply();
					// Read again without a default, so a missing value here is 0 and the validity
					// window below ends now.
					int diasRestantes = data.optInt("tx_dias_restantes");

					// Local DAO for the credentials database; it shadows the dao field within this
					// method.
					DaoSqliteCredenciales dao = new DaoSqliteCredenciales(context);
					dao.openw();

					ContentValues values = new ContentValues();
					values.put("tx_titulo", context.getString(R.string.cred_red_telefonica));
					values.put("tx_usuario", prefs3.getString("usuario", "NN"));
					values.put("tx_contrasena", prefs3.getString("contrasena", "NN"));
					values.put("im_icon","ic_tasa");
					values.put("cd_tipo", 10);

					try {
						// The last change date must be day-first without a time. ts_hasta is now
						// plus the remaining days in hours, so 30 days gives 720 hours. If the
						// date does not parse, both ts_desde and ts_hasta are left out of the row.
						Date fechaManana = currentDate.parse(data.optString("tx_ultimo_cambio"));
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.HOUR, (diasRestantes*24));

						values.put("ts_desde", sdf.format(fechaManana));
						values.put("ts_hasta", sdf.format(calendar.getTime()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					//Chequeamos si existe el titulo o lo agregamos
					dao.guardarPorTitulo(values, context.getString(R.string.cred_red_telefonica));

					Log.i("ActualizaDB", "Ultimo cambio de contraseña: "
							+ data.optString("tx_ultimo_cambio") + " "
							+ data.optString("tx_ultimo_cambio") + " / "
							+ data.optInt("tx_max_dias"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the first element's production figures into the "Produccion" preferences. Each float
	 * is 0 when the key is missing or JSON null; otherwise its text is parsed. A present value
	 * must therefore be a numeric string, since NumberFormatException is not caught here.
	 */
	private void saveProduction() {

		JSONObject data;
		Calendar cal = Calendar.getInstance();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				SharedPreferences prefs = context.getSharedPreferences(
						"Produccion", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				try {
					data = jsonData.getJSONObject(0);

					editor.putInt("cd_idsap", data.optInt("cd_idsap"));
					editor.putInt("cd_month", data.optInt("nu_month"));
					editor.putInt("cd_year", data.optInt("nu_year"));

					// Every figure below follows this pattern: isNull first, then the text parsed
					// as a float, so "12.5" stores 12.5f. The optString default matters only for a
					// missing key, which isNull has already handled.
					editor.putFloat("nu_produccion_equiv",   data.isNull("nu_produccion_equiv") ? 0.0f : Float.parseFloat(data.optString("nu_produccion_equiv", "0")));
					editor.putFloat("nu_horas_productivas",  data.isNull("nu_horas_productivas") ? 0.0f : Float.parseFloat(data.optString("nu_horas_productivas", "0")));
					editor.putFloat("nu_productividad_equiv",    data.isNull("nu_productividad_equiv") ? 0.0f : Float.parseFloat(data.optString("nu_productividad_equiv", "0")));
					editor.putFloat("nu_ref_productividad_equiv",    data.isNull("nu_ref_productividad_equiv") ? 0.0f : Float.parseFloat(data.optString("nu_ref_productividad_equiv", "0")));
					editor.putFloat("nu_produccion_reit",    data.isNull("nu_produccion_reit") ? 0.0f : Float.parseFloat(data.optString("nu_produccion_reit", "0")));
					editor.putFloat("nu_produccion",     data.isNull("nu_produccion") ? 0.0f : Float.parseFloat(data.optString("nu_produccion", "0")));
					editor.putFloat("nu_tasa_reiterado",     data.isNull("nu_tasa_reiterado") ? 0.0f : Float.parseFloat(data.optString("nu_tasa_reiterado", "0")));
					editor.putFloat("nu_ref_reiterado",  data.isNull("nu_ref_reiterado") ? 0.0f : Float.parseFloat(data.optString("nu_ref_reiterado", "0")));
					editor.putFloat("nu_total",  data.isNull("nu_total") ? 0.0f : Float.parseFloat(data.optString("nu_total", "0")));
					editor.putFloat("nu_atendidas",  data.isNull("nu_atendidas") ? 0.0f : Float.parseFloat(data.optString("nu_atendidas", "0")));
					editor.putFloat("nu_punteria",   data.isNull("nu_punteria") ? 0.0f : Float.parseFloat(data.optString("nu_punteria", "0")));
					editor.putFloat("nu_ref_punteria",   data.isNull("nu_ref_punteria") ? 0.0f : Float.parseFloat(data.optString("nu_ref_punteria", "0")));
					editor.putFloat("nu_informadas",     data.isNull("nu_informadas") ? 0.0f : Float.parseFloat(data.optString("nu_informadas", "0")));
					editor.putFloat("nu_actuaciones_atendidas",  data.isNull("nu_actuaciones_atendidas") ? 0.0f : Float.parseFloat(data.optString("nu_actuaciones_atendidas", "0")));
					editor.putFloat("nu_eficiencia",     data.isNull("nu_eficiencia") ? 0.0f : Float.parseFloat(data.optString("nu_eficiencia", "0")));
					editor.putFloat("nu_ref_eficiencia",     data.isNull("nu_ref_eficiencia") ? 0.0f : Float.parseFloat(data.optString("nu_ref_eficiencia", "0")));
					editor.putFloat("nu_sin_reiteracion",    data.isNull("nu_sin_reiteracion") ? 0.0f : Float.parseFloat(data.optString("nu_sin_reiteracion", "0")));
					editor.putFloat("nu_con_reiteracion",    data.isNull("nu_con_reiteracion") ? 0.0f : Float.parseFloat(data.optString("nu_con_reiteracion", "0")));
					editor.putFloat("nu_equivalente",    data.isNull("nu_equivalente") ? 0.0f : Float.parseFloat(data.optString("nu_equivalente", "0")));
					editor.putFloat("nu_ref_produccion_equiv",   data.isNull("nu_ref_produccion_equiv") ? 0.0f : Float.parseFloat(data.optString("nu_ref_produccion_equiv", "0")));
					editor.putFloat("nu_horas_programadas",  data.isNull("nu_horas_programadas") ? 0.0f : Float.parseFloat(data.optString("nu_horas_programadas", "0")));
					editor.putFloat("nu_disponibilidad", data.isNull("nu_disponibilidad") ? 0.0f : Float.parseFloat(data.optString("nu_disponibilidad", "0")));
					editor.putFloat("nu_ref_disponibilidad", data.isNull("nu_ref_disponibilidad") ? 0.0f : Float.parseFloat(data.optString("nu_ref_disponibilidad", "0")));

					editor.apply();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i("ActualizaDB", "Se agregaron " + String.valueOf(ok) + " incentivo");
			}
		}
	}

	/**
	 * Updates the coordinates of element, box and cabinet for each activity. The activity code
	 * goes last and is read with optInt, so a missing or non-numeric code becomes "0". ok keeps
	 * the result of the last update.
	 */
	private void updateGeocoding() {
		ok = 0;
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						String[] values = {
								data.optString("nu_latitud_elemento"),
								data.optString("nu_longitud_elemento"),
								data.optString("nu_latitud_caja"),
								data.optString("nu_longitud_caja"),
								data.optString("nu_latitud_armario"),
								data.optString("nu_longitud_armario"),
								String.valueOf(data.optInt("cd_actuacion"))
						};
						ok = dao.uGeoCodificado(values);
						Log.i("ActualizaDB", "Se actualizó la geocodificacion  " + String.valueOf(ok));

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dao.close();
			}
		}
	}

	/**
	 * Delegates wiping the app's data to LoginActivity, passing true as the second argument.
	 */
	private void clearAppData() {
		LoginActivity.clearApplicationData(context, true);
	}

	/**
	 * Marks the activity of the first element as closed with flag 1. closeActuacionOnDelete runs
	 * the same update, so "actuaciones_end" and "actuaciones_del" leave the same stored state.
	 */
	private void closeActuacionOnEnd() {
		ok = 0;
		JSONObject data;

		dao.openw();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);
					ok = dao.uActuacionCerradaByActuacion(data.optString("cd_actuacion"), 1);
					Log.i("ActualizaDB", "Se cerró la actuación con registro Nro: " + String.valueOf(ok));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		dao.close();
	}

	/**
	 * Runs the same update as closeActuacionOnEnd, for the "actuaciones_del" action.
	 */
	private void closeActuacionOnDelete() {
		ok = 0;
		JSONObject data;

		dao.openw();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);
					ok = dao.uActuacionCerradaByActuacion(data.optString("cd_actuacion"), 1);
					Log.i("ActualizaDB", "Se cerró la actuación con registro Nro: " + String.valueOf(ok));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		dao.close();
	}

	/**
	 * Marks the network survey row whose _id the server echoed as sent. The id is read with optInt
	 * and passed as text, so a missing id becomes "0".
	 */
	private void updateNetworkState() {
		ok = 0;
		JSONObject data;

		dao.openw();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);
					ok = dao.uEstadoRedEnvio(String.valueOf(data.optInt("_id")));
					Log.i("ActualizaDB", "Se actualizo el estado de red:  " + String.valueOf(ok));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dao.close();
			}
		}
	}

	/**
	 * Replaces the photo classification tree. Old rows are deleted and the sync time is stored in
	 * "Inicio" before any insert, so a failing element still leaves the new timestamp and only the
	 * rows that parsed. Numeric codes come through optInt and default to 0.
	 */
	private void saveTreeBranches() {
		ok = 0;
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				Log.i("ActualizaDB", "Cantidad de Ramas: " + String.valueOf(jsonData.length()));
				dao.deleteRamasArbol();

				//Guardamos la última actualización del arbol en pref
				editor.putLong("arbol_fotos_ts", Calendar.getInstance().getTimeInMillis());
				editor.apply();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						String[] ramaArbol = {
								String.valueOf(data.optInt("cd_arbol")),
								String.valueOf(data.optInt("cd_clasificacion")),
								String.valueOf(data.optInt("cd_elemento")),
								String.valueOf(data.optInt("cd_suceso")),
								data.optString("tx_clasificacion"),
								data.optString("tx_elemento"),
								data.optString("tx_suceso")};

						ok = dao.insertArbolFotos(ramaArbol);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		dao.close();
	}

	/**
	 * Loads the fixed preventive-maintenance task tree written in the code into its table,
	 * replacing what was there. The parsed list overwrites jsonData, so any later actualiza call
	 * on the same instance works on this list instead of the original payload. It throws
	 * JSONException only if the literal itself fails to parse.
	 */
	public void actualizarArbolPreventivo() throws JSONException {
        JSONObject jsonObject = new JSONObject(
                "{ \"result\": \"SUCCESS\", \"items\": [" +
                    "{ \"cd_arbol\": 0, \"cd_elemento\": 0, \"tx_elemento\": \"Seleccione\", \"cd_tarea\": 0, \"tx_tarea\": null, \"tx_unidad\": null, \"nu_max\": null, \"cd_extra\": 0, \"tx_extra\": null }, " +
                    "{ \"cd_arbol\": 1, \"cd_elemento\": 1, \"tx_elemento\": \"caja_cu\", \"cd_tarea\": 1, \"tx_tarea\": \"Cambiar caja\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 0, \"tx_extra\": null }, " +
                        "{ \"cd_arbol\": 2, \"cd_elemento\": 1, \"tx_elemento\": \"caja_cu\", \"cd_tarea\": 2, \"tx_tarea\": \"Cambiar empalme\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 1, \"tx_extra\": \"c/ cambio\" }, " +
                        "{ \"cd_arbol\": 3, \"cd_elemento\": 1, \"tx_elemento\": \"caja_cu\", \"cd_tarea\": 2, \"tx_tarea\": \"Cambiar empalme\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 2, \"tx_extra\": \"s/ cambio\" }, " +
                        "{ \"cd_arbol\": 4, \"cd_elemento\": 1, \"tx_elemento\": \"caja_cu\", \"cd_tarea\": 3, \"tx_tarea\": \"Poner Prot. Elect.\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 0, \"tx_extra\": null }, " +
                        "{ \"cd_arbol\": 5, \"cd_elemento\": 1, \"tx_elemento\": \"caja_cu\", \"cd_tarea\": 4, \"tx_tarea\": \"Cambiar bajada\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"cd_extra\": 0, \"tx_extra\": null }, " +
                        "{ \"cd_arbol\": 25, \"cd_elemento\": 2, \"tx_elemento\": \"poste\", \"cd_tarea\": 5, \"tx_tarea\": \"Cambiar Poste Cabecera\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 0, \"tx_extra\": null }, " +
                        "{ \"cd_arbol\": 26, \"cd_elemento\": 2, \"tx_elemento\": \"poste\", \"cd_tarea\": 6, \"tx_tarea\": \"Cambiar Poste Ramal\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 0, \"tx_extra\": null }, " +
                        "{ \"cd_arbol\": 27, \"cd_elemento\": 2, \"tx_elemento\": \"poste\", \"cd_tarea\": 7, \"tx_tarea\": \"Cambiar Poste TRD\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 0, \"tx_extra\": null }, " +
                        "{ \"cd_arbol\": 7, \"cd_elemento\": 2, \"tx_elemento\": \"poste\", \"cd_tarea\": 8, \"tx_tarea\": \"Estribar Poste\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 4, \"tx_extra\": \"Total\" }, " +
                        "{ \"cd_arbol\": 8, \"cd_elemento\": 2, \"tx_elemento\": \"poste\", \"cd_tarea\": 8, \"tx_tarea\": \"Estribar Poste\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"cd_extra\": 5, \"tx_extra\": \"Medio\" }, " +
						"{ \"cd_arbol\": 9, \"cd_elemento\": 3, \"tx_elemento\": \"armario\", \"cd_tarea\": 9, \"tx_tarea\": \"Cambiar M\u00f3dulos Prim\", \"tx_unidad\": \"u\", \"nu_max\": 10, \"cd_extra\": 6, \"tx_extra\": \"Krone\" }, " +
						"{ \"cd_arbol\": 10, \"cd_elemento\": 3, \"tx_elemento\": \"armario\", \"cd_tarea\": 9, \"tx_tarea\": \"Cambiar M\u00f3dulos Prim\", \"tx_unidad\": \"u\", \"nu_max\": 10, \"cd_extra\": 7, \"tx_extra\": \"Pouyet\" }, " +
						"{ \"cd_arbol\": 11, \"cd_elemento\": 3, \"tx_elemento\": \"armario\", \"cd_tarea\": 9, \"tx_tarea\": \"Cambiar M\u00f3dulos Prim\", \"tx_unidad\": \"u\", \"nu_max\": 10, \"cd_extra\": 8, \"tx_extra\": \"otros\" }, " +
						"{ \"cd_arbol\": 12, \"cd_elemento\": 3, \"tx_elemento\": \"armario\", \"cd_tarea\": 10, \"tx_tarea\": \"Cambiar M\u00f3dulos Sec\", \"tx_unidad\": \"u\", \"nu_max\": 10, \"cd_extra\": 6, \"tx_extra\": \"Krone\" }, " +
						"{ \"cd_arbol\": 13, \"cd_elemento\": 3, \"tx_elemento\": \"armario\", \"cd_tarea\": 10, \"tx_tarea\": \"Cambiar M\u00f3dulos Sec\", \"tx_unidad\": \"u\", \"nu_max\": 10, \"cd_extra\": 7, \"tx_extra\": \"Pouyet\" }, " +
						"{ \"cd_arbol\": 14, \"cd_elemento\": 3, \"tx_elemento\": \"armario\", \"cd_tarea\": 10, \"tx_tarea\": \"Cambiar M\u00f3dulos Sec\", \"tx_unidad\": \"u\", \"nu_max\": 10, \"cd_extra\": 8, \"tx_extra\": \"otros\" }, " +
						"{ \"cd_arbol\": 15, \"cd_elemento\": 3, \"tx_elemento\": \"armario\", \"cd_tarea\": 11, \"tx_tarea\": \"Cambiar cruzadas\", \"tx_unidad\": \"u\", \"nu_max\": 10, \"cd_extra\": 0, \"tx_extra\": null }, " +
						"{ \"cd_arbol\": 15, \"cd_elemento\": 3, \"tx_elemento\": \"armario\", \"cd_tarea\": 15, \"tx_tarea\": \"Desmontar cruzadas\", \"tx_unidad\": \"u\", \"nu_max\": 10, \"cd_extra\": 0, \"tx_extra\": null }" +
                    " ] }"
        );
        // The items array is read back as text and parsed again into a new JSONArray.
        jsonData = new JSONArray(jsonObject.getString("items"));
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				Log.i("ActualizaDB", "Cantidad de Ramas: " + String.valueOf(jsonData.length()));
				dao.deleteRamasArbolPreventivo();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						ContentValues values = new ContentValues();
						// JSON keys are renamed for the table: tx_elemento to tx_elemento_red,
						// tx_unidad to cd_unidad, and nu_max to nu_maximo. A null nu_max, as in
						// the first entry, becomes 0 through optInt.
						values.put("cd_arbol", data.optInt("cd_arbol"));
						values.put("tx_elemento_red", data.optString("tx_elemento"));
						values.put("tx_tarea", data.optString("tx_tarea"));
						values.put("cd_unidad", data.optString("tx_unidad"));
						values.put("nu_maximo", data.optInt("nu_max"));
						// isNull stores a JSON null as a SQL NULL instead of passing it through
						// optString.
						values.put("tx_extra", data.isNull("tx_extra") ? null : data.optString("tx_extra"));
						Log.i("ActualizaDB", "Valores a insertar en árbol: " + values);
						ok = dao.insertArbolPreventivo(values);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		dao.close();
	}

	/**
	 * Same as actualizarArbolPreventivo for the fixed risk task tree, read from the "tareas" array
	 * and stored through the risk tree DAO calls. It also overwrites jsonData.
	 */
	public void actualizarArbolRiesgo() throws JSONException{
		JSONObject jsonObject = new JSONObject("{ " +
				"\"tareas\": [" +
					"{ \"cd_arbol\": 0, \"cd_elemento\": 0, \"tx_elemento\": \"Seleccione\", \"tx_tarea\": null, \"tx_unidad\": null, \"nu_max\": null, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310001, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Cambiar caja\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310002, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Cambiar empalme\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": \"c/ cambio\" }, " +
					"{ \"cd_arbol\": 34310003, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Cambiar empalme\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": \"s/ cambio\" }, " +
					"{ \"cd_arbol\": 34310004, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Poner Prot. El\u00e9c.\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310005, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Poner Prot. El\u00e9c.\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310006, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Poner Prot. Elect.\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310007, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Cambiar bajada\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310008, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Reacondicionar Bajada\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310009, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Desmontar Bajada\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310010, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Trasladar Bajada\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34310011, \"cd_elemento\": 343, \"tx_elemento\": \"Caja\", \"tx_tarea\": \"Ninguna\", \"tx_unidad\": \"\", \"nu_max\": 0, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510001, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Cambiar a\u00e9reo\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": \"c/ Latiguillo\" }, " +
					"{ \"cd_arbol\": 34510002, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Cambiar a\u00e9reo\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": \"s/ Latiguillo\" }, " +
					"{ \"cd_arbol\": 34510003, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reap. y Cierre A\u00e9reo\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510004, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reformar A\u00e9reo\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": \"c/Latiguillo\" }, " +
					"{ \"cd_arbol\": 34510005, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reformar A\u00e9reo\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": \"s/Latiguillo\" }, " +
					"{ \"cd_arbol\": 34510006, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reformar Subterr\u00e1neo\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": \"c/Latiguillo\" }, " +
					"{ \"cd_arbol\": 34510007, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reformar Subterr\u00e1neo\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": \"s/Latiguillo\" }, " +
					"{ \"cd_arbol\": 34510008, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Cambiar Subterr\u00e1neo\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510009, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reap. y Cierre sub.\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510010, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reap. y Cierre arq.\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510011, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reformar sub.\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": \"c/Latiguillo\" }, " +
					"{ \"cd_arbol\": 34510012, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Reformar sub.\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": \"s/Latiguillo\" }, " +
					"{ \"cd_arbol\": 34510013, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Cambio TP\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510014, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Instalar bloqueo\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510015, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Instalar manta MTC\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510016, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Realizar cala\", \"tx_unidad\": \"u\", \"nu_max\": 25, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34510017, \"cd_elemento\": 345, \"tx_elemento\": \"Empalme\", \"tx_tarea\": \"Ninguna\", \"tx_unidad\": \"\", \"nu_max\": 0, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34210001, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Cambio secci\u00f3n aereo\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": \"c/Cambio\" }, " +
					"{ \"cd_arbol\": 34210002, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Cambio secci\u00f3n aereo\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": \"s/Cambio\" }, " +
					"{ \"cd_arbol\": 34210003, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Inst. secci\u00f3n aereo\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": \"c/Cambio\" }, " +
					"{ \"cd_arbol\": 34210004, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Inst. secci\u00f3n aereo\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": \"s/Cambio\" }, " +
					"{ \"cd_arbol\": 34210005, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Desm. secci\u00f3n aereo\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34210008, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Cambio secci\u00f3n sub.\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": \"c/Cambio\" }, " +
					"{ \"cd_arbol\": 34210009, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Cambio secci\u00f3n sub.\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": \"s/Cambio\" }, " +
					"{ \"cd_arbol\": 34210010, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Inst. secci\u00f3n sub.\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": \"c/Cambio\" }, " +
					"{ \"cd_arbol\": 34210011, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Inst. secci\u00f3n sub.\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": \"s/Cambio\" }, " +
					"{ \"cd_arbol\": 34210012, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Desm. secci\u00f3n sub.\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34210013, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Protecci\u00f3n neum\u00e1tica\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34210014, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Protecci\u00f3n el\u00e9ctrica\", \"tx_unidad\": \"u\", \"nu_max\": 1, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34210015, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Realizar cala\", \"tx_unidad\": \"mts\", \"nu_max\": 1000, \"tx_extra\": null }, " +
					"{ \"cd_arbol\": 34210016, \"cd_elemento\": 342, \"tx_elemento\": \"Cable\", \"tx_tarea\": \"Ninguna\", \"tx_unidad\": \"\", \"nu_max\": 0, \"tx_extra\": null }" +
				"] }");
		jsonData = new JSONArray(jsonObject.getString("tareas"));
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				Log.i("ActualizaDB", "Cantidad de Ramas: " + String.valueOf(jsonData.length()));
				dao.deleteRamasArbolRiesgo();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						ContentValues values = new ContentValues();
						// Uses the same column renaming as the preventive tree. The eight-digit
						// codes here still fit in an int, so optInt keeps them intact.
						values.put("cd_arbol", data.optInt("cd_arbol"));
						values.put("tx_elemento_red", data.optString("tx_elemento"));
						values.put("tx_tarea", data.optString("tx_tarea"));
						values.put("cd_unidad", data.optString("tx_unidad"));
						values.put("nu_maximo", data.optInt("nu_max"));
						values.put("tx_extra", data.isNull("tx_extra") ? null : data.optString("tx_extra"));
						Log.i("ActualizaDB", "Valores a insertar en árbol: " + values);
						ok = dao.insertArbolRiesgo(values);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		dao.close();
	}

	/**
	 * Hands the whole payload and the shared "Inicio" editor to the DAO; this method does not open
	 * or close the database itself.
	 */
	private void updateCentrales() {
		dao.updateCentrales(jsonData, editor);
	}

	/**
	 * Replaces all stock reasons with the received list. The delete runs only when the list is
	 * non-empty, and the stock_motivos_ts time in "Inicio" is rewritten and applied after each
	 * inserted row.
	 */
	private void saveStockReasons() {
		JSONObject data;
		dao.openw();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				//Elimino todos los motivos
				dao.deleteStockMotivos();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						ContentValues motivos = new ContentValues();

						motivos.put("cd_motivo", data.optString("cd_motivo"));
						motivos.put("tx_motivo", data.optString("tx_motivo"));

						dao.insertStockMotivos(motivos);

						//Registro la última actualización
						editor.putLong("stock_motivos_ts", Calendar.getInstance().getTimeInMillis());
						editor.apply();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dao.close();
			}
		}
	}

	/**
	 * Replaces the stock materials catalogue. getInt throws for a missing or non-numeric
	 * cd_material, which skips that element. The sync time is stored once after the loop.
	 */
	private void saveStockMaterials() {
		JSONObject data;
		dao.openw();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				//Elimino todos los materiales
				dao.deleteStockMateriales();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						ContentValues material = new ContentValues();

						//Ponemos en mayusculas direfente para el Retirado porque es el unico con la información completa.
						material.put("cd_material", data.optString("cd_material"));
						if (data.getInt("cd_material") == 0) {
							material.put("tx_material", data.optString("tx_material"));
						} else {
							material.put("tx_material", WordUtils.capitalizeFully(data.optString("tx_material")));
						}

						material.put("tx_tipo_toa", data.optString("tx_tipo_toa"));

						//Agregamos el material a la base
						dao.insertStockMateriales(material);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				editor.putLong("stock_materiales_ts", Calendar.getInstance().getTimeInMillis());
				editor.apply();
				dao.close();
			}
		}
	}

	/**
	 * Replaces the stock table with a flat list; the server's tx_tipo_toa goes into the batch
	 * column tx_material_lote.
	 */
	private void saveStock() {
		JSONObject data;
		dao.openw();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				dao.deleteStock();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						ContentValues material = new ContentValues();

						material.put("cd_material", data.optString("cd_material"));
						material.put("tx_material", data.optString("tx_material"));
						material.put("tx_material_lote", data.optString("tx_tipo_toa"));
						material.put("ts_actualizacion", data.optString("ts_actualizacion"));
						material.put("nu_cantidad", data.optString("nu_cantidad"));

						//Agregamos el material a la base
						dao.insertStock(material);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dao.close();
			}
		}
	}

	/**
	 * Replaces the stock table from a parsed Inventory. The table is emptied whenever an inventory
	 * is given, even one without items, and only items with a quantity above zero are written
	 * back.
	 */
	public void actualizarStock(Inventory inventario) {
		dao.openw();

		if (inventario != null) {
			// Borro el inventario existente
			dao.deleteStock();

			if (inventario.getItems() != null) {
				for (Item item : inventario.getItems()) {
					ContentValues values = new ContentValues();

					if (item.getQuantity() > 0) {
						values.put("cd_material", item.getXISAPCODE());
						values.put("tx_material", item.getXISAPCODEDESCRIPTION());
						values.put("tx_material_lote", item.getXIBULKSAP());
						values.put("ts_actualizacion", item.getIINSTALLDATE());
						values.put("nu_cantidad", item.getQuantity());

						dao.insertStock(values);
					}
				}
			}
		}
		dao.close();
	}

	/**
	 * Sets the sent flag of the quiz submission the server acknowledged. An id of 0 or less, or a
	 * missing one, changes nothing.
	 */
	private void markQuizSent() {

		dao.openw();
		JSONObject data;
		int id_envio = 0;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);

					id_envio = data.optInt("id_envio");

					if (id_envio > 0) {
						ok = dao.uFlagEnvioQuiz(id_envio, 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (ok > 0)
					Log.i("ActualizaDB",
							"Se actualizo el flag de EnvioQuiz del registro:  "
									+ id_envio);
			}
		}

		// Any exception from close is logged and swallowed, so this handler does not throw from
		// here.
		try {
			dao.close();
		} catch (Exception e) {
			Log.i("ActualizaDB", "Ocurrio un error al update sendBarrio");
			e.printStackTrace();
		}
	}

	/**
	 * Marks the NFC record of the first element's CTO as sent, together with the drop number when
	 * one was sent.
	 */
	private void sendNfc() {
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);

					String cd_cto = data.optString("cd_cto");
					String nu_drop = data.optString("nu_drop");

					// An empty drop, or one containing the text "null", is passed as a real null,
					// so both "" and "null" store no drop.
					if (!nu_drop.isEmpty() && !nu_drop.contains("null")) {
						ok = dao.uEnvioNfc(cd_cto, nu_drop);
					} else {
						ok = dao.uEnvioNfc(cd_cto, null);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (ok > 0)
					Log.i("ActualizaDB",
							"Se actualizo el flag de actualizarNfc");
			}
		}
		dao.close();
	}

	/**
	 * Applies network data for a list of lines. Gson turns the JSON text into DatosRed objects,
	 * and each becomes a ten-field array in the order uDatosRedActuacion and uDatosRedTarjeta
	 * read. The action "actuaciones" updates activities; any other action updates subscriber
	 * cards. It returns "ok" whenever it completes.
	 */
	public String actualizarDatosRed(String json_datos, String action) {
		dao.openw();
		Gson gson = new Gson();
		Collection<DatosRed> listaDatos = gson.fromJson(json_datos,
				new TypeToken<Collection<DatosRed>>() {
				}.getType());
		for (DatosRed datosred : listaDatos) {
			String[] datos = {
					datosred.getBlockAdsl(),
					datosred.getBlockPots(),
					datosred.getDslamFabricante(),
					datosred.getDslamModelo(),
					datosred.getDslamNombre(),
					datosred.getEstadoPuerto(),
					datosred.getPort(),
					datosred.getPosAdsl(),
					datosred.getPosPots(),
					datosred.getTipoAcceso(),
			};

			if (action.contentEquals("actuaciones")) {
				dao.uDatosRedActuacion(datosred.getAni(), datos);
			} else {
				dao.uDatosRedTarjeta(datosred.getAni(), datos);
			}
		}
		dao.close();

		return "ok";
	}

	/**
	 * Synchronises today's field activities from the legacy payload. It snapshots the notes and
	 * elements of the stored activities and deletes activities older than six days. It then
	 * inserts each incoming activity not yet stored for today, carrying over notes and scheduling
	 * an appointment alarm. Next it flags today's stored activities as closed or open, depending
	 * on whether the server still sent them. Finally it updates the counters in "Actuaciones" and
	 * the sync time in "Inicio".
	 */
	public void actualizarActuaciones() {
		long milis;
		Calendar cal = Calendar.getInstance();
		String fechaMostrar = "";
		String fechaActuaciones = "";

		dao.openw();
		Date todayDate = new Date();

		// Calendar.MONTH counts from 0 and nothing is zero-padded, so day 5 of March gives a
		// string ending in -2-5; this differs from the yyyy-MM-dd form of fechaHoy below.
		fechaActuaciones = cal.get(Calendar.YEAR) + "-"
				+ cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);

		// fechaHoy is the padded yyyy-MM-dd day used to look up and compare today's activities.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String fechaHoy = sdf.format(todayDate);

		// These edits are saved only by the commit inside the data branch below; with a null or
		// empty payload they are not written.
		SharedPreferences prefs2 = context.getSharedPreferences(
				"Actuaciones", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = prefs2.edit();

		// Guardo la fecha para usar como filter
		editor2.putString("ts_ultimo_act", fechaActuaciones);

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				Log.d("ActualizaDB", "jsonCantidad: " + String.valueOf(jsonData.length()));
				boolean isEmpty = false;
				// Snapshot of all stored activities, taken before the old ones are deleted, so
				// notes typed on an activity can be copied to a new activity for the same element.
				actuacionesCursor = dao.getActuaciones();
				String[] notasAnteriores = {};
				milis = todayDate.getTime();
				editor2.putLong("last_milis", milis);
				String[] arrayEquipos = {};
				String[] arrayCd_actuacion = {};
				int cantAnt = 0;

				// An empty table sets isEmpty, and the note copy below is then skipped.
				if (actuacionesCursor.moveToFirst()) {
					notasAnteriores = new String[actuacionesCursor.getCount()];
					arrayEquipos = new String[actuacionesCursor.getCount()];
					arrayCd_actuacion = new String[actuacionesCursor.getCount()];
					String[] arrayId_ot = new String[actuacionesCursor.getCount()];
					cantAnt = 0;
					int pos_tx_notas = actuacionesCursor.getColumnIndexOrThrow("tx_notas");
					int pos_cd_elemento = actuacionesCursor.getColumnIndexOrThrow("cd_elemento");
					do {
						notasAnteriores[cantAnt] = actuacionesCursor.getString(pos_tx_notas);
						arrayEquipos[cantAnt] = actuacionesCursor.getString(pos_cd_elemento);
						cantAnt++;
					} while (actuacionesCursor.moveToNext());
				} else {
					isEmpty = true;
				}

				//Borramos actuaciones con fecha anterior a 6 dias atras (para tener algo offline)
				Calendar dateDeleteAct = Calendar.getInstance();
				// Six days back from now; activities dated before that day are removed.
				dateDeleteAct.add(Calendar.DAY_OF_MONTH, -6);

				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				long cantidadActRemove = dao.deleteActuacionesByFechaMenor(sdf2.format(dateDeleteAct.getTime()));

				Log.d("ActualizaDB", "cantidadActRemove: " + String.valueOf(cantidadActRemove) + " de: " + dateDeleteAct.getTime());

				JSONObject data;
				String ultimoTs = "";
				String txNotas;
				// One slot per incoming activity id, compared afterwards with today's stored
				// activities to find those the server no longer sends.
				String[] arrayCd_actuacion_nuevas = new String[jsonData.length()];

				//Recorremos las actuaciones que trajo el Servidor
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						txNotas = "";
						data = jsonData.getJSONObject(i);

						arrayCd_actuacion_nuevas[i] = data.optString("cd_id_ot");

						// Activities already stored for today are left untouched and do not change
						// ok.
						if (!dao.isActuacionEnBase(arrayCd_actuacion_nuevas[i].trim(), fechaHoy)) {
							if (!isEmpty) {
								for (int j = 0; j < cantAnt; j++) {
									// The element is matched by substring. The notes of the last
									// stored activity whose element is contained in the incoming
									// element are copied, so an incoming "011-123" picks up notes
									// stored for "123".
									if (data.getString("cd_elemento").trim().contains(arrayEquipos[j].trim())) {
										txNotas = notasAnteriores[j];
									}
								}
							}

                                // Obtener Elementos
                                String desc_equipos = "";
                                // Only a non-null value is copied; otherwise the field stays an
                                // empty string.
                                if (!data.isNull("tx_desc_equipos")) {
                                    desc_equipos = data.optString("tx_desc_equipos");
                                }
							
							String tx_tipo_caja = "";
                                if (!data.isNull("tx_tipo_caja")) {
                                    tx_tipo_caja = data.optString("tx_tipo_caja");
                                }

                                // Alarma de la cita
                                if (!data.isNull("ts_inicio_cita")) {

                                    // Formato Hora
                                    SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                                    // Alarm
                                    AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

                                    // Fechas
                                    Calendar calendar_fecha_inicio = Calendar.getInstance();
                                    // Starts as now, so comparing DAY_OF_YEAR with the parsed
                                    // start tells whether the appointment falls on today's day
                                    // number; the year is not compared.
                                    Calendar calendar_fecha_fin = Calendar.getInstance();
                                    try {
                                        // Hacemos set para tomar el día y si son iguales se agenda
                                        calendar_fecha_inicio.setTime(sdtf.parse(data.optString("ts_inicio_cita")));

                                        // Comparamos el día del año para saber si el cuando es para hoy
                                        if (calendar_fecha_inicio.get(Calendar.DAY_OF_YEAR) == calendar_fecha_fin.get(Calendar.DAY_OF_YEAR)) {
                                            // The end is parsed only at this point. A start or end
                                            // that does not match yyyy-MM-dd HH:mm:ss throws
                                            // ParseException; no alarm is set, but the activity is
                                            // still inserted.
                                            calendar_fecha_fin.setTime(sdtf.parse(data.optString("ts_fin_cita")));

                                            // Agregar alarma
                                            Intent intent = new Intent(context, AlarmReceiver.class);
                                            intent.putExtra("cd_actuacion", data.optString("cd_actuacion"));
                                            intent.putExtra("ts_inicio", data.optString("ts_inicio_cita"));//inicio
                                            // Uses only the hour of start and end: an appointment
                                            // from 10:00 to 12:00 reads "Entre las 10hs y las
                                            // 12hs".
                                            intent.putExtra("tx_hora", String.format("Entre las %dhs y las %dhs", calendar_fecha_inicio.get(Calendar.HOUR_OF_DAY), calendar_fecha_fin.get(Calendar.HOUR_OF_DAY)));
                                            intent.putExtra("cd_elemento", data.optString("cd_elemento"));
                                            intent.putExtra("id_cita", data.optInt("cd_id_ot"));

                                            // Usamos el ID de la OT para la pending intent
                                            int requestID = data.optInt("cd_id_ot");
                                            // The OT id is the request code and
                                            // FLAG_UPDATE_CURRENT is set. A later sync for the
                                            // same OT therefore reuses the same PendingIntent with
                                            // fresh extras, and the new set call replaces the
                                            // earlier alarm instead of adding a second one. The
                                            // alarm is scheduled once, 15 minutes before the
                                            // start, so 10:00 gives 09:45.
                                            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                                            // Notificación 15 minutos antes
                                            calendar_fecha_inicio.add(Calendar.MINUTE, -15);

                                            // Agregar alarma una unica vez
                                            am.set(AlarmManager.RTC_WAKEUP, calendar_fecha_inicio.getTimeInMillis(), alarmIntent);

                                            Log.i("ActualizaDB", "Se agregó la alarma: " + calendar_fecha_inicio.toString() + " Actuacion: " + data.optString("cd_actuacion") + " ID:" + data.optInt("cd_id_ot"));
                                        }
                                    } catch (ParseException pe) {
                                        Log.e("ActualizaDB", pe.getMessage());
                                        pe.printStackTrace();
                                    }
                                }// jsonNotNull

								// Positional array in the column order insertActuaciones reads.
								// Single quotes in the three address fields are replaced by
								// spaces, and the copied notes go in the ninth slot.
								String[] actuaciones = {
										String.valueOf(data
												.optString("cd_id_ot")),
										String.valueOf(data
												.optBoolean("fl_prioridad")),
										String.valueOf(data
												.optInt("cd_tipo_actuacion")),
										data.optString("tx_codigo_actuacion"),
										data.optString("tx_estado"),
										data.optString("tx_alarma"),
										data.optString("tx_observaciones_cota"),
										data.optString("ts_actualizacion"),
										txNotas,
										data.optString("cd_actuacion"),
										data.optString("cd_actuacion_num"),
										data.optString("cd_id_actividad"),
										data.optString("cd_elemento"),
										data.optString("tx_referencia_elemento"),
										data.optString("nu_veces_prioridad"),
										data.optString("ts_inicio_actuacion"),
										data.optString("tx_domicilio_elemento").replace("'"," "),
										data.optString("cd_cable"),
										data.optString("cd_par_primario"),
										data.optString("cd_par_secundario"),
										data.optString("cd_armario"),
										data.optString("tx_domicilio_caja").replace("'"," "),
										data.optString("tx_central"),
										data.optString("cd_central"),
										desc_equipos,
										data.optString("tx_numeracion_red"),
										data.optString("tx_datos_adsl"),
										data.optString("cd_equipo_abonado"),
										data.optString("fl_mant_domiciliario"),
										data.optString("tx_provincia"),
										data.optString("tx_localidad"),
										data.optString("tx_domicilio_armario").replace("'", " "),
										data.optString("nu_lat_manzana"),
										data.optString("nu_lng_manzana"),
										data.optString("cd_manzana_caja"),
										tx_tipo_caja,
										data.optString("tx_cita_detalle"),
										data.optString("ts_inicio_cita"),
										data.optString("ts_fin_cita"),
										data.optString("tx_tipo_producto"),
										data.optString("tx_tipo_cliente"),
										data.optString("cd_unidad_negocios"),
										data.optString("cd_segmento"),
										data.optString("cd_subsegmento"),
										data.optString("tx_categoria"),
										data.optString("cd_manzana"),
										data.optString("cd_caja"),
										data.optString("nu_caja_desde"),
										data.optString("nu_caja_hasta"),
										data.optString("tx_servicio_mantenimiento"),
										data.optString("tx_servicio_adsl"),
										data.optString("cd_velocidad"),
										data.optString("nu_reiterados"),
								};//values

								// ok holds the value returned by the last insert, which is stored
								// below as the displayed count.
								ok = dao.insertActuaciones(actuaciones);
								ultimoTs = data.optString("ts_actualizacion");
							}//isEnBase

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}//for json

				//marcar como fin las que no llegaron
				actuacionesCursor.close();
				// Reopened on today's activities only, after the inserts, so the new rows are
				// included in the check.
				actuacionesCursor = dao.getActuacionesByFecha(fechaHoy);
				boolean enBase = false;
				int cantCerradas = 0;

				if (actuacionesCursor.moveToFirst()) {
					do {
						// enBase ends true when no incoming id equals this row's id, and becomes
						// false as soon as one does. True here therefore means the server no
						// longer sent this activity.
						for (int i = 0; i < arrayCd_actuacion_nuevas.length; i++) {
							if(!arrayCd_actuacion_nuevas[i].contentEquals(actuacionesCursor.getString(actuacionesCursor.getColumnIndex("cd_id_ot")))){
								enBase = true;
							} else {
								enBase = false;
								break;
							}
						}

						// Activities missing from the payload get closed flag 1 and are counted.
						// Those still sent are set back to 0, which reopens any that were closed
						// earlier.
						if (enBase) {
							cantCerradas += dao.uActuacionCerrada(actuacionesCursor.getString(actuacionesCursor.getColumnIndex("cd_id_ot")), 1);
						} else {
							dao.uActuacionCerrada(actuacionesCursor.getString(actuacionesCursor.getColumnIndex("cd_id_ot")), 0);
						}
					} while (actuacionesCursor.moveToNext());
				}
				Log.d("ActualizaDB", "cantCerradas: " + String.valueOf(cantCerradas));

				// The counters change only when the last insert returned a positive value; with
				// nothing new, the previous values stay.
				if (ok > 0) {
					Calendar dayCal = Calendar.getInstance();
					// actualizar contador en pref para el dash principal
					fechaMostrar = dayCal.get(Calendar.DAY_OF_MONTH) + " "
							+ dayCal.getDisplayName(Calendar.MONTH,
							Calendar.LONG_FORMAT, Locale.getDefault());

					editor2.putString("mostrar_fecha", ultimoTs);
					editor2.putString("ts_fecha", fechaMostrar);
					editor2.putLong("cantidad", ok);
				}
                // commit writes synchronously, before the method goes on to stamp the sync time.
                editor2.commit();
                Log.d("ActualizaDB", "Actuaciones.tsFecha: "+ ultimoTs);

				actuacionesCursor.close();
			}
		}
        try {
            dao.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sync time in "Inicio" is stamped even when the payload was null or empty.
        editor.putLong("actuaciones_ts", cal.getTimeInMillis());
        editor.apply();
	}//actualizarActuaciones

    /**
     * Synchronises today's activities from TOA records and returns the sum of the insert results.
     * Old activities are removed first, and the ids of today's stored activities are collected.
     * Each record with an apptNumber is inserted and its id is dropped from that set. Whatever
     * remains, meaning today's activities the server no longer sent, is handed to
     * deleteActuacionesByHoy.
     */
    public long actualizarActuacionesToa(JSONArray data) {
    	ok = 0;
        dao.openw();
        // Local JSONObject that shadows the jsonData field for the whole method; the field is not
        // read here.
        JSONObject jsonData;
        Map<String, String> notas;

        Calendar dateDeleteAct = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        dateDeleteAct.add(Calendar.DAY_OF_MONTH, -6);

        long cantidadActRemove = dao.deleteActuacionesByFechaMenor(sdf.format(dateDeleteAct.getTime()));

        Log.d("ActualizaDB", "cantidadActRemove: " + String.valueOf(cantidadActRemove) + " de: " + dateDeleteAct.getTime());

        Calendar cal = Calendar.getInstance();
        String fechaActuaciones;

        fechaActuaciones = cal.get(Calendar.YEAR) + "-"
                + cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);

        String fechaHoy = sdf.format(new Date());

        SharedPreferences prefs2 = this.context.getSharedPreferences(
                "Actuaciones", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs2.edit();

        // Guardo la fecha para usar como filter
        editor2.putString("ts_ultimo_act", fechaActuaciones);

        if (data != null) {
            if (data.length() > 0) {
				Log.d("ActualizaDB", "jsonCantidad: " + String.valueOf(data.length()));
				// Keyed by cd_id_ot. It starts as every activity stored for today and shrinks as
				// records arrive.
				Map<String, Actuacion> deleteActIds = new HashMap<>();
				// Only cd_id_ot and tx_notas are read, for rows of today's date.
				Cursor cursorActToa = dao.getActuaciones(
						new String[] { "cd_id_ot", "tx_notas" }, fechaHoy
				);
				if (cursorActToa.moveToFirst()) {
					do {
						Actuacion actuacion = new Actuacion(
								cursorActToa.getString(0),
								cursorActToa.getString(1)
						);
						deleteActIds.put(actuacion.id, actuacion);
					} while (cursorActToa.moveToNext());
				}
				cursorActToa.close();

                for (int i = 0; i < data.length(); i++) {
                    try {
                        jsonData = data.getJSONObject(i);
						// Records without apptNumber are skipped entirely and do not affect the
						// delete set.
						if (jsonData.has("apptNumber")) {
							ContentValues cv = new ContentValues();
							cv.put("cd_id_ot", jsonData.optString("apptNumber"));
							cv.put("fl_prioridad", jsonData.optInt("XA_CRONICO"));
							cv.put("cd_tipo_actuacion", jsonData.optString("activityType"));
							cv.put("tx_codigo_actuacion", jsonData.optString("XA_EFFORT_CODE"));
							cv.put("tx_estado", jsonData.optString("status"));
							cv.put("tx_alarma", jsonData.optString("XA_ACCESS_ID"));
							cv.put("tx_observaciones_cota", jsonData.optString("XA_NOTE"));
							cv.put("ts_actualizacion", jsonData.optString("date"));

							String txNotas = "";
							cv.put("tx_notas", txNotas);
							cv.put("cd_actuacion", jsonData.optString("activityId"));
							cv.put("cd_actuacion_num", jsonData.optString("XA_NUMBER_SERVICE_ORDER"));
							cv.put("cd_id_actividad", jsonData.optString("XA_NUMBER_SERVICE_ORDER"));
							// The element is the customer card when XA_CPHONE1 is null or missing;
							// otherwise it is a phone number built from the XML that XA_CPHONE1
							// holds.
							if (jsonData.isNull("XA_CPHONE1")) {
								cv.put("cd_elemento", jsonData.optString("XA_CLIENT_CARD"));
							} else {
								cv.put("cd_elemento", buildPhoneNumber(jsonData.optString("XA_CPHONE1")));
							}
							cv.put("tx_referencia_elemento", jsonData.optString("customerName"));
							cv.put("nu_veces_prioridad", 0);
							cv.put("ts_inicio_actuacion", jsonData.optString("startTime"));
							cv.put("tx_domicilio_elemento", jsonData.optString("streetAddress"));
							cv.put("cd_cable", jsonData.optString("XA_PRIMARY_CABLE"));
							cv.put("cd_par_primario", jsonData.optString("XA_PRIMARY_PAIR"));
							cv.put("cd_par_secundario", jsonData.optString("XA_SECONDARY_PAIR"));
							cv.put("cd_armario", jsonData.optString("XA_WIRING_CABINET"));
							cv.put("tx_domicilio_caja", jsonData.optString("XA_ADDRESS_VERTICAL"));
							cv.put("tx_central", jsonData.optString("XA_CENTRAL_NAME"));
							cv.put("cd_central", jsonData.optString("XA_CENTRAL"));
							cv.put("tx_desc_equipos", jsonData.optString("XA_EQUIPMENT"));
							cv.put("tx_numeracion_red", ""); //Not available
							// Joins block and pin with "- ", so block "12" and pin "3" give "12-
							// 3".
							cv.put("tx_datos_adsl", jsonData.optString("XA_ADSL_BLOCK") + "- " + jsonData.optString("XA_ADSL_PIN"));
							cv.put("cd_equipo_abonado", jsonData.optString("XA_MDF_COORDINATE"));
							cv.put("fl_mant_domiciliario", jsonData.optInt("XA_DOMICILIARY_MAINTENANCE"));
							cv.put("tx_provincia", jsonData.optString("stateProvince"));
							cv.put("tx_localidad", jsonData.optString("city"));
							cv.put("tx_domicilio_armario", jsonData.optString("XA_CABINET_ADDRESS"));
							cv.put("nu_lat", jsonData.optString("latitude"));
							cv.put("nu_lng", jsonData.optString("longitude"));
							cv.put("cd_manzana_caja", "");
							cv.put("tx_tipo_caja", jsonData.optString("XA_TERMINATION_TYPE"));
							cv.put("tx_cita_detalle", jsonData.optString("XA_DIAGNOSIS"));
							cv.put("ts_inicio_cita", jsonData.optString("slaWindowStart"));
							cv.put("ts_fin_cita", jsonData.optString("slaWindowEnd"));
							cv.put("tx_tipo_producto", jsonData.optString("XA_TELEPHONE_TECHNOLOGY"));
							cv.put("tx_tipo_cliente", jsonData.optString("XA_CUSTOMER_TYPE"));
							cv.put("cd_unidad_negocios", jsonData.optString("XA_CUSTOMER_SEGMENT"));
							cv.put("cd_segmento", jsonData.optString("XA_CHANNEL_ORIGIN"));
							cv.put("cd_subsegmento", jsonData.optString("XA_CUSTOMER_SUBTYPE"));
							cv.put("tx_categoria", jsonData.optString("XA_MULTIPRODUCTO"));
							cv.put("cd_manzana", jsonData.optString("XA_BLOCK"));
							// Product descriptions are read by path from the XML in
							// XA_CURRENT_PRODUCTS_SERVICES; on any parse error, cd_productos is
							// left out of the row.
							try {
								cv.put("cd_productos", XMLParser.getStringOfPropertie(
										jsonData.optString("XA_CURRENT_PRODUCTS_SERVICES"),
										"/XA_CURRENT_PRODUCTS_SERVICES/ProductService/Descripcion"));
							} catch (ParserConfigurationException |
									XPathExpressionException |
									SAXException |
									IOException e) {
								e.printStackTrace();
							}

							String copperData = jsonData.optString("XA_COPPER_DATA");
							// Box and pair fields default to empty, so a copper XML without those
							// tags leaves them blank. The cable, pairs, cabinet and box address
							// set from the plain XA fields above are overridden only by tags
							// present in the XML.
							cv.put("cd_caja", "");
							cv.put("nu_caja_desde", "");
							cv.put("nu_caja_hasta", "");
							cv.put("tx_servicio_mantenimiento", jsonData.optString("XA_DIAGNOSIS"));
							cv.put("tx_servicio_adsl", jsonData.optString("XA_BROADBAND_TECHNOLOGY"));
							cv.put("cd_velocidad", jsonData.optString(""));
							cv.put("nu_reiterados", jsonData.optInt("XA_REPEATED"));
							// Each known tag overrides its column only when present. An XML that
							// fails to parse is logged, and the row keeps the plain values.
							if (!copperData.isEmpty()) {
								try {
									Map<String, String> map = XMLParser.convertNodesFromXml(copperData);
									if (map.containsKey("Caja"))
										cv.put("cd_caja", map.get("Caja"));
									if (map.containsKey("ParDesde"))
										cv.put("nu_caja_desde", map.get("ParDesde"));
									if (map.containsKey("ParHasta"))
										cv.put("nu_caja_hasta", map.get("ParHasta"));
									if (map.containsKey("CablePrimario"))
									    cv.put("cd_cable", map.get("CablePrimario"));
                                    if (map.containsKey("ParPrimario"))
                                        cv.put("cd_par_primario", map.get("ParPrimario"));
									if (map.containsKey("ParSecundario"))
									    cv.put("cd_par_secundario", map.get("ParSecundario"));
									if (map.containsKey("Armario"))
                                        cv.put("cd_armario", map.get("Armario"));
									if (map.containsKey("DomicilioCaja"))
                                        cv.put("tx_domicilio_caja", map.get("DomicilioCaja"));
								} catch (Exception e) {
                                    Log.e("ActualizaDB", "Error parseando: " + copperData);
									e.printStackTrace();
								}
							}

                            try {
                            	// When XA_NOTE is XML with a Texto node, that text replaces the
                            	// raw note stored above; otherwise the raw value stays.
                            	notas = XMLParser.convertNodesFromXml(jsonData.optString("XA_NOTE"));
                                if (notas.containsKey("Texto")) {
                                    cv.put("tx_observaciones_cota", notas.get("Texto"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The full record is kept as text alongside the mapped columns.
                            cv.put("tx_raw_json", jsonData.toString());
                            // ok accumulates here, unlike in actualizarActuaciones, so the
                            // returned value is a total over all inserts.
                            ok += dao.insertActuaciones(cv);
							// Removing the id after the insert keeps this activity out of the
							// deletion below.
							deleteActIds.remove(jsonData.optString("apptNumber"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }//for json
				// Runs only when the payload was non-empty, so an empty reply deletes nothing for
				// today.
				dao.deleteActuacionesByHoy(deleteActIds);
            }//if data.length
        }//if JsonArray

        try {
            dao.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The sync time in "Inicio" is stamped whatever the payload was.
        editor.putLong("actuaciones_ts", cal.getTimeInMillis());
        editor.apply();
        return ok;
    }// actualizarActuacionesToa

    /**
     * Holds one stored activity's id and notes while the TOA sync decides what to delete; only id
     * is used, as the map key. Because it is an inner class, creating it needs an ActualizarDB
     * instance.
     */
    public class Actuacion {
		public String id;
		public String notas;
		public Actuacion(String id, String notas) {
			this.id = id;
			this.notas = notas;
		}
	}

	/**
	 * Builds "area-prefix-suffix" from three nodes of the voice data XML, so area 11, prefix 22
	 * and suffix 33 give "11-22-33". Returns null when the XML cannot be parsed or a path fails.
	 */
	private String buildPhoneNumber(String xml) {
        try {
            return XMLParser.getStringOfPropertie(xml,
                    "/XA_VOICE_DATA_PI/Telephone_Number_Area_Code") +
                    "-" +
                    XMLParser.getStringOfPropertie(xml,
                            "/XA_VOICE_DATA_PI/Telephone_Number_Prefix") +
                    "-" +
                    XMLParser.getStringOfPropertie(xml,
                            "/XA_VOICE_DATA_PI/Telephone_Number_Suffix");
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the first element as a subscriber card, with notes found for the same line in the TOA
     * elements held by MainApp. The array order must match insertTarjeta; ts_actualizacion fills
     * two slots, positions 30 and 35 counting from 0.
     */
    private void saveCard() {

		JSONObject data;
		try {
			dao.openw();
            data = jsonData.getJSONObject(0);

			String ani = data.optString("cd_ani");

			String txNotas = findCustomerNotes(ani);
			String[] datos = {
					ani,
					data.optString("tx_titular"),
					data.optString("tx_domicilio"),
					data.optString("tx_tipo_producto"),
					data.optString("tx_tipo_cliente"),
					data.optString("cd_unidad_negocios"),
					data.optString("cd_segmento"),
					data.optString("cd_subsegmento"),
					data.optString("tx_categoria"),
					data.optString("tx_central"),
					data.optString("tx_jefatura"),
					data.optString("tx_celula"),
					data.optString("cd_territorio"),
					data.optString("cd_manzana"),
					data.optString("cd_caja"),
					data.optString("cd_cable"),
					data.optString("cd_par_primario"),
					data.optString("cd_armario"),
					data.optString("cd_par_secundario"),
					data.optString("tx_domicilio_armario"),
					data.optString("tx_domicilio_caja"),
					data.optString("cd_equipo_abonado"),
					data.optString("vl_coordenada"),
					data.optString("cd_equipo_abonado_switch"),
					data.optString("tx_servicio_mantenimiento"),
					data.optString("tx_servicio_adsl"),
					data.optString("cd_velocidad"),
					data.optString("cd_interurbano"),
					data.optString("cd_urbano"),
					data.optString("cd_linea"),
					data.optString("ts_actualizacion"),
					txNotas,
					data.optString("nu_caja_desde"),
					data.optString("nu_caja_hasta"),
					data.optString("ts_ingreso_cota"),
					data.optString("ts_actualizacion"),
					data.optString("ts_desde"),
					data.optString("tx_falta"),
					data.optString("cd_avepend"),
					data.optString("cd_id_ot"),
					data.optString("tx_estado"),
					data.optString("ts_fin_actuacion"),
					data.optString("tx_codigo_actuacion"),
					data.optString("nu_actuaciones_finalizadas"),
					data.optString("ts_consulta"),
					data.optString("cd_subscriber"),
					data.optString("tx_tipo_red")
			};

			ok = dao.insertTarjeta(datos);
			dao.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds notes for a line in MainApp.elementosToa. The first element whose customer number
	 * equals the line has its observations parsed as HTML, and the text of all its tables is cut
	 * after the first "Texto". For example, "Nota Texto cable cortado" has Texto at index 5, so
	 * the result is "cable cortado". Texto at index 0 or not present leaves the full table text,
	 * and no matching element gives an empty string.
	 */
	private String findCustomerNotes(String ani) {

		String toRet = "";

		if (MainApp.elementosToa != null) {

			for (ToaElement elemento : MainApp.elementosToa ) {
				Log.i("ActualizaDB", elemento.getCustumer_number() + " vs " + ani);
				if (ani.contentEquals(elemento.getCustumer_number())) {
					Elements table = Jsoup.parse(elemento.getObserv()).select("table");

					if (table != null) {
						toRet = table.text();
						int i = toRet.indexOf("Texto");
						if (i > 0) {
							toRet = toRet.substring(i + 5).trim();
						}
					}
					break;
				}
			}
		}

		return toRet;
	}

    /**
     * Synchronises the document list. Each document is inserted or updated, and the unread count
     * goes to "Documentos". Documents the server no longer lists are deleted both from the table
     * and from the Mobbi/Documentos folder on external storage. Progress goes to logcat and to the
     * file log, which is committed at the end.
     */
    public void actualizarDocumentos() {
        JSONObject doc;
        String fechaMostrar = "";
        dao.openw();
        if (jsonData != null) {
            if (jsonData.length() > 0) {
                Log.i("ActualizaDB", "jsonCantidadDocs:" + String.valueOf(jsonData.length()));

                SharedPreferences prefsDoc = context.getSharedPreferences(
                        "Documentos", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorDoc = prefsDoc.edit();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "dd/MM/yyyy HH:mm", Locale.getDefault());

                // On the first run ever, new documents get the start of the epoch day in local
                // time as their display date; on later runs that slot stays empty. The primeravez
                // flag is cleared here but is saved only by the commit further down, so the change
                // sticks only when something was inserted or updated.
                if (prefsDoc.getBoolean("primeravez", true)) {
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.set(1970, 0, 1);
                    fechaMostrar = sdf.format(cal.getTime());

                    Log.i("ActualizaDB", "Actualizando " + action
                            + " por primera vez: " + fechaMostrar);

                    editorDoc.putBoolean("primeravez", false);
                }

                ok = 0;

                Date date = new Date();
                String fechaUltAct = date.toString();

                // Names received from the server, used after the loop to find local documents to
                // delete.
                String[] arrayDoc = new String[jsonData.length()];
                for (int i = 0; i < jsonData.length(); i++) {
                    try {
                        doc = jsonData.getJSONObject(i);

                        String nombre = doc.optString("tx_nombre");

                        arrayDoc[i] = nombre;

                        // Nine slots in insertDocumento order. The MIME type comes from the name's
                        // extension, and slot 7 is always "0".
                        String[] documento = {
                                nombre,
                                doc.optString("ts_modificado"),
                                doc.optString("ts_hasta"),
                                getMime(nombre),
                                doc.optString("tx_categoria"),
                                doc.optString("tx_descripcion"),
                                doc.optString("tx_carpeta"),
                                "0",
                                fechaMostrar
                        };

                        // Existing documents are updated instead, with the display date slot set
                        // to null.
                        if (!dao.isDocEnBase(doc.optString("tx_nombre"))) {
                            ok += dao.insertDocumento(documento);
                        } else {
                            documento[8] = null;
                            ok += dao.updateDocumento(documento, nombre);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Guardar a nivel aplicación la fecha de actualización
                    editor.putLong("documentos_ts", date.getTime());
                    // The documentos_ts time in "Inicio" is put and applied once per element,
                    // including elements that failed to parse.
                    editor.apply();
                }

                // ok sums the insert and update results, so any change refreshes the unread count
                // and the update time.
                if (ok > 0) {

                    SharedPreferences loginPref = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                    String fechaLogin = loginPref.getString("fechaLogin", "1970-01-01");

                    // The button is looked up only when the sync runs from a screen.
                    Button btn = !(context instanceof Activity) ? null : (Button) ((Activity) context).findViewById(
                            R.id.btn_cant_doc);
                    // The button is only checked for presence; when it is found, the unread count
                    // is logged and the view itself is not changed here.
                    if (btn != null) {
                        int valor = dao.getCantDocsNoRead();
                        Log.i("ActualizaDB", "CantDocNoRead: " + String.valueOf(valor));
                    }
                    editorDoc.putInt("cantidad", dao.getCantDocsNoRead());
                    editorDoc.putString("ts_fecha", fechaUltAct);
                    editorDoc.commit();
                }

                Log.i("ActualizaDB", "Se agregaron " + String.valueOf(ok) + " documentos");
                log.appendLog("Se agregaron " + String.valueOf(ok) + " documentos");

                Boolean eliminar = false;
                Cursor cur = dao.getDocumentos();
                int cantDocsDel = 0;
                int pos_tx_nombre = cur.getColumnIndex("tx_nombre");
                // Files live under Mobbi/Documentos on the external storage root.
                File sdCardRoot = Environment.getExternalStorageDirectory();
                File dir = new File(sdCardRoot.getAbsolutePath()
                        + "/Mobbi/Documentos/");

                // A stored name is deleted when it equals none of the received names (exact
                // match). Its file is removed from the folder first, and the row is deleted
                // whether or not the file delete succeeded.
                if (cur.moveToFirst()) {
                    do {
                        // Borrar registro de la DB si no existe en el arreglo de descargas.
                        for (int i = 0; i < arrayDoc.length; i++) {
                            if (cur.getString(pos_tx_nombre).contentEquals(arrayDoc[i])) {
                                eliminar = false;
                                break;
                            } else {
                                eliminar = true;
                            }
                        }// fin for
                        if (eliminar) {
                            String nombre_doc_aux = cur.getString(pos_tx_nombre);
                            // borrar de dispositivo.
                            File fdelete = new File(dir.getAbsoluteFile() + "/"+ nombre_doc_aux);
                            boolean res = fdelete.delete();
                            Log.i("ActualizaDB", "Se borró el doc "+ nombre_doc_aux+" .Estado: "+res);
                            dao.deleteDocumento(cur.getString(pos_tx_nombre));
                            cantDocsDel++;

                        }
                    } while (cur.moveToNext());
                }
                cur.close();
                Log.i("ActualizaDB",
                        "Cantidad documentos borrados: " + String.valueOf(cantDocsDel));
                log.appendLog("Cantidad documentos borrados: " + String.valueOf(cantDocsDel));
            }
        }
        try {
            dao.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        log.commit();
    }

	public void actualizaBajadaDoc() {

	}

	/**
	 * Marks the neighbourhood record from the first element as sent, through the separate
	 * neighbourhood DAO, and only when cd_registro is positive. ok keeps the update result.
	 */
	public void actualizarBarrios() {
		// Usar el DAO que corresponda
		DaoSqliteBarrio db = new DaoSqliteBarrio(context);
		db.openw();
		JSONObject data;
		String nombre = "";

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);

					if (data.optInt("cd_registro") > 0) {

						ok = db.uSendBarrio(new String[] { data
								.optString("id") });
						nombre = data.optString("tx_nombre_barrio");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (ok > 0) {
				}

				Log.i("ActualizaDB",
						"Se agregó " + String.valueOf(ok) + " " + nombre);
			}
		}

		try {
			db.close();
		} catch (Exception e) {
			Log.i("ActualizaDB", "Ocurrio un error al update sendBarrio");
			e.printStackTrace();
		}
	}

	/**
	 * Marks the geo record nu_id as sent with flag 1, only when cd_registro is positive.
	 */
	public void actualizarGeo() {
		// Usar el DAO que corresponda
		dao.openw();
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);

					if (data.optInt("cd_registro") > 0) {
						ok = dao.uFlagGeo(data.optInt("nu_id"), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (ok > 0) {
				}

			}
		}

		try {
			dao.close();
		} catch (Exception e) {
			Log.i("ActualizaDB", "Ocurrio un error al update sendBarrio");
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the activity network data table with the received rows, each as a twenty-field
	 * array in insertDatos order. The delete happens only for a non-empty payload.
	 */
	public void actualizarDatos() {
		JSONObject dato;
		dao.openw();
		if (jsonData != null) {
			if (jsonData.length() > 0) {
				dao.openw();
				dao.deleteDatos();
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						dato = jsonData.getJSONObject(i);
						String[] values = {

								dato.optString("cd_actuacion"),
								dato.optString("cd_cable"),
								dato.optString("cd_par_primario"),
								dato.optString("cd_par_secundario"),
								dato.optString("cd_armario"),
								dato.optString("tx_domicilio_elemento"),
								dato.optString("tx_domicilio_caja"),
								dato.optString("tx_central"),
								dato.optString("tx_desc_equipos"),
								dato.optString("tx_numeracion_red"),
								dato.optString("tx_datos_adsl"),
								dato.optString("cd_equipo_abonado"),
								dato.optString("fl_mant_domiciliario"),
								dato.optString("tx_provincia"),
								dato.optString("tx_localidad"),
								dato.optString("tx_domicilio_armario"),
								dato.optString("nu_lat_manzana"),
								dato.optString("nu_lng_manzana"),
								dato.optString("cd_manzana_caja"),
								dato.optString("tx_tipo_caja"),
						};

						dao.insertDatos(values);

					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

			}
		}
		dao.close();

	}// fin actualizarDatos

	/**
	 * Applies the profile reply from the first element. Identity, organisation and feature flags
	 * go to "Inicio"; the notification topic set is recalculated, and registration starts when it
	 * changed. The device clock is compared with the server time, the documents path goes to
	 * "Documentos", and the pending-update flag goes to "actualizar". With no data, the method
	 * only raises SETINICIO_ERROR_DOTACION.
	 */
	public void actualizarInicio() {
		JSONObject data;
		SharedPreferences prefs = this.context.getSharedPreferences("Inicio",
                Context.MODE_PRIVATE);
        // Local editor on the same "Inicio" file as the editor field; this method writes through
        // this one.
        SharedPreferences.Editor editor = prefs.edit();

        SharedPreferences prefs3 = context.getSharedPreferences("Documentos",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = prefs3.edit();
        if (jsonData != null && jsonData.length() > 0) {

                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

                String currentDateAndTime = sdf.format(new Date());

                Calendar c = Calendar.getInstance();
                Calendar cal = Calendar.getInstance();

                try {
                    data = jsonData.getJSONObject(0);

                    editor.putInt("cd_idsap", data.optInt("cd_idsap"));
                    editor.putString("tx_nombre", data.optString("tx_nombre"));
                    editor.putString("tx_empleado_informal", data.optString("tx_empleado_informal"));
                    editor.putString("tx_apellido", data.optString("tx_apellido"));
                    editor.putString("tx_gerencia", data.optString("tx_gerencia"));
                    editor.putString("tx_jefatura", data.optString("tx_jefatura"));
                    editor.putString("tx_celula", data.optString("tx_celula"));
                    editor.putString("tx_funcion", data.optString("tx_funcion"));
                    editor.putString("tx_grupo_funcion", data.optString("tx_grupo_funcion"));
                    editor.putInt("cd_centro_costo", data.optInt("cd_centro_costo"));
                    editor.putString("tx_empresa", data.optString("tx_empresa"));
                    editor.putInt("cd_celula", data.optInt("cd_celula"));
                    editor.putInt("cd_funcion", data.optInt("cd_funcion"));
                    editor.putString("tx_celular", data.optString("tx_celular"));
                    editor.putString("ts_servidor", data.optString("ts_servidor"));
                    editor.putString("tx_md5", data.optString("tx_md5"));

                    editor.putInt("actualizado", data.optInt("fl_actualizado"));
                    editor.putInt("cd_ultima_version", data.optInt("cd_ultima_version"));
                    editor.putInt("fl_bloqueado", data.optInt("fl_bloqueado"));
                    editor.putInt("fl_actuaciones", data.optInt("fl_actuaciones"));
                    editor.putInt("fl_nius", data.optInt("fl_nius"));
                    editor.putInt("fl_documentos", data.optInt("fl_documentos"));
                    editor.putInt("fl_incentivo", data.optInt("fl_incentivo"));
                    editor.putInt("fl_camara", data.optInt("fl_camara"));
                    editor.putInt("fl_encuestas", data.optInt("fl_encuestas"));
                    editor.putInt("fl_indicadores", data.optInt("fl_indicadores"));
                    editor.putInt("fl_tarjeta", data.optInt("fl_tarjeta"));
                    editor.putInt("fl_elementos", data.optInt("fl_elementos"));
                    editor.putInt("fl_onts", data.optInt("fl_onts"));
                    editor.putInt("fl_ctos", data.optInt("fl_ctos"));
                    editor.putInt("fl_cnc", data.optInt("fl_cnc"));
                    editor.putInt("fl_toa", data.optInt("fl_toa"));
                    editor.putInt("fl_credenciales", data.optInt("fl_credenciales"));
                    editor.putInt("fl_horas_extras", data.optInt("fl_horas_extras"));
                    editor.putInt("fl_ajuste_stock", data.optInt("fl_ajuste_stock"));
                    editor.putInt("fl_cecs", data.optInt("fl_cecs"));
                    editor.putInt("fl_reporte", data.optInt("fl_reporte"));
                    editor.putInt("fl_preventivo", data.optInt("fl_preventivo"));
                    editor.putInt("fl_riesgo", data.optInt("fl_riesgo"));
                    editor.putInt("SUPERVISION_FL", data.optInt("SUPERVISION_FL"));

                    editor.putInt("fl_pruebas", data.optInt("fl_pruebas"));

                    editor.putBoolean("fl_betatester", data.optBoolean("fl_betatester"));

                    editor.putString("tx_prueba_pdla",
                            data.optString("tx_prueba_pdla"));

                    editor.putString("ts_ultimo_act", "1970-01-01");

                    editor.putString("tx_correo_electronico",
                            data.optString("tx_correo_electronico"));

                    editor.putString("cd_nro_doc",
                            data.optString("cd_nro_doc"));

                    editor.putString("cd_usuario_toa",
                            data.optString("cd_usuario_toa"));

                    editor.putString("cd_usuario_sgi",
                            data.optString("cd_usuario_sgi"));
                    editor.putString("cd_work_unit",
                            data.optString("cd_work_unit"));

                    editor.putString("cd_usuario_amas",
                            data.optString("cd_usuario_amas"));

                    editor.putString("cd_usuario_red",
                            data.optString("cd_usuario_red"));

                    editor.putString("tx_horario",
                            data.optString("tx_horario"));
                    editor.putString("tx_dominio_pdla",
                            data.optString("tx_dominio_pdla"));

                    editor.putString("tx_dominio_sigest",
                            data.optString("tx_dominio_sigest")
                    );

                    if(!data.isNull("tx_dominio")) {
                        editor.putString("tx_dominio",
                                data.optString("tx_dominio")
                        );
                    }

                    // Topicos de notificaciones

                    boolean topics_changed = false;
                    // Topics are rebuilt from scratch on each load, while set_topics_add holds the
                    // set saved last time.
                    Set<String> nuevoTopicos = new HashSet<>();
                    Set<String> tobeRemoved = new HashSet<>();
                    Set<String> set_topics_add = prefs.getStringSet("set_topics_add", new HashSet<String>());

                    // With gerencia G, jefatura J, célula C and función F, the steps below add G,
                    // J, G_J, C, G_J_C and F, followed by the composite topics G_F, G_J_F and
                    // G_J_C_F.
                    if (!data.isNull("tx_gerencia")) {
                        nuevoTopicos.add(data.optString("tx_gerencia"));
                    }
                    if (!data.isNull("tx_jefatura")) {
                        nuevoTopicos.add(data.optString("tx_jefatura"));
                        nuevoTopicos.add(data.optString("tx_gerencia") + "_" + data.optString("tx_jefatura"));
                    }
                    if (!data.isNull("tx_celula")) {
                        nuevoTopicos.add(data.optString("tx_celula"));
                        nuevoTopicos.add(data.optString("tx_gerencia") + "_" + data.optString("tx_jefatura") + "_" + data.optString("tx_celula"));
                    }
                    if (!data.isNull("tx_funcion")) {
                        nuevoTopicos.add(data.optString("tx_funcion"));
                    }
                    // These composite topics are added whether or not their parts are present. A
                    // missing part joins as an empty string, so with gerencia "G" and no function
                    // the topic is "G_".
                    nuevoTopicos.add(data.optString("tx_gerencia") + "_" + data.optString("tx_funcion"));
                    nuevoTopicos.add(data.optString("tx_gerencia") + "_" + data.optString("tx_jefatura") + "_" + data.optString("tx_funcion"));
                    nuevoTopicos.add(data.optString("tx_gerencia") + "_" + data.optString("tx_jefatura") + "_" + data.optString("tx_celula") + "_" + data.optString("tx_funcion"));
                    if (!data.isNull("tx_grupo_funcion")) {
                        nuevoTopicos.add(data.optString("tx_grupo_funcion"));
                    }
                    nuevoTopicos.add(data.optString("tx_gerencia") + "_" + data.optString("tx_grupo_funcion"));
                    nuevoTopicos.add(data.optString("tx_gerencia") + "_" + data.optString("tx_jefatura") + "_" + data.optString("tx_grupo_funcion"));
                    nuevoTopicos.add(data.optString("tx_gerencia") + "_" + data.optString("tx_jefatura") + "_" + data.optString("tx_celula") + "_" + data.optString("tx_grupo_funcion"));
                    if (!data.isNull("tx_empresa")) {
                        nuevoTopicos.add(data.optString("tx_empresa"));
                    }
                    if (!data.isNull("cd_idsap")) {
                        nuevoTopicos.add(data.optString("cd_idsap"));
                    }
                    if (!data.isNull("cd_nro_doc")) {
                        nuevoTopicos.add("DNI-" + data.optString("cd_nro_doc"));
                    }

                    // A different size counts as a change without listing removals, and
                    // set_topics_del then keeps its earlier value. With equal sizes, each saved
                    // topic missing from the new set goes to set_topics_del; equal size with the
                    // same members means no change.
                    if (nuevoTopicos.size() != set_topics_add.size()) {
                        topics_changed = true;
                    } else {
                        for (String item : set_topics_add) {
                            // Remover los que no pertenecen
                            if (!nuevoTopicos.contains(item)) {
                                tobeRemoved.add(item);
                                topics_changed = true;
                            }
                        }
                        editor.putStringSet("set_topics_del", tobeRemoved);
                    }
                    editor.putBoolean("set_topics_update", topics_changed);

                    // The registration service is started only when the topic set changed.
                    if (topics_changed) {
                        Intent intent = new Intent(context, RegistrationIntentService.class);
                        context.startService(intent);
                    }

                    // The new set replaces the saved one in both cases, so the next load compares
                    // against it.
                    editor.putStringSet("set_topics_add", nuevoTopicos);
                    //Fin topicos de notificaciones

                    // Verificar fecha y hora del teléfono
                    try {
                        // ts_servidor is parsed in the device time zone. A value that does not
                        // parse leaves fl_ontime as it was.
                        Date dateServer = sdf.parse(data.optString("ts_servidor"));
                        // Server time minus phone time; the result is positive when the phone is
                        // behind.
                        long diferencia = dateServer.getTime() - c.getTimeInMillis();

                        Log.i("ActualizaDB", "Diferencia en milis:" + diferencia);

                        long diff = (diferencia >= 0) ? diferencia : (-1 * diferencia);
                        // A difference of more than 600000 ms (ten minutes) in either direction
                        // marks the clock as out of time. A phone 12 minutes ahead gives 720000
                        // and sets fl_ontime to false.
                        if (diff > 600000) {
                            Log.i("ActualizaDB", "Reloj del equipo desfasado");
                            editor.putBoolean("fl_ontime", false);
                        } else {
                            editor.putBoolean("fl_ontime", true);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Clears the error flag that the empty-reply branch sets, then a single apply
                    // writes all the profile edits.
                    editor.putBoolean("SETINICIO_ERROR_DOTACION", false);
                    editor.apply();

                    // Seteo de path documentos configurable
                    editor3.putString(
                            "tx_path_documentos",
                            data.optString(
                                    "tx_path_documentos",
                                    "\\android\\docs\\revisador\\"
                            )
                    );
                    // The path falls back to the literal default when the reply has no
                    // tx_path_documentos.
                    editor3.apply();

                    SharedPreferences prefs_update = this.context.getSharedPreferences(
                            "actualizar", Context.MODE_PRIVATE
                    );
                    SharedPreferences.Editor editor_update = prefs_update.edit();
                    // An fl_actualizado below 1, including a missing value, turns on the
                    // pending-update flag; 1 or more turns it off.
                    if (data.optInt("fl_actualizado") < 1) {
                        editor_update.putBoolean("actualizar", true);
                        editor_update.apply();
                    } else {
                        editor_update.putBoolean("actualizar", false);
                        editor_update.apply();
                    }

                    Log.i("ActualizaDB", "Inicio idsap:"
                            + String.valueOf(data.optInt("cd_idsap")));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
        } else {
                Log.i("ActualizaDB", "No agregado a Dotación");
                editor.putBoolean("SETINICIO_ERROR_DOTACION", true).apply();
        }

    }

	/**
	 * Keeps the metadata of the uploaded photo from the first element in the "incidencia"
	 * preferences. commit writes it synchronously, so a read right afterwards sees it.
	 */
	public void agregarUploadPic() {
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				try {
					data = jsonData.getJSONObject(0);
					SharedPreferences prefs = context.getSharedPreferences(
							"incidencia", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();

					editor.putInt("cd_idsap", data.optInt("cd_idsap"));

					editor.putString("tx_nombre_archivo",
							data.optString("tx_nombre_archivo"));
					editor.putString("num_latitud", data.optString("num_latitud"));
					editor.putString("num_longitud",
							data.optString("num_longitud"));
					editor.putString("num_azimuth", data.optString("num_azimuth"));
					editor.putString("num_inclinacion",
							data.optString("num_inclinacion"));
					editor.putString("cd_id_ot", data.optString("cd_id_ot"));
					editor.putString("tx_comentario",data.optString("tx_comentario"));

					editor.commit();

					Log.i("ActualizaDB", "Agregado Data de: "
							+ data.optString("tx_nombre_archivo"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * After the server accepts a photo's info, marks the row with that file name as ENVIADO,
	 * stores the incident number on the row and in "incidencia", and sets fl_terminado. Only the
	 * first element is read.
	 */
	public void agregarInfoPic() {
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				dao.openw();

				try {
					data = jsonData.getJSONObject(0);
					SharedPreferences prefs = context.getSharedPreferences(
							"incidencia", Context.MODE_PRIVATE);

					// actualizar estado
					dao.uEstadoIncidencia("ENVIADO",
							data.optString("tx_nombre_archivo"));

					// The number is read with optInt and stored as text, so a missing number
					// becomes "0".
					dao.uCDIncidencia(String.valueOf(data.optInt(CDINCIDENCIA)),
							data.optString("tx_nombre_archivo"));

					SharedPreferences.Editor editor = prefs.edit();

					editor.putInt(CDINCIDENCIA, data.optInt(CDINCIDENCIA));

					editor.putBoolean("fl_terminado", true);

					editor.commit();

					Log.i("ActualizaDB", "Agregado Data de: "
							+ data.optString("tx_nombre_archivo") + " .Nro: "
							+ String.valueOf(data.optInt(CDINCIDENCIA)));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				dao.close();
			}
		}
	}

	/**
	 * Marks the photo of a case element as sent, then updates the case's state, passing null as
	 * the new state argument. Only the first element is read.
	 */
	private void saveCase() {
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				dao.openw();

				try {
					data = jsonData.getJSONObject(0);

					// actualizar estado de la foto enviada
					dao.uFotoEnviada(
							data.optString("id_caso"),
							data.optString("id_elemento"),
							data.optString("tx_nombre_archivo")
					);

					dao.uEstadoCaso(null, data.optString("id_caso"));

					Log.i("ActualizaDB", "Agregado Data de: "
							+ data.optString("tx_nombre_archivo"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				dao.close();
			}
		}
	}

	/**
	 * Same steps as saveCase on the CECS database, through a local DAO that shadows the dao field.
	 */
	private void saveCecsCase() {
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				DaoSqliteCecs dao = new DaoSqliteCecs(context);

				dao.openw();

				try {
					data = jsonData.getJSONObject(0);

					// actualizar estado de la foto enviada
					dao.uFotoEnviada(
							data.optString("id_caso"),
							data.optString("id_elemento"),
							data.optString("tx_nombre_archivo")
					);

					dao.uEstadoCaso(null, data.optString("id_caso"));

					Log.i("ActualizaDB", "Agregado Data de: "
							+ data.optString("tx_nombre_archivo"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				dao.close();
			}
		}
	}

	/**
	 * Sets the case state from fl_ok: 0, or a missing flag, gives "VALIDAR", and any other value
	 * gives "PENDIENTE".
	 */
	private void validateCases() {
		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				dao.openw();

				try {
					data = jsonData.getJSONObject(0);

					// actualizar estado del caso
					if (data.optInt("fl_ok") == 0) {
						dao.uEstadoCaso("VALIDAR", data.optString("id_caso"));
					} else {
						dao.uEstadoCaso("PENDIENTE", data.optString("id_caso"));
					}

					Log.i("ActualizaDB", "Agregado Data de: "
							+ data.optString("tx_nombre_archivo"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				dao.close();
			}
		}
	}

	/**
	 * Inserts one row per indicator, with up to four value groups (value, name, type, decimals),
	 * followed by whether it meets its target and its order. A "|" in a name becomes a line break,
	 * so "Tasa|Reiterados" shows on two lines. ok adds up the insert results.
	 */
	private void saveIndicators() {

		JSONObject indicador;

		dao.openw();

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						indicador = jsonData.getJSONObject(i);

						String[] values = {
								indicador.optString("nu_year"),
								indicador.optString("nu_month"),
								indicador.optString("tx_modulo"),

								indicador.optString("nu_valor1"),
								indicador.optString("tx_nombre1")
										.replace("|", "\n"),
								indicador.optString("cd_tipo1"),
								indicador.optString("nu_decimales1"),

								indicador.optString("nu_valor2"),
								indicador.optString("tx_nombre2")
										.replace("|", "\n"),
								indicador.optString("cd_tipo2"),
								indicador.optString("nu_decimales2"),

								indicador.optString("nu_valor3"),
								indicador.optString("tx_nombre3")
										.replace("|", "\n"),
								indicador.optString("cd_tipo3"),
								indicador.optString("nu_decimales3"),

								indicador.optString("nu_valor4"),
								indicador.optString("tx_nombre4")
										.replace("|", "\n"),
								indicador.optString("cd_tipo4"),
								indicador.optString("nu_decimales4"),

								indicador.optString("fl_cumple"),
								indicador.optString("nu_orden"), };

						ok += dao.insertIndicadores(values);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}// fin_for

				Log.i("ActualizaDB", "Se agregaron " + String.valueOf(ok)
						+ " incentivo");
				dao.close();
			}

		}

	}

	/**
	 * Replaces the group incentive table. The delete runs before the payload is checked, so a null
	 * or empty payload still clears the table.
	 */
	public void actualizarIncentivoG() {

		dao.openw();
		JSONObject data;

		dao.deleteIncentivo();
		if (jsonData != null) {
			if (jsonData.length() > 0) {
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						// Twenty-two slots in insertIncentivo order; the third group's value slot
						// carries nu_resultado.
						String[] values = {
								data.optString("tx_objetivo"),
								data.optString("tx_celula"),
								data.optString("tx_descripcion1"),
								data.optString("cd_unidad_medida1"),
								data.optString("nu_decimales1"),
								data.optString("nu_valor1"),
								data.optString("nu_factor_multiplicador1"),
								data.optString("tx_descripcion2"),
								data.optString("cd_unidad_medida2"),
								data.optString("nu_decimales2"),
								data.optString("nu_valor2"),
								data.optString("nu_factor_multiplicador2"),
								data.optString("tx_descripcion3"),
								data.optString("cd_unidad_medida3"),
								data.optString("nu_decimales3"),
								data.optString("nu_resultado"),
								data.optString("nu_factor_multiplicador3"),
								data.optString("tx_premio"),
								data.optString("nu_importe"),
								data.optString("nu_factor"),
								data.optString("fl_supera_tope"),
								data.optString("fl_habilitado") };
						ok += dao.insertIncentivo(values);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.i("ActualizaDB", "Se agregaron " + String.valueOf(ok)
						+ " incentivo");
				dao.close();
			}
		}
	}

	/**
	 * Turns on the pending-update flag in "actualizar" with a synchronous commit, and clears
	 * fl_bloqueado in "Inicio".
	 */
	public void actualizaActualizar() {
		Log.i("ActualizaDB", "Actualizando Mobi");
        SharedPreferences prefs_update = context.getSharedPreferences(
                "actualizar", Context.MODE_PRIVATE
        );
        SharedPreferences.Editor editor_update = prefs_update.edit();
		editor_update.putBoolean("actualizar", true);
		editor_update.commit();

        SharedPreferences prefs2 = context.getSharedPreferences("Inicio",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs2.edit();
        editor2.putInt("fl_bloqueado", 0);
        editor2.apply();
	}

	/**
	 * Saves the individual incentive figures of the first element into "IncentivoI". The month and
	 * year come from strings stored in "Incentivo" and fall back to the current ones. The fallback
	 * month is the zero-based Calendar.MONTH, so March falls back to 2.
	 */
	public void actualizarIncentivoI(int mes, int anio) {

		JSONObject data;

		if (jsonData != null) {
			if (jsonData.length() > 0) {

				try {
					data = jsonData.getJSONObject(0);

                    Calendar cal = Calendar.getInstance();
                    String anio_actual = String.valueOf(cal.get(Calendar.YEAR));
                    String mes_actual = String.valueOf(cal.get(Calendar.MONTH));

                    SharedPreferences prefs2 = context.getSharedPreferences("Incentivo",
                            Context.MODE_PRIVATE);
					SharedPreferences prefs = context.getSharedPreferences(
							"IncentivoI", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = prefs.edit();

					editor.putInt("cd_idsap", data.optInt("cd_idsap"));

                    String month = prefs2.getString("month", mes_actual);
                    String anio_s = prefs2.getString("year", anio_actual);

					// parseInt needs the stored month and year to be plain integers.
					editor.putInt("cd_month", Integer.parseInt(month));
					editor.putInt("cd_year", Integer.parseInt(anio_s));
					// getInt throws when fl_muestra_curva is missing; the catch then skips the
					// commit, so nothing from this reply is saved.
					editor.putInt("fl_muestra_curva",
							data.getInt("fl_muestra_curva"));
					// Each figure is parsed from text with no default. A missing key reads as "",
					// and parseFloat throws NumberFormatException, which is not caught here, so
					// all these keys must hold numbers.
					editor.putFloat("nu_equivalente_sin_reiterado", Float
							.parseFloat(data
									.optString("nu_equivalente_sin_reiterado")));
					editor.putFloat("nu_equivalente_para_reiterado", Float
							.parseFloat(data
									.optString("nu_equivalente_para_reiterado")));
					editor.putFloat(
							"nu_porcentaje_reiterado",
							Float.parseFloat(data
									.optString("nu_porcentaje_reiterado")));
					editor.putFloat("nu_netas", Float.parseFloat(data
							.optString("nu_netas")));
					editor.putFloat(
							"nu_resultado_individual",
							Float.parseFloat(data
									.optString("nu_resultado_individual")));
					editor.putFloat("x0",
							Float.parseFloat(data.optString("x0")));
					editor.putFloat("y0",
							Float.parseFloat(data.optString("y0")));
					editor.putFloat("x1",
							Float.parseFloat(data.optString("x1")));
					editor.putFloat("y1",
							Float.parseFloat(data.optString("y1")));

					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i("ActualizaDB", "Se agregaron " + String.valueOf(ok)
						+ " incentivo");
			}
		}
	}

	/**
	 * Stores the received messages, deletes expired ones, and saves the unread count in "Tweets".
	 * Returns the sum of the insert results, which is also left in ok.
	 */
	public long actualizarTwits() {
		JSONObject data;
		ok = 0;
		dao.openw();
		if (jsonData != null) {
			if (jsonData.length() > 0) {
				Log.i("ActualizaDB",
						"Cantidad Tweets: " + String.valueOf(jsonData.length()));

				SharedPreferences prefs2 = context.getSharedPreferences(
						"Tweets", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = prefs2.edit();

				// The sync time is stamped before inserting, once the payload is known to be
				// non-empty.
				editor.putLong("mensajes_ts", Calendar.getInstance()
						.getTimeInMillis());
				editor.apply();
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						String[] twit = {
								String.valueOf(data.optString("cd_twit")),
                                data.optString("tx_twit"),
                                data.optString("tx_antiguedad"),
                                data.optString("tx_empleado"),
                                data.optString("tx_funcion"),
                                data.optString("tx_agrupacion"),
                                data.optString("ts_creacion"),
                                data.optString("ts_expiracion")
						};
						ok += dao.insertTwit(twit);
						Log.i("ActualizaDB", "Resultado insertTwit: "+twit[0]+" = " + ok);
					} catch (JSONException e) {
					    e.printStackTrace();
					}
				}
				// Elimina twits viejos
                long cantidadTwit = dao.deleteTwitOld();

                Log.i("ActualizaDB",
                        "Se borraron " + String.valueOf(cantidadTwit) + " twits");

				// The unread count is read after the old messages are deleted, so it counts only
				// what remains.
				editor2.putInt("cantidad", dao.getCantTwitsNoRead());
				editor2.commit();

				Log.i("ActualizaDB", "Se agregaron " + ok + " twits");

				dao.close();
			}
		}
		return ok;
	}

	/**
	 * Inserts the quiz questions that are not stored yet, checked by id_pregunta; ok adds up the
	 * insert results.
	 */
	private void saveQuiz() {

		JSONObject data;
		ok = 0;
		dao.openw();
		if (jsonData != null) {
			if (jsonData.length() > 0) {
				Log.i("ActualizaDB",
						"Cantidad Quiz: " + String.valueOf(jsonData.length()));

				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
				SharedPreferences prefs2 = context.getSharedPreferences("quiz",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = prefs2.edit();

				editor.putLong("encuestas_ts", Calendar.getInstance()
						.getTimeInMillis());
				editor.apply();
				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						// getInt throws for a missing id, which skips the element. A missing
						// fc_desde defaults to today in dd/MM/yyyy.
						if (!dao.isQuizbyCd(data.getInt("id_pregunta"))) {
                            String[] quiz = {
                                    String.valueOf(data.optInt("id_pregunta")),
                                    data.optString("tx_pregunta"),
                                    String.valueOf(data.optInt("cd_categoria")),
                                    data.optString("tx_tipo"),
                                    data.optString("fc_desde", sdf.format(cal.getTime()))};

							ok += dao.insertQuiz(quiz);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				editor2.commit();

				Log.i("ActualizaDB",
						"Se agregaron " + String.valueOf(ok) + " quizs");
			}
		}
        dao.close();
	}

	/**
	 * Inserts the quiz answers that are not stored yet, checked by id_respuesta. The last slot is
	 * a random int from a fresh Random per answer. ok keeps only the last insert result.
	 */
	private void saveAnswers() {
		JSONObject data;
		ok = 0;
		dao.openw();
		if (jsonData != null) {
			if (jsonData.length() > 0) {
				Log.i("ActualizaDB", "Cantidad Respuestas: "+ String.valueOf(jsonData.length()));

				SharedPreferences prefs2 = context.getSharedPreferences("quiz",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor2 = prefs2.edit();

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);
						if (!dao.isRespuestaByCd(data.getInt("id_respuesta"))) {
                            Random r = new Random();

                            String[] classes = {
                                    String.valueOf(data.optInt("id_respuesta")),
                                    data.optString("tx_respuesta"),
                                    data.optString("tx_leyenda"),
                                    String.valueOf(data.optBoolean("fl_correcta")),
                                    String.valueOf(data.optInt("id_pregunta")),
                                    String.valueOf(r.nextInt())
                            };

							ok = dao.insertRespuesta(classes);
							Log.i("ActualizaDB", "Se agregó la respuesta:  " + String.valueOf(ok));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				editor2.commit();
				Log.i("ActualizaDB", "Se agregaron " + String.valueOf(ok) + " respuestas");
				dao.close();
			}
		}
	}

	/**
	 * Marks the photo of the first element's CTO as taken.
	 */
	private void markCtoPhoto() {
		JSONObject data;

		if (jsonData != null) {

			if (jsonData.length() > 0) {
				dao.openw();
				try {
					data = jsonData.getJSONObject(0);

					dao.uFotoCto(data.optString("cd_cto"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				dao.close();
			}
		}
	}

	/**
	 * Adds activities sent one by one and reports success. It stops with false as soon as an
	 * incoming id is already stored for today or an element fails to parse, and rows inserted
	 * before that point stay. Alarms and field mapping follow actualizarActuaciones, except that
	 * notes start empty. It returns true when everything was inserted, and also when there was
	 * nothing to add.
	 */
	public boolean agregaActuacion() {
		dao.openw();
		Calendar cal = Calendar.getInstance();
		String fechaMostrar = "";
		String fechaActuaciones = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String fechaHoy = sdf.format(new Date());

		// Uses the same unpadded, zero-based month as actualizarActuaciones.
		fechaActuaciones = cal.get(Calendar.YEAR) + "-"
				+ cal.get(Calendar.MONTH) + "-" + cal.get(Calendar.DAY_OF_MONTH);

		SharedPreferences prefs2 = context.getSharedPreferences(
				"Actuaciones", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = prefs2.edit();
		editor2.putString("ts_ultimo_act", fechaActuaciones);
		// Unlike in actualizarActuaciones, this edit is applied right away, even with no payload.
		editor2.apply();

		if (jsonData != null) {
			if (jsonData.length() > 0) {
				Log.d("ActualizaDB", "jsonCantidad: "
						+ String.valueOf(jsonData.length()));

				// borrar actuaciones con fecha anterior a 6 dias atras (para tener algo offline)
				Calendar dateFrom = Calendar.getInstance();
				dateFrom.add(Calendar.DAY_OF_MONTH, -6);
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				String dateFromStr = sdf2.format(dateFrom.getTime());

                long cantidadActRemove = dao.deleteActuacionesByFechaMenor(dateFromStr);

                Log.d("ActualizaDB", "cantidadActRemove: "+ String.valueOf(cantidadActRemove)+"de: "+ dateFrom.getTime());

				JSONObject data;
				String ultimoTs ="";
				String[] arrayCd_actuacion_nuevas = new String[jsonData.length()];

				for (int i = 0; i < jsonData.length(); i++) {
					try {
						data = jsonData.getJSONObject(i);

						arrayCd_actuacion_nuevas[i] = data.optString("cd_id_ot");

						// Returning here closes the DAO without touching the counters.
						if (dao.isActuacionEnBase(arrayCd_actuacion_nuevas[i].trim(), fechaHoy)) {
							dao.close();
							return false;
						} else {
							// Obtener Elementos

							String desc_equipos = "";
							if (!data.isNull("tx_desc_equipos")) {
								desc_equipos = data.optString("tx_desc_equipos");
							}

							String tx_tipo_caja = "";
							if (!data.isNull("tx_tipo_caja")) {
								tx_tipo_caja = data.optString("tx_tipo_caja");
							}

							// Alarma de la cita
							if (!data.isNull("ts_inicio_cita")) {

								// Formato Hora
								SimpleDateFormat sdtf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

								// Alarm
								AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

								// Fechas
								Calendar calendar_fecha_inicio = Calendar.getInstance();
								Calendar calendar_fecha_fin = Calendar.getInstance();
								try {
									// Hacemos set para tomar el día y si son iguales se agenda
									calendar_fecha_inicio.setTime(sdtf.parse(data.optString("ts_inicio_cita")));

									// Comparamos el día del año para saber si el cuando es para hoy
									if (calendar_fecha_inicio.get(Calendar.DAY_OF_YEAR) == calendar_fecha_fin.get(Calendar.DAY_OF_YEAR)) {
										// Start and end are compared as in actualizarActuaciones,
										// and the alarm is set only for today's day number, 15
										// minutes before the start.
										calendar_fecha_fin.setTime(sdtf.parse(data.optString("ts_fin_cita")));

										// Agregar alarma
										Intent intent = new Intent(context, AlarmReceiver.class);

										intent.putExtra("cd_actuacion", data.optString("cd_actuacion"));
										intent.putExtra("ts_inicio", data.optString("ts_inicio_cita"));//inicio

										intent.putExtra("tx_hora", String.format("Entre las %dhs y las %dhs",
												calendar_fecha_inicio.get(Calendar.HOUR_OF_DAY),
												calendar_fecha_fin.get(Calendar.HOUR_OF_DAY)
										));

										intent.putExtra("cd_elemento", data.optString("cd_elemento"));

										intent.putExtra("id_cita", data.optInt("cd_id_ot"));

										// Usamos el ID de la OT para la pending intent
										int requestID = data.optInt("cd_id_ot");
										// Using the OT id as request code with FLAG_UPDATE_CURRENT
										// replaces an earlier alarm for the same OT.
										PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

										// Notificación 15 minutos antes
										calendar_fecha_inicio.add(Calendar.MINUTE, -15);

										// Agregar alarma una unica vez
										am.set(AlarmManager.RTC_WAKEUP, calendar_fecha_inicio.getTimeInMillis(), alarmIntent);

										Log.i("ActualizaDB", "Se agregó la alarma: " + calendar_fecha_inicio.toString() + " Actuacion: " + data.optString("cd_actuacion") + " ID:" + data.optInt("cd_id_ot"));
									}
								} catch (ParseException pe) {
									Log.e("ActualizaDB", pe.getMessage());
									pe.printStackTrace();
								}
							}// jsonNotNull

							// The notes slot is empty here; the rest follows the order used by
							// actualizarActuaciones.
							String[] actuaciones = {
									String.valueOf(data.optString("cd_id_ot")),
									String.valueOf(data.optBoolean("fl_prioridad")),
									String.valueOf(data.optInt("cd_tipo_actuacion")),
									data.optString("tx_codigo_actuacion"),
									data.optString("tx_estado"),
									data.optString("tx_alarma"),
									data.optString("tx_observaciones_cota"),
									data.optString("ts_actualizacion"),
									"",
									data.optString("cd_actuacion"),
									data.optString("cd_actuacion_num"),
									data.optString("cd_id_actividad"),
									data.optString("cd_elemento"),
									data.optString("tx_referencia_elemento"),
									data.optString("nu_veces_prioridad"),
									data.optString("ts_inicio_actuacion"),
									data.optString("tx_domicilio_elemento").replace("'"," "),
									data.optString("cd_cable"),
									data.optString("cd_par_primario"),
									data.optString("cd_par_secundario"),
									data.optString("cd_armario"),
									data.optString("tx_domicilio_caja").replace("'"," "),
									data.optString("tx_central"),
									data.optString("cd_central"),
									desc_equipos,
									data.optString("tx_numeracion_red"),
									data.optString("tx_datos_adsl"),
									data.optString("cd_equipo_abonado"),
									data.optString("fl_mant_domiciliario"),
									data.optString("tx_provincia"),
									data.optString("tx_localidad"),
									data.optString("tx_domicilio_armario").replace("'", " "),
									data.optString("nu_lat_manzana"),
									data.optString("nu_lng_manzana"),
									data.optString("cd_manzana_caja"),
									tx_tipo_caja,
									data.optString("tx_cita_detalle"),
									data.optString("ts_inicio_cita"),
									data.optString("ts_fin_cita"),
									data.optString("tx_tipo_producto"),
									data.optString("tx_tipo_cliente"),
									data.optString("cd_unidad_negocios"),
									data.optString("cd_segmento"),
									data.optString("cd_subsegmento"),
									data.optString("tx_categoria"),
									data.optString("cd_manzana"),
									data.optString("cd_caja"),
									data.optString("nu_caja_desde"),
									data.optString("nu_caja_hasta"),
									data.optString("tx_servicio_mantenimiento"),
									data.optString("tx_servicio_adsl"),
									data.optString("cd_velocidad"),
									data.optString("nu_reiterados"),
							};//values

							ok = dao.insertActuaciones(actuaciones);
							ultimoTs = data.optString("ts_actualizacion");
						}//isEnBase
					} catch (JSONException e) {
						e.printStackTrace();
						dao.close();
						return false;
					}
				}//for json

				// A negative last insert result counts as failure.
				if (ok < 0) {
					dao.close();
					return false;
				}

				Calendar dayCal = Calendar.getInstance();
				// actualizar contador en pref para el dash principal
				fechaMostrar = dayCal.get(Calendar.DAY_OF_MONTH) + " "
						+ dayCal.getDisplayName(Calendar.MONTH,
						Calendar.LONG_FORMAT, Locale.getDefault());

				editor2.putString("mostrar_fecha", ultimoTs);
				editor2.putString("ts_fecha", fechaMostrar);
				// cantidad receives the last insert result, as in actualizarActuaciones.
				editor2.putLong("cantidad", ok);

				editor2.apply();
			}
		}

		try {
			dao.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Sets the finish flag in "Documentos" with a synchronous commit.
	 */
	public void finalizaBajarDoc() {

		SharedPreferences prefs = this.context
				.getSharedPreferences("Documentos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("finish", true);
		editor.commit();
	}

	/**
	 * Closes the DAO shared by all handlers of this instance.
	 */
	public void cerrarDB() {
		dao.close();
	}
}// fin
