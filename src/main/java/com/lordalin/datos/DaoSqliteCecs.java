package com.lordalin.datos;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lordalin.common.LogToFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DaoSqliteCecs {
	private SQLiteDatabase database;
	private SQLiteCecs dbHelper;
	private Context context;
	private SimpleDateFormat dateFormat;
	private SharedPreferences preferences;
	
	/**
	 * Seed data for actualizaCecs, where each item pairs a zone with a CEC name.
	 */
	private final String cecsJson = "{ \"result\": \"SUCCESS\",\"items\": [{\"tx_zone\":\"ATLANTICA\",\"tx_cec\":\"CEC JUNIN\"},{\"tx_zone\":\"ATLANTICA\",\"tx_cec\":\"JUNIN\"},{\"tx_zone\":\"AMBA NORTE\",\"tx_cec\":\"CEC HONDURAS\"},{\"tx_zone\":\"AMBA NORTE\",\"tx_cec\":\"CEC SAN ISIDRO I\"},{\"tx_zone\":\"AMBA NORTE\",\"tx_cec\":\"CEC SAN ISIDRO II\"},{\"tx_zone\":\"AMBA NORTE\",\"tx_cec\":\"CEC ZARATE\"},{\"tx_zone\":\"AMBA NORTE\",\"tx_cec\":\"PILAR\"},{\"tx_zone\":\"AMBA OESTE\",\"tx_cec\":\"CEC BELGRANO\"},{\"tx_zone\":\"AMBA OESTE\",\"tx_cec\":\"CEC MEDRANO\"},{\"tx_zone\":\"AMBA OESTE\",\"tx_cec\":\"CEC MORÓN II\"},{\"tx_zone\":\"AMBA OESTE\",\"tx_cec\":\"CEC RAMOS MEJÍA\"},{\"tx_zone\":\"AMBA OESTE\",\"tx_cec\":\"MORON\"},{\"tx_zone\":\"AMBA OESTE\",\"tx_cec\":\"VERNET\"},{\"tx_zone\":\"AMBA SUR\",\"tx_cec\":\"CEC AVELLANEDA\"},{\"tx_zone\":\"AMBA SUR\",\"tx_cec\":\"CEC CALLAO\"},{\"tx_zone\":\"AMBA SUR\",\"tx_cec\":\"CEC FLORIDA\"},{\"tx_zone\":\"AMBA SUR\",\"tx_cec\":\"CEC QUILMES\"},{\"tx_zone\":\"AMBA SUR\",\"tx_cec\":\"MONTE GRANDE COMERCIAL\"},{\"tx_zone\":\"AMBA SUR\",\"tx_cec\":\"SARANDI\"},{\"tx_zone\":\"ATLANTICA\",\"tx_cec\":\"CEC LA PLATA II\"},{\"tx_zone\":\"ATLANTICA\",\"tx_cec\":\"CEC MAR DEL PLATA\"},{\"tx_zone\":\"ATLANTICA\",\"tx_cec\":\"MAR DEL PLATA CENTRO\"},{\"tx_zone\":\"CUYO\",\"tx_cec\":\"CEC MENDOZA\"},{\"tx_zone\":\"CUYO\",\"tx_cec\":\"CEC SAN JUAN\"},{\"tx_zone\":\"CUYO\",\"tx_cec\":\"CEC SAN RAFAEL II\"},{\"tx_zone\":\"CUYO\",\"tx_cec\":\"CEC VILLA MERCEDES\"},{\"tx_zone\":\"CUYO\",\"tx_cec\":\"COMERCIAL SAN JUAN\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC CONCORDIA\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC CORRIENTES\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC FORMOSA\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC PARANA\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC POSADAS\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC RAFAELA\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC RESISTENCIA\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC ROSARIO\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC SAN NICOLAS\"},{\"tx_zone\":\"NEA\",\"tx_cec\":\"CEC SANTA FE (Garay)\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"CEC CATAMARCA\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"CEC CERRO LAS ROSAS II\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"CEC CORDOBA\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"CEC JUJUY\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"CEC LA RIOJA\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"CEC RÍO CUARTO\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"CEC SAN FRANCISCO\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"CEC SANTIAGO DEL ESTERO\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"COMERCIAL SALTA\"},{\"tx_zone\":\"NOA\",\"tx_cec\":\"COMERCIAL TUCUMAN\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"CEC BAHIA BLANCA\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"CEC BARILOCHE\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"CEC COMODORO RIVADAVIA\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"CEC NEUQUEN\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"CEC PUERTO MADRYN\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"CEC RIO GALLEGOS\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"CEC SANTA ROSA\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"CEC TRELEW\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"ESQUEL\"},{\"tx_zone\":\"SUR\",\"tx_cec\":\"SAN CARLOS DE BARILOCHE\"}] }";
	/**
	 * Seed data for actualizaSectores, where each item pairs a sector with an element name.
	 */
	private final String sectoresJson = "{ \"result\": \"SUCCESS\",\"items\": [{\"tx_sector\":\"Vereda\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Office\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Otros\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Fachada\",\"tx_elemento\":\"Pintura\"},{\"tx_sector\":\"Fachada\",\"tx_elemento\":\"Revoque\"},{\"tx_sector\":\"Fachada\",\"tx_elemento\":\"Vinilos vidrios\"},{\"tx_sector\":\"Fachada\",\"tx_elemento\":\"Limpieza vidrios\"},{\"tx_sector\":\"Fachada\",\"tx_elemento\":\"Acceso (pta, escalera, rampa)\"},{\"tx_sector\":\"Fachada\",\"tx_elemento\":\"Señaletica (Tira, empuje,Horario)\"},{\"tx_sector\":\"Fachada\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Vereda\",\"tx_elemento\":\"Baldosas\"},{\"tx_sector\":\"Vereda\",\"tx_elemento\":\"Ocupación de vereda\"},{\"tx_sector\":\"Frente\",\"tx_elemento\":\"Marquesina\"},{\"tx_sector\":\"Frente\",\"tx_elemento\":\"Banderola\"},{\"tx_sector\":\"Frente\",\"tx_elemento\":\"Front\"},{\"tx_sector\":\"Frente\",\"tx_elemento\":\"Cartel Bandera\"},{\"tx_sector\":\"Frente\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Piso\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Alfombras\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Zocalos\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Paredes\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Cielorraso\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Puertas\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Ventanas\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Cables\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Iluminación\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Ascensores\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Escalera\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Imagen y señalética interior\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Circulación Libre\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Exhibidores y mesas de degustación\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Sillas\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Mesas\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Aire acondicionado\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Mobiliario Atención\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Jardinería (plantas, macetas)\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Stand proveedores terceros y agentes\"},{\"tx_sector\":\"Sala de Atencion al cliente\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Puertas\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Cartelería\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Pisos\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Paredes\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Cielorraso\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Estado de Artefactos (inodoro, mingitorios, bacha)\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Limpieza\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Iluminación\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Espejo\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Dispenser de jabón\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Dispenser papel higienico\"},{\"tx_sector\":\"Sanitarios\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Office\",\"tx_elemento\":\"Maquina de Café\"},{\"tx_sector\":\"Office\",\"tx_elemento\":\"Dispenser de Agua\"},{\"tx_sector\":\"Office\",\"tx_elemento\":\"Paredes\"},{\"tx_sector\":\"Office\",\"tx_elemento\":\"Pisos\"},{\"tx_sector\":\"Office\",\"tx_elemento\":\"Mesas\"},{\"tx_sector\":\"Office\",\"tx_elemento\":\"Sillas\"},{\"tx_sector\":\"Office\",\"tx_elemento\":\"Electrodomésticos\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Tabiques de oficina\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Muebles\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Sillas\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Instalación Electrica\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Pisos\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Paredes\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Cielorrasos\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Limpieza\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Vinilos\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Iluminación\"},{\"tx_sector\":\"Oficinas / Sala de Reunión\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Logistica\",\"tx_elemento\":\"Pisos\"},{\"tx_sector\":\"Logistica\",\"tx_elemento\":\"Zocalos\"},{\"tx_sector\":\"Logistica\",\"tx_elemento\":\"Paredes\"},{\"tx_sector\":\"Logistica\",\"tx_elemento\":\"Cielorrasos\"},{\"tx_sector\":\"Logistica\",\"tx_elemento\":\"Mobiliario\"},{\"tx_sector\":\"Logistica\",\"tx_elemento\":\"Sillas\"},{\"tx_sector\":\"Logistica\",\"tx_elemento\":\"Aire acondicionado\"},{\"tx_sector\":\"Logistica\",\"tx_elemento\":\"Otros\"},{\"tx_sector\":\"Otros\",\"tx_elemento\":\"Extintores\"}] }";

	public DaoSqliteCecs(Context ctx) {
		dbHelper = SQLiteCecs.getInstance(ctx);
		context = ctx;
		// Mode 0 is MODE_PRIVATE.
		preferences = context.getSharedPreferences("Inicio", Context.MODE_PRIVATE);
		// The pattern puts the largest unit first, so timestamps in this format sort as text in
		// time order.
		dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
	}
	
	/**
	 * openw or openr must be called before any other query or write, because database is null
	 * until then.
	 */
	public void openw() {
		database = dbHelper.getWritableDatabase();
	}
	
	public void openr() {
		database = dbHelper.getReadableDatabase();
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Consulta estado de la base de datos
	 * @return True si esta abierta
	 */
	public boolean isDbOpen(){
		// Returns false before openw or openr has been called.
		return ( database != null ) ? database.isOpen() : false;
	}
	
	/**
	 * Inserta un CEC
	 *
	 * @param v Content Values del Registro
	 * @return El ID del registro ( -1 si falla)
	 */
	public long insert(ContentValues v) {
		return database.insert("CECS", null, v);
	}

	/**
	 * Seeds CECS and CECS_SEARCH from the embedded list. Needs a writable database from openw().
	 */
	public void actualizaCecs() throws JSONException{
		JSONObject initialItemsCecs = new JSONObject(cecsJson);

		// items is read as text and parsed again as an array. A missing key throws JSONException
		// to the caller.
		JSONArray cecsArray = new JSONArray(initialItemsCecs.getString("items"));

		final LogToFile log = new LogToFile(context.getFilesDir().getAbsolutePath(), "DaoSqliteCecs");
		if (cecsArray != null && cecsArray.length() > 0) {
			for (int i = 0; i < cecsArray.length(); i++) {
				JSONObject oneobj = null;
				// A malformed item is logged and skipped, and the remaining items are still
				// inserted.
				try {
					oneobj = cecsArray.getJSONObject(i);
					ContentValues cecValues = new ContentValues();
					cecValues.put("tx_zona_cec", oneobj.optString("tx_zone"));
					cecValues.put("tx_nombre_cec", oneobj.optString("tx_cec"));
					// Every call appends all entries to CECS again. Only the search table skips
					// names it already holds.
					insertCec(cecValues);
				} catch (JSONException e) {
					Log.e("DaoSqliteCecs", e.getMessage());
					log.appendLog("actualizaCecs...", e.getMessage());
					e.printStackTrace();
				}

			}
			// Actualizamos la DB de búsqueda
			Cursor cecs = getCecs();

			// The CECS rows are read back after all inserts so each search row carries the docid
			// the insert assigned. When CECS is empty nothing is indexed.
			if (cecs.moveToFirst()) {
				int posicionNombre	= cecs.getColumnIndex("tx_nombre_cec");
				int posicionZona	= cecs.getColumnIndex("tx_zona_cec");
				int posicionId		= cecs.getColumnIndex("_id");
				do {
					insertCecSearch(cecs.getString(posicionNombre),cecs.getString(posicionId),cecs.getString(posicionZona));
				} while (cecs.moveToNext());
			}
			cecs.close();

			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
		}
	}

	/**
	 * Seeds SECTORES from the embedded list. Each call appends every pair again, and nothing
	 * checks for rows already present. Needs openw().
	 */
	public void actualizaSectores() throws JSONException{
		JSONObject initialItemsCecs = new JSONObject(sectoresJson);
		JSONArray sectoresArray = new JSONArray(initialItemsCecs.getString("items"));
		if (sectoresArray != null && sectoresArray.length() > 0) {
			for (int i = 0; i < sectoresArray.length(); i++) {
				JSONObject oneobj = null;
				try {
					oneobj = sectoresArray.getJSONObject(i);
					ContentValues sectoresValues = new ContentValues();
					// optString gives "" when a key is missing, so such a pair is stored with an
					// empty value instead of failing.
					sectoresValues.put("tx_sector", oneobj.optString("tx_sector"));
					sectoresValues.put("tx_nombre_elemento", oneobj.optString("tx_elemento"));
					insertSector(sectoresValues);
				} catch (JSONException e) {
					Log.e("DaoSqliteCecs", e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	private void insertSector(ContentValues newValues){
		database.insert("SECTORES", null, newValues);
	}

	/**
	 * Inserta un CEC en la tabla de busqueda, si no existe ya
	 *
	 * @param tx_cec Nombre del CEC
	 * @param id_cec ID del CEC
	 * @param tx_zone Zona del CEC
	 */
	private void insertCecSearch(String tx_cec, String id_cec, String tx_zone){
		ContentValues values = new ContentValues();
		values.put(SearchManager.SUGGEST_COLUMN_TEXT_1, tx_cec);
		values.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, id_cec);
		values.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA, id_cec);
		values.put(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA, tx_cec);
		values.put(SearchManager.SUGGEST_COLUMN_TEXT_2,tx_zone);

		Cursor cursor = database.query(
			"CECS_SEARCH",
			new String[]{"_id"},
			SearchManager.SUGGEST_COLUMN_TEXT_1+" =?",
			new String[]{tx_cec},
			null,
			null,
			null
		);

		// The search table keeps one row per CEC name. A name already present keeps its first id
		// and zone and is not inserted again. Names are compared exactly, so "CEC JUNIN" and
		// "JUNIN" are separate rows.
		if (!cursor.moveToFirst()) {
			database.insert("CECS_SEARCH", null, values);
		}
		cursor.close();
	}

	/**
	 * Inserta un CEC
	 *
	 * @param v Content Values del Registro
	 */
	private void insertCec(ContentValues v){
		database.insert("CECS", null, v);
	}
	
	/**
	 * Actualiza un CEC
	 *
	 * @param v Content Values del Registro
	 * @param id El id del Registro
	 * @return true si se actualizó algún registro
	 */
	public boolean update(ContentValues v, long id) {
		String[] whereArgs = {String.valueOf(id)};
		return database.update("CECS", v, "_id=?", whereArgs) >0;
	}
	
	/**
	 * Borra todos los CECs
	 *
	 * @return La cantidad de registros borrados
	 */
	public long delete(){
		return database.delete("CECS", null, null);
	}
	
	/**
	 * Borra un CEC por ID
	 *
	 * @param id El Id de la base de datos
	 * @return La cantidad de registros borrados
	 */
	public long deleteId(String id) {
		return database.delete("CECS", "_id=?", new String[] { id });
	}
	
	/**
	 * Recupera todos los registros
	 *
	 * @return Un Cursor
	 */
	public Cursor get() {
		return database.query("CECS", null , null, null, null, null, null);
	}
	
	/**
	 * Recupera un registro por ID
	 *
	 * @param id El id del registro en la base de datos
	 * @return Un Cursor
	 */
	public Cursor getId(String id) {
		return database.query("CECS", null
				, "_id=?", new String[]{id}, null, null, null);
	}
	
	public void deleteByItems(List<String> listaIds) {
		for (String item : listaIds) {
			database.execSQL("DELETE FROM CREDENCIALES WHERE _id="+item);
		}

	}
	
	/**
	 * Recupera todos los casos
	 *
	 * @return Un Cursor
	 */
	public Cursor getCasos() {
		return database.query("CASOS", null, null, null, null, null, null);
	}
	
	/**
	 * verifica si existe un titulo
	 * @param titulo el titulo buscado
	 * @return true si existe
	 */
	public boolean isTitulo(String titulo) {
		Cursor cursor = database.query("CECS",null,"tx_titulo=?",new String[]{titulo},null,null,null);
		boolean existe = cursor.moveToFirst();
		cursor.close();
		return existe;
	}
	
	/**
	 * Obtiene el id de un registro por el titulo.
	 * @param titulo el titulo buscado
	 * @return Id del registro, -1 si no existe.
	 */
	public long getTituloId(String titulo){
		Cursor cursor= database.query("CECS",null,"tx_titulo=?",new String[]{titulo},null,null,null);
		// Takes the first matching row only, and returns -1 when there is none.
		long id = (cursor.moveToFirst()) ?
				cursor.getLong(cursor.getColumnIndex("_id")) : -1L;
		cursor.close();
		return id;
	}
	
	public void updateTitulo(ContentValues values, String idTema) {
		database.update("CECS", values, "tx_titulo=?", new String[]{idTema});
	}
	
	public void updateTitulo(ContentValues values, long idTema) {
		database.update("CECS", values, "_id=?", new String[]{String.valueOf(idTema)});
		// Only this overload raises fl_upload_credenciales. The title-keyed overload above does
		// not.
		preferences.edit().putBoolean("fl_upload_credenciales", true).apply();
	}
	
	
	public String getCasoById(String idCaso){
		Log.i("DaoSqliteCecs", "Recuperando caso de ID:"+idCaso);
		String[] args = {idCaso};
		Cursor cursor = database.query("CASOS",
				new String[]{"id_caso"},
				"_id=?",
				args,
				null, null, null, null);
		// Returns "" when no case has that _id.
		String caso = (cursor.moveToFirst()) ?
				cursor.getString(cursor.getColumnIndex("id_caso")) : "";
		cursor.close();
		return caso;
	}
	
	/**
	 * Setea el estado de un caso como PENDIENTE
	 * @param listaIds lista de IDs
	 */
	public void updateEstadoItems( List<String> listaIds) {
		ContentValues cv = new ContentValues();
		cv.put("tx_estado", "PENDIENTE");
		
		// SQLite leaves foreign keys off on each connection until they are enabled. This turns
		// them on so the constraints declared in the schema apply to the statements that follow.
		database.execSQL("PRAGMA foreign_keys=ON");
		for (String item : listaIds) {
			database.update("CASOS", cv,
					"_id=?", new String[]{item});
		}
	}
	
	public void removerCasos(List<String> listaIds) {
		
		// Foreign keys are turned on for the deletes below, as in updateEstadoItems.
		database.execSQL("PRAGMA foreign_keys=ON");
		for (String item : listaIds) {
			Log.d("DaoSqliteCecs", "Borrando "+item);
			database.execSQL("DELETE FROM CASOS WHERE _id="+item);
		}
		
	}
	
	
	/**
	 * Obtiene el ID de caso y el nombre del CEC de un caso por su _id
	 * @param idCaso _id del caso
	 * @return {id_caso, tx_nombre_cec}, o cadenas vacías si no existe
	 */
	public String[] getCasoById(long idCaso){
		Log.i("DaoSqliteCecs", "Recuperando caso de ID:"+idCaso);
		String[] args = {String.valueOf(idCaso)};
		Cursor cursor = database.query("CASOS",
				new String[]{"id_caso", "tx_nombre_cec"},
				"_id=?",
				args,
				null, null, null, null);
		String[] caso = (cursor.moveToFirst()) ?
				new String[]{cursor.getString(cursor.getColumnIndex("id_caso")),
						cursor.getString(cursor.getColumnIndex("tx_nombre_cec"))} :
				new String[]{"",""};
		cursor.close();
		return caso;
	}
	
	
	/**
	 * Recupera un caso con sus elementos visibles
	 * @param idTema El id del caso
	 * @return Un Cursor
	 */
	public Cursor getCaso(String idTema) {
		// idTema is the id_caso, not the _id. The inner join means a case with no visible elements
		// returns no rows.
		return database.rawQuery("SELECT CA.*, EL.id_elemento, EL.tx_sector_cec, EL.tx_elemento_cec, EL.tx_comentario"
				+" FROM CASOS CA INNER JOIN ELEMENTOS EL on CA._id = EL.fk_id"
				+" "+" WHERE CA.id_caso = ? AND EL.fl_mostrar = 1 ORDER BY  EL.tx_sector_cec, EL.tx_elemento_cec", new
				String[]{idTema});
	}
	
	
	
	public void updateCaso(String idCaso, String titulo_caso, String estado_caso, String nombre_cec, String zona_cec){

	}
	
	/**
	 * Recupera todas las fotos de un elemento de un caso
	 * @param idCaso	El ID Caso (no el _ID)
	 * @param idElemento	El ID Elemento (no el _ID)
	 * @return Un Cursor
	 */
	public Cursor getFotosByCasoElemento(String idCaso, String idElemento){
		return database.query("FOTOS", null, "id_caso=? AND id_elemento=?", new
				String[]{idCaso, idElemento}, null, null, null) ;		
	}
	

	
	/**
	 * Fotos de un Caso
	 * @param idCaso	El ID Caso (no el _ID)
	 * @return Un Cursor
	 */
	public Cursor getFotosByCaso(String idCaso){
		return database.rawQuery("SELECT DISTINCT tx_path_completo FROM FOTOS WHERE id_caso = ?", new
						String[]{idCaso}) ;
	}
	
	/**
	 * Obtiene los datos de un CEC
	 * @param tx_cec_nombre Nombre del CEC
	 * @return Un Cursor
	 */
	public Cursor getCec(String tx_cec_nombre){
		return database.query("CECS", null, "tx_nombre_cec=?", new String[]{tx_cec_nombre}, null, null, null);
	}
	
	
	/**
	 * inserta un Caso
	 * @param newValues Content Values del Registro
	 */
	public long insertCaso(ContentValues newValues){
		return database.insert("CASOS", null, newValues);
	}
	
	
	public void updateCaso(String idCaso, String idElemento, String nombre_foto){

	}
	
	
	/**
	 * Recupera todos CECs
	 *
	 * @return Un Cursor
	 */
	public Cursor getCecs() {
		// docid is the row id of an FTS3/FTS4 table. It is renamed to _id so actualizaCecs can
		// read it under that name.
		return database.rawQuery("SELECT docid as _id,tx_zona_cec,tx_nombre_cec FROM CECS", null, null);
	}
	
	/**
	 * Recupera los CECs de búsqueda; todos si la consulta está vacía
	 *
	 * @param query Query
	 * @return Un Cursor
	 */
	public Cursor getCecsSearch(String query) {
		// query must not be null. An empty string lists every row sorted by name instead of
		// matching.
		if (query.isEmpty())
			return database.query("CECS_SEARCH", null, null, null, null, null,
					SearchManager.SUGGEST_COLUMN_TEXT_1);
		else
			return database.query("CECS_SEARCH", null,
					SearchManager.SUGGEST_COLUMN_TEXT_1+" MATCH ?",
					new String[]{query+"*"}, null, null, null);
	}
	
	public Cursor getCasosList(){
		
		// Counts only visible elements per case and lists the newest case first.
		String sqlQuery= "SELECT _id, "
					+ "id_caso"
					+ ", ts_creado"
					+ ", tx_nombre_cec"
					+ ", tx_estado"
					+ ", (SELECT COUNT(_id) FROM ELEMENTOS"
					+ " WHERE CASOS.id_caso"
					+ "=ELEMENTOS.id_caso"
					+ " AND ELEMENTOS.fl_mostrar=1) as "
					+ "nu_elementos FROM CASOS"
					+ " ORDER BY ts_creado DESC";
		
		return database.rawQuery(sqlQuery, null);
	}
	
	/**
	 * Borra los registros de la tabla Cecs
	 */
	public void deleteCecs(){
		database.delete("CECS", null, null);
	}

	/**
	 * Dado un ID, Recupera los datos de un elemento
	 * @param idElemento ID de un Elemento
	 * @return Un Bundle con los datos: id_caso, id_elemento, tx_comentario, tx_sector_cec, tx_elemento_cec, _id; null si no existe
	 */
	public Bundle getElementoById(long idElemento){
		// salida stays null when no element has that _id.
		Bundle salida = null;
		Log.i("DaoSqliteCecs", "Recuperando datos de elemento con _id: "+idElemento);
		String[] args = {String.valueOf(idElemento)};
		Cursor cursor = database.query("ELEMENTOS",
				null,
				"_id=?",
				args,
				null, null, null);

		if (cursor.moveToFirst()){
			salida = new Bundle();
			salida.putString("id_caso", cursor.getString(cursor.getColumnIndex("id_caso")));
			salida.putString("id_elemento", cursor.getString(cursor.getColumnIndex("id_elemento")));
			salida.putString("tx_comentario", cursor.getString(cursor.getColumnIndex("tx_comentario")));
			salida.putString("tx_sector_cec", cursor.getString(cursor.getColumnIndex("tx_sector_cec")));
			salida.putString("tx_elemento_cec", cursor.getString(cursor.getColumnIndex("tx_elemento_cec")));
			salida.putLong("_id", idElemento);
		}
		cursor.close();
		return salida;
		
	}
	
	/**
	 * Oculta elementos por ID (fl_mostrar en 0) y borra sus fotos.
	 * @param listaIds	Lista ID a remover
	 */
	public void removerElementos(List<String> listaIds) {
		ContentValues cv = new ContentValues();
		cv.put("fl_mostrar", 0);
		// Foreign keys are turned on for the updates and deletes below, as in updateEstadoItems.
		database.execSQL("PRAGMA foreign_keys=ON");
		for (String item : listaIds) {
			database.update("ELEMENTOS", cv, "_id=?",new String[]{item});
			// The photos are removed, but the element row is only hidden, so its id_elemento stays
			// counted by insertElemento.
			database.execSQL("DELETE FROM FOTOS WHERE fk_id="+item);
		}
	}

	/**
	 * Recupera todos los sectores cargados
	 * @return Un Cursor
	 */
	public Cursor getSectores() {
		// GROUP BY gives one row per sector, so the seven "Fachada" rows collapse to one. The _id
		// comes from one of the grouped rows.
		return database.rawQuery("SELECT DISTINCT _id, tx_sector from sectores GROUP BY tx_sector", null);
	}

	/**
	 * Recupera todos los elementos asignados a un sector
	 * @return Un Cursor
	 */
	public Cursor getElementoBySector(String sector) {
		// The same element name appears under several sectors (for example "Otros"), so the sector
		// filter is what separates them.
		return  database.rawQuery("SELECT DISTINCT _id, tx_nombre_elemento from sectores WHERE tx_sector = ? ", new String[] {sector});
	}

	/**
	 * Actualiza un elemento
	 * @param contentvalues
	 * @param id
	 */
	public void updateElemento(ContentValues contentvalues, long id) {
		database.update("ELEMENTOS", contentvalues,
				"_id=?", new String[]{String.valueOf(id)});
	}
	
	/**
	 * Cambia el estado de un caso. Si el estado es NULL, se calcula a partir de sus fotos:
	 * ENVIADO si todas se enviaron, ERROR si ninguna, ENVIANDO en otro caso.
	 * @param estadoCaso,  puede ser NULL y automáticamente define el estado del caso.
	 * @param idCaso
	 */
	public void uEstadoCaso(String estadoCaso, String idCaso){
		String query = "";
		// The same id is bound twice: once in the photo subquery and once in the outer WHERE.
		String[] args = {idCaso, idCaso};
		Log.i("DaoSqliteCecs", "Caso: "+idCaso+" | Estado: "+estadoCaso);
		if (estadoCaso == null){
			query ="UPDATE CASOS"+
					" SET tx_estado = " +
					"(SELECT (CASE WHEN COUNT(_id) =COUNT(ts_envio) " +
					"THEN 'ENVIADO' " +
					"WHEN COUNT(ts_envio)=0 " +
					"THEN 'ERROR' " +
					"ELSE 'ENVIANDO' " +
					"END) AS fl_todos FROM FOTOS WHERE id_caso=?) " +
					"WHERE id_caso =?";

			database.execSQL(query, args);
		} else {
			ContentValues newValues = new ContentValues();
			// ts_envio is stamped only for ENVIADO and ENVIANDO. Other states keep the previous
			// value.
			if (estadoCaso.contentEquals("ENVIADO") || estadoCaso.contentEquals("ENVIANDO")){
				newValues.put("ts_envio", dateFormat.format(new Date()));
			}
			newValues.put("tx_estado", estadoCaso);

			database.update("CASOS", newValues, "id_caso=?", new String[]{idCaso});
		}
	}
	
	/**
	 * Recuperar los elementos de un caso.
	 * @param idCaso Identificador de caso
	 * @return Un Cursor con registros.
	 */
	public Cursor getElementosByCaso(String idCaso){
		String query = "SELECT C._id,C.id_elemento,"
				+ "C.tx_comentario,"
				+ " C.id_caso,"
				+ " C.ts_creado,"
				+ "coalesce( F.nu_fotos, 0) AS nu_fotos ,"
				+ "C.tx_sector_cec, "
				+ "C.tx_elemento_cec"
				+ " FROM ELEMENTOS C "
				+ "LEFT JOIN (SELECT COUNT(_id) as nu_fotos, "
				+ "id_elemento, "
				+ "id_caso " +
				"FROM FOTOS GROUP BY "
				+"id_elemento, "
				+"id_caso) F" +
				" ON C.id_elemento = F.id_elemento"
				+" AND C.id_caso = F.id_caso " +
				"WHERE C.id_caso = ?"+
				" AND fl_mostrar=1" +
				" ORDER BY C.ts_creado DESC";
		return database.rawQuery(query, new String[]{String.valueOf(idCaso)});
	}

	/**
	 * Remueve un item FOTOS por ID
	 * @param listaIds lista de IDs
	 */
	public void removerFotos(List<String> listaIds) {

		// Foreign keys are turned on for the deletes below, as in updateEstadoItems.
		database.execSQL("PRAGMA foreign_keys=ON");
		for (String item : listaIds) {
			database.execSQL("DELETE FROM FOTOS WHERE _id="+item);
		}

	}
	
	
	/**
	 * obtiene la cantidad de fotos de un elemento de un caso
	 * @param idCaso	ID Caso
	 * @param idElemento	ID Elemento
	 * @return La cantidad de fotos
	 */
	public int getCantidadFotosByElemento(String idCaso, String idElemento) {
		// Counts matching rows, giving 0 when there are none.
		Cursor cursor = database.query("FOTOS", null,
				"id_caso=? AND id_elemento=?", new
						String[]{idCaso, idElemento}, null, null, null);
		int cantidad = cursor.getCount();
		cursor.close();
		return cantidad;
	
	}
	
	
	/**
	 * Recupera Elemento de un caso
	 * @param idCaso
	 * @param idElemento
	 * @return Un Cursor con un item
	 */
	public Cursor getElemento(String idCaso, String idElemento) {
		Log.i("DaoSqliteCecs", "Recobrando fotos de: "+idCaso+"-"+idElemento);
		return database.query("ELEMENTOS",
				null,
				"id_caso=? AND id_elemento=?", new
						String[]{idCaso, idElemento},
				null, null, null);
	}
	
	/**
	 * Insertar un item en la tabla Elementos; el id_elemento es la cantidad de elementos del caso + 1
	 * @param newValues valores del nuevo elemento
	 * @return El ID del registro ( -1 si falla)
	 */
	public long insertElemento(ContentValues newValues){

		// newValues must carry id_caso, since it is the key for the count.
		Cursor cursor = database.query("ELEMENTOS",
				null,
				"id_caso=?", new
						String[]{newValues.getAsString("id_caso")},
				null, null, null);

		// The new id_elemento is the number of rows of the case plus one, so a case with 3
		// elements gives 4. Elements hidden by removerElementos stay in the table and are still
		// counted.
		newValues.put("id_elemento", (cursor.getCount()+ 1));
		cursor.close();

		return database.insert("ELEMENTOS", null, newValues);
	}
	
	public Uri getPathFotoById(long idFoto){
		Cursor cPathsFoto = database.query("FOTOS", null,
				"_id=?", new String[]{String.valueOf(idFoto)}, null, null, null) ;
		Uri pathFoto = null;
		if (cPathsFoto.moveToFirst()) {
			// Stays null when no photo has that _id.
			pathFoto =  Uri.parse(cPathsFoto.getString(cPathsFoto.getColumnIndex("tx_path_completo") ));
		}
		cPathsFoto.close();
		return pathFoto;
	}
	
	public long insertFoto(ContentValues values) {
		return database.insert("FOTOS", null, values);
	}
	
	/**
	 * Actualiza el Flag de envío de un elemento
	 * @param idCaso Id de un caso
	 * @param idElemento ID Elemento
	 * @param flag 0 (fallo de envío) o 1 ( para enviado OK)
	 * @return el número de items
	 */
	public long uFlagEnvioElemento(String idCaso, String idElemento, int flag) {
		Log.i("DaoSqliteCecs", "UpdateEnvioElemento: "+idCaso+"-"+idElemento);
		String[] whereArgs = {idCaso, idElemento};
		ContentValues cv = new ContentValues();
		cv.put("fl_enviado", flag);
		return database.update("ELEMENTOS", cv
				, "id_caso=? AND id_elemento=?"
				, whereArgs);
	}
	
	
	/**
	 * Obtiene los casos PENDIENTE, ERROR o ENVIANDO con sus elementos y fotos por enviar
	 * @return Un Cursor
	 */
	public Cursor getCasosAEnviar(){


		return database.rawQuery("SELECT "
				+"CA.id_caso, "
				+"CA.tx_estado, "
				+"CA.tx_nombre_cec, "
				+"CA.tx_zona_cec, "
				+"EL.id_elemento, "
				+"EL.tx_comentario, "
				+"EL.tx_sector_cec, "
				+"EL.tx_elemento_cec, "
				+"FO.tx_nombre_archivo, " +
				"CASE " +
					"WHEN EL.fl_enviado =0 OR FO.ts_envio IS NULL " +
					"THEN FO.tx_path_completo " +
					"ELSE null " +
				"END AS tx_path_completo" +
				" FROM CASOS CA LEFT JOIN ELEMENTOS EL on CA._id = EL.fk_id"
						+" LEFT JOIN FOTOS FO on FO.fk_id = EL._id"
						+" WHERE "
						+"CA.tx_estado ='PENDIENTE' OR "
						+"CA.tx_estado ='ERROR' OR "
						+"CA.tx_estado ='ENVIANDO'"
				,null);
	}

	/**
	 * Marca la foto como enviada y recalcula el flag de envío de su elemento
	 * @param nombreFoto Nombre de la foto enviada.
	 */
	public void uFotoEnviada(String idCaso,
	                         String idElemento,
	                         String nombreFoto) {


		ContentValues newValues = new ContentValues();
		newValues.put("tx_estado", "ENVIADO");
		newValues.put("ts_envio", dateFormat.format(new Date()));

		// Photos are matched by file name alone. idCaso and idElemento are used only for the
		// recount below.
		if (database.update("FOTOS", newValues,
				"tx_nombre_archivo=?", new String[]{nombreFoto}) > 0) {
			// fl_enviado becomes 1 only when every photo of the element has ts_envio set, so with
			// 2 of 3 sent it stays 0. The recount runs only if the update above matched at least
			// one photo.
			database.execSQL("UPDATE ELEMENTOS"+
					" SET fl_enviado = " +
					"(SELECT (CASE WHEN COUNT(_id) =COUNT(ts_envio) " +
					"THEN 1 " +
					"ELSE 0 " +
					"END) AS fl_enviado FROM FOTOS WHERE id_caso=? AND id_elemento=?) " +
					"WHERE id_caso =? AND id_elemento=?", new String[] {idCaso, idElemento, idCaso, idElemento});
		}
	}
}
