/*
 * Gives the app one data-access object over its local SQLite database: positional inserts,
 * upserts, flag updates, cursor queries and bulk deletes for field orders (ACTUACION), subscriber
 * cards, line tests, photo cases and reports, preventive forms, documents, quizzes, messages,
 * stock and exchanges. The database field is null until openw() or openr() stores a connection
 * from the SQLiteST helper. The other methods rely on that connection already being open, and only
 * updateCentrales calls openw() itself. close() leaves the connection open; only terminar() closes
 * both the connection and the helper. Many inserts copy a String[] value by value against a local
 * column-name array, so array order is the contract, while upserts try an update first and insert
 * when no row changed. State columns such as fl_enviado, fl_envio_nota, fl_mostrar and tx_estado
 * move rows in and out of the to-send queries, and cursors returned by the get methods belong to
 * the caller.
 */
package com.lordalin.datos;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.lordalin.mobbi.CtoMapaFragment;
import com.lordalin.model.sigest.SigestSend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own database reference; the background thread started by updateCentrales
 * writes through the same field, so that thread and the caller share one connection reference
 * while it runs.
 */
public class DaoSqliteSt {

    /**
     * Column order for insertPruebaPdla2. data[0] must be the ANI, because it is also the key of
     * the update that looks for an unfinished test.
     */
    public final String[] camposPdla2 = {"tx_ani", "tx_json", "tx_estado", "fl_enviado", "tx_fecha_prueba"};

    /**
     * Ten network columns written by uDatosRedTarjeta and by the full branch of
     * uDatosRedActuacion, so datosRed must list its values in this order. cd_tipo_acceso is last,
     * and getAniActuacionesHoy only returns actuaciones where it is still NULL.
     */
    public final String[] camposDatosRed = {"cd_block_adsl",
            "cd_block_pots",
            "cd_dslam_fabricante",
            "cd_dslam_modelo",
            "tx_dslam_nombre",
            "tx_estado_puerto",
            "nu_port",
            "nu_pos_adsl",
            "nu_pos_pots",
            "cd_tipo_acceso"
    };
    /**
     * Two-column subset used by uDatosRedActuacion when datosRed has two or fewer entries.
     */
    public final String[] camposDatosRedMin = {"cd_block_adsl",
            "nu_pos_adsl"
    };
    /**
     * Column order shared by insertDocumento and updateDocumento. updateDocumento writes only
     * indexes 1 to 7, so tx_nombre must stay first, because it is the update key. ts_leido must
     * stay last, because it is never overwritten on refresh.
     */
    public final String[] camposDocumentos = {"tx_nombre",
            "ts_modificado",
            "ts_hasta",
            "tx_tipo",
            "tx_categoria",
            "tx_descripcion",
            "tx_carpeta",
            "fl_local",
            "ts_leido"};
    private final String tag = "DaoSqliteSt";
    /**
     * Local-time stamps in the yyyyMMdd HH:mm:ss pattern for ts_envio and ts_creado. Year-first,
     * zero-padded fields make these strings sort chronologically, which ORDER BY ts_creado in
     * getCasos and getReportes depends on.
     */
    SimpleDateFormat dateFormat;
    private Context context;
    private SQLiteST sqliteHelper;
    /**
     * The single connection used by the data methods. It is null until openw() or openr() runs,
     * and null again after terminar().
     */
    private SQLiteDatabase database;
    /**
     * Table names kept in fields are used by some methods, while the same names appear as literals
     * in others, so renaming a table touches both.
     */
    private String actuacionTable = "ACTUACION";
    private String datosTable = "DATOS";

    /**
     * date() cuts the stored timestamp to its day and strftime does the same to the argument, so a
     * row stamped at any time on the given day matches. Used by getActuacionesByFecha.
     */
    private String actuacionByFechaQuery = "SELECT * FROM ACTUACION WHERE date(ts_actualizacion) = strftime('%Y-%m-%d',?)";

    /**
     * Only fetches the helper. No connection is opened here, so openw() or openr() must follow
     * before any query.
     */
    public DaoSqliteSt(Context _Context) {
        context = _Context;
        sqliteHelper = SQLiteST.getInstance(context);
        dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
    }

    /**
     * Recreates the helper if terminar() dropped it, then stores the writable connection in the
     * database field, replacing any earlier reference.
     */
    public void openw() {
        if (sqliteHelper == null)
            sqliteHelper = SQLiteST.getInstance(context);

        database = sqliteHelper.getWritableDatabase();
    }

    /**
     * Same recovery as openw(), but asks the helper for a readable connection.
     */
    public void openr() {
        if (sqliteHelper == null)
            sqliteHelper = SQLiteST.getInstance(context);

        database = sqliteHelper.getReadableDatabase();
    }

    /**
     * The data methods do not check the connection themselves, so callers can use this before
     * calling them.
     */
    public boolean isDbOpen() {
        return database != null && database.isOpen();
    }

    public void close() {
        // The shared connection stays open until terminar() is called.
    }

    /**
     * Reports whether a transaction is active on the current connection, for example during
     * updateCentrales. It needs an open connection.
     */
    public boolean isDbBusy() {
        return database.inTransaction();
    }

    /**
     * Closes the connection and the helper and nulls both, so the next openw() or openr() asks
     * SQLiteST.getInstance for a helper again.
     */
    public void terminar() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (sqliteHelper != null) {
            sqliteHelper.close();
            sqliteHelper = null;
        }
    }

    /**
     * One-time migration gated by SETINICIO_DB_VERSION in the Inicio preferences. Below 227,
     * PREVENTIVO_ARBOL is replaced by the table of the same name in the file mobbi227.db in the
     * app's database directory. The version is then written as 227 on every call, including when
     * the migration was skipped. Needs openw() first, because it runs execSQL on the database
     * field.
     */
    public void updateDatabase(){
        SharedPreferences settings = context.getSharedPreferences(
                "Inicio", Context.MODE_PRIVATE);
        int dbVersion = settings.getInt("SETINICIO_DB_VERSION", 0);
        if (dbVersion < 227) {
            Cursor registros;
            // The DaoMobbi read only logs how many preventive tree rows existed before the drop.
            // The cursor and that DAO are closed straight away.
            DaoMobbi dao = DaoMobbi.getInstance(context);
            dao.open();
            registros = dao.getArbolPreventivo();
            Log.i(tag, "Registros árbol preventivo: " + registros.getCount());
            registros.close();
            dao.close();

            // The drop comes first because CREATE TABLE fails when the table already exists.
            database.execSQL("DROP TABLE IF EXISTS PREVENTIVO_ARBOL");

            // The copy reads from a second database file attached under the alias tempDb. The path
            // is bound as a parameter, and the alias is valid only until the DETACH below.
            database.execSQL("ATTACH DATABASE ? AS tempDb",new String[]{context.getDatabasePath("mobbi227.db").getPath()});

            // CREATE TABLE ... AS SELECT copies columns and rows, but not the source table's keys,
            // defaults or constraints.
            database.execSQL("CREATE TABLE main.PREVENTIVO_ARBOL AS SELECT * FROM tempDb.PREVENTIVO_ARBOL");

            // Detaching frees the alias, so a later ATTACH under the same name can succeed.
            database.execSQL("DETACH tempDb");
        }
        // Written with apply(), which saves asynchronously. If one of the exec calls above throws,
        // this line is not reached and the migration runs again on the next call.
        settings.edit().putInt("SETINICIO_DB_VERSION", 227).apply();
    }

    /**
     * Copies data[i] into the i-th of 20 INCIDENCIA columns, so data needs at least 20 entries in
     * this order; extra entries are ignored. Returns the new row id, or -1 when SQLite rejects the
     * insert.
     */
    public long insertIncidencia(String[] data) {
        long id;
        Log.i(tag, "insertIncidencia: " + data[0]);

        String[] campos = {"tx_nombre_archivo", "nu_latitud", "nu_longitud", "nu_azimuth", "nu_precision",
                "nu_inclinacion", "nu_rotacion", "tx_comentario", "cd_id_ot", "tx_estado", "ts_envio",
                "tx_path_completo", "cd_arbol", "cd_elemento", "cd_orientacion", "cd_central", "cd_manzana", "cd_caja",
                "cd_armario", "cd_ipid"};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);

        }

        id = database.insert("INCIDENCIA", null, values);

        return id;
    }

    /**
     * Parses one NFC tag payload: '#' characters are removed, the ends are trimmed, and the rest
     * is split on a literal '|'. A 9-field record stores the CTO code plus fields 6 and 7 as
     * street and number. A 14-field record adds ANI and drop data from fields 9 to 13. Any other
     * field count is ignored without a message. Both kinds start with fl_enviado 0, so getNFC
     * returns them until uEnvioNfc marks them.
     */
    public void insertNFC(String datosNFC) {
        Log.i(tag, "insertNFC: " + datosNFC);
        ContentValues values = new ContentValues();
        // Pattern.quote keeps '|' from being read as regex alternation; for example
        // 'a|b|c|d|e|f|g|h|i' gives 9 parts. String.split drops trailing empty strings, so a
        // record whose last fields are empty yields fewer parts and matches neither branch.
        String[] resultado = datosNFC.replace("#", "").trim().split(Pattern.quote("|"));
        if (resultado.length > 0) {
            if (resultado.length == 9) {
                values.put("cd_cto", resultado[0]);
                values.put("tx_cto_calle", resultado[6]);
                values.put("nu_cto_numeracion", resultado[7]);
                values.put("fl_enviado", "0");
                database.insert("NFC", null, values);
            } else if (resultado.length == 14) {
                values.put("cd_cto", resultado[0]);
                values.put("tx_cto_calle", resultado[6]);
                values.put("nu_cto_numeracion", resultado[7]);
                values.put("tx_ani", resultado[9]);
                values.put("tx_drop_calle", resultado[10]);
                values.put("nu_drop_numeracion", resultado[11]);
                values.put("nu_drop", resultado[12]);
                values.put("nu_drop_distancia", resultado[13]);
                values.put("fl_enviado", "0");
                database.insert("NFC", null, values);
            }
        }
    }

    /**
     * Positional insert of 13 FOTOS columns. id_caso, id_elemento and fk_id tie the photo to its
     * case element (see insertElemento), and tx_nombre_archivo is later the key for uFotoEnviada.
     */
    public long insertFoto(String[] data) {
        long id;

        String[] campos = {"tx_nombre_archivo", "nu_latitud", "nu_longitud", "nu_azimuth", "nu_precision",
                "nu_inclinacion", "nu_rotacion", "ts_fecha", "tx_path_completo", "cd_orientacion", "id_caso",
                "id_elemento", "fk_id"};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);

        }

        id = database.insert("FOTOS", null, values);


        return id;
    }

    /**
     * Adds one ARBOLFOTOS row from 7 positional values. getArbolFotosByClaseElementoSuceso and
     * getClaseElementoSucesoByArbol translate between cd_arbol and its three labels.
     */
    public long insertArbolFotos(String[] data) {
        long id;

        String[] campos = {"cd_arbol", "cd_clasificacion", "cd_elemento", "cd_suceso", "tx_clasificacion",
                "tx_elemento", "tx_suceso"};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);
        }

        id = database.insert("ARBOLFOTOS", null, values);

        return id;
    }

    /**
     * The tree and risk inserts pass the caller's values through unchanged and return the row id,
     * or -1 on failure.
     */
    public long insertArbolPreventivo(ContentValues values) {
        long id;
        id = database.insert("PREVENTIVO_ARBOL", null, values);
        return id;
    }

    public long insertArbolRiesgo(ContentValues values) {
        long id;
        id = database.insert("RIESGO_ARBOL", null, values);
        return id;
    }

    /**
     * Needs 47 positional values, with the ANI first. The ContentValues is filled first, and the
     * insert runs only when isTarjeta finds no card for data[0]. An existing card is left
     * untouched and -1 is returned.
     */
    public long insertTarjeta(String[] data) {
        long id = -1;

        String[] campos = {"cd_ani", "tx_titular", "tx_domicilio", "tx_tipo_producto", "tx_tipo_cliente",
                "cd_unidad_negocios", "cd_segmento", "cd_subsegmento", "tx_categoria", "tx_central", "tx_jefatura",
                "tx_celula", "cd_territorio", "cd_manzana", "cd_caja", "cd_cable", "cd_par_primario", "cd_armario",
                "cd_par_secundario", "tx_domicilio_armario", "tx_domicilio_caja", "cd_equipo_abonado", "vl_coordenada",
                "cd_equipo_abonado_switch", "tx_servicio_mantenimiento", "tx_servicio_adsl", "cd_velocidad",
                "cd_interurbano", "cd_urbano", "cd_linea", "ts_actualizacion", "tx_notas", "nu_caja_desde",
                "nu_caja_hasta", "ts_ingreso_cota", "ts_actualizacion_averia", "ts_desde", "tx_falta", "cd_avepend",
                "cd_id_ot", "tx_estado", "ts_fin_actuacion", "tx_codigo_actuacion", "nu_actuaciones_finalizadas",
                "ts_consulta", "cd_subscriber", "tx_tipo_red"};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);

        }
        if (!isTarjeta(data[0])) {
            id = database.insert("TARJETA_ABONADO", null, values);
        }

        return id;
    }

    /**
     * True when at least one TARJETA_ABONADO row has this ANI. isTargetaByAni runs the same test.
     */
    public boolean isTarjeta(String cdAni) {
        boolean resultado;
        Cursor c = database.query("TARJETA_ABONADO", null,
                "cd_ani=?",
                new String[]{cdAni}, null, null,
                null);
        try {
            if (c.moveToFirst()) {
                c.close();
                resultado = true;
            } else {
                c.close();
                resultado = false;
            }
        } finally {
            c.close();
        }

        return resultado;
    }

    /**
     * Plain insert of 53 positional ACTUACION columns, with no duplicate check. The ContentValues
     * overload below is the one that updates an existing row.
     */
    public long insertActuaciones(String[] data) {
        long id;

        String[] campos = {"cd_id_ot", "fl_prioridad", "cd_tipo_actuacion", "tx_codigo_actuacion", "tx_estado",
                "tx_alarma", "tx_observaciones_cota", "ts_actualizacion", "tx_notas", "cd_actuacion",
                "cd_actuacion_num", "cd_id_actividad", "cd_elemento", "tx_referencia_elemento", "nu_veces_prioridad",
                "ts_inicio_actuacion", "tx_domicilio_elemento", "cd_cable", "cd_par_primario", "cd_par_secundario",
                "cd_armario", "tx_domicilio_caja", "tx_central", "cd_central", "tx_desc_equipos", "tx_numeracion_red",
                "tx_datos_adsl", "cd_equipo_abonado", "fl_mant_domiciliario", "tx_provincia", "tx_localidad",
                "tx_domicilio_armario", "nu_lat_manzana", "nu_lng_manzana", "cd_manzana_caja", "tx_tipo_caja",
                "tx_cita_detalle", "ts_inicio_cita", "ts_fin_cita", "tx_tipo_producto", "tx_tipo_cliente",
                "cd_unidad_negocios", "cd_segmento", "cd_subsegmento", "tx_categoria", "cd_manzana", "cd_caja",
                "nu_caja_desde", "nu_caja_hasta", "tx_servicio_mantenimiento", "tx_servicio_adsl", "cd_velocidad",
                "nu_reiterados"};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);
        }

        id = database.insert(actuacionTable, null, values);


        return id;
    }

    /**
     * Upsert keyed on cd_id_ot plus ts_actualizacion, so the same order with a new timestamp
     * becomes a new row. The return value has two meanings: the number of rows updated when the
     * update matched, otherwise the new row id or -1.
     */
    public long insertActuaciones(ContentValues data) {
        long id;

        int update = database.update(actuacionTable, data, "cd_id_ot=? AND ts_actualizacion=?", new String[]{data.getAsString("cd_id_ot"), data.getAsString("ts_actualizacion")});

        if (update > 0) {
            id = update;
        } else {
            id = database.insert(actuacionTable, null, data);
        }

        return id;
    }

    /**
     * 22 positional values in INCENTIVO order. getIncentivo later formats nu_valor1, nu_valor2 and
     * nu_resultado using the matching factor, decimal count and unit columns.
     */
    public long insertIncentivo(String[] data) {
        long id;

        String[] campos = {"tx_objetivo", "tx_celula",
                "tx_descripcion1",
                "cd_unidad_medida1",
                "nu_decimales1",
                "nu_valor1",
                "nu_factor_multiplicador1",


                "tx_descripcion2",
                "cd_unidad_medida2",
                "nu_decimales2",
                "nu_valor2",
                "nu_factor_multiplicador2",

                "tx_descripcion3",
                "cd_unidad_medida3",
                "nu_decimales3",
                "nu_resultado",
                "nu_factor_multiplicador3",

                "tx_premio",
                "nu_importe",
                "nu_factor",
                "fl_supera_tope",
                "fl_habilitado"
        };

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);
        }

        id = database.insert("INCENTIVO", null, values);


        return id;
    }

    /**
     * Upsert keyed on year, month and module, which are data[0] to data[2], out of 21 values in
     * all. Returns 1 when either the update or the insert wrote a row, and 0 only when both
     * failed; the log line shows which path ran.
     */
    public int insertIndicadores(String[] data) {
        final String txTable = "INDICADORES";
        final String wherClase = "nu_year=? AND nu_month=? AND tx_modulo=?";
        int result = 0;

        String[] campos = {
                "nu_year",
                "nu_month",
                "tx_modulo",
                "nu_valor1",
                "tx_nombre1",
                "cd_tipo1",
                "nu_decimales1",
                "nu_valor2",
                "tx_nombre2",
                "cd_tipo2",
                "nu_decimales2",
                "nu_valor3",
                "tx_nombre3",
                "cd_tipo3",
                "nu_decimales3",
                "nu_valor4",
                "tx_nombre4",
                "cd_tipo4",
                "nu_decimales4",
                "fl_cumple",
                "nu_orden"
        };

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);
        }



        // These are the three key values, in the same order as the placeholders in wherClase.
        String[] fechas = {data[0], data[1], data[2]};


        if (database.update(txTable, values, wherClase, fechas) > 0) {
            Log.i(tag, "Indicadores - Actualizando registro: " + data[0] + "/" + data[1]);
            result = 1;
        } else if (database.insert(txTable, null,values) > 0) {
            Log.i(tag, "Indicadores - Ingresando registro: " + data[0] + "/" + data[1]);
            result = 1;
        }

        return result;
    }

    /**
     * 18 positional DATOS values. id_actuacion is the column getDatosbyAct filters on.
     */
    public long insertDatos(String[] data) {
        long id;

        String[] campos = {"id_actuacion", "cd_cable", "cd_par_primario", "cd_par_secundario", "cd_armario",
                "tx_domicilio_caja", "tx_desc_equipos", "tx_numeracion_red", "tx_datos_adsl", "cd_equipo_abonado",
                "fl_mant_domiciliario", "tx_provincia", "tx_localidad", "tx_domicilio_armario", "nu_lat_manzana",
                "nu_lng_manzana", "cd_manzana_caja", "tx_tipo_caja"};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);

        }

        id = database.insert(datosTable, null, values);


        return id;
    }

    /**
     * Upsert keyed on cd_twit (data[0]) with 8 values. Returns 0 when an existing message was
     * updated, and 1 when an insert was attempted, whether or not that insert succeeded.
     */
    public long insertTwit(String[] data) {
        long id;

        String[] campos = {"cd_twit", "tx_twit", "tx_antiguedad", "tx_empleado", "tx_funcion", "tx_agrupacion",
                "ts_creacion", "ts_expiracion"};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);

        }
        String[] cod = {data[0]};

        if (database.update("TWITS", values, "cd_twit=?", cod) > 0) {
            id = 0;
        } else {
            database.insert("TWITS", null, values);
            id = 1;
        }

        return id;
    }

    /**
     * Stores one location sample, with the current epoch milliseconds as tx_timestamp.
     * getPromLatLng averages these rows, and deleteGTCamara removes those whose nu_id_gt is 50000.
     */
    public void insertGT(double lat, double lng, double alt, int idGt) {
        ContentValues values = new ContentValues();
        values.put("nu_latitud", lat);
        values.put("nu_longitud", lng);
        values.put("nu_altitud", alt);
        values.put("nu_id_gt", idGt);
        values.put("tx_timestamp", Calendar.getInstance().getTimeInMillis());
        database.insert("GT", null, values);
    }

    /**
     * Inserts a CAJAS row only when no row has the same central, manzana and caja (data[0] to
     * data[2]), and returns -1 when one exists. Needs 9 values.
     */
    public long insertCajaDoble(String[] data) {
        long id = -1;
        Cursor c = database.query("CAJAS", null, "cd_central=? AND cd_manzana=? AND cd_caja=?",
                new String[]{data[0], data[1], data[2]}, null, null,
                null);
        try {
            // moveToFirst is false only on an empty result, which is the only case that inserts.
            if (!c.moveToFirst()) {
                String[] campos = {"cd_central", "cd_manzana", "cd_caja", "cd_elemento_red", "nu_caja_desde",
                        "nu_caja_hasta", "tx_tipo_caja", "tx_domicilio_caja", "ts_fecha"};

                ContentValues values = new ContentValues();

                for (int i = 0; i < campos.length; i++) {
                    values.put(campos[i], data[i]);

                }
                id = database.insert("CAJAS", null, values);
            }


        } finally {
            c.close();
        }
        return id;
    }

    /**
     * Same duplicate rule as insertCajaDoble, with 13 values. The extra coordinates let
     * getCajasByGeo return the box, and cd_ipid lets getDatosCaja find it.
     */
    public long insertCajaDatos(String[] data) {
        long id = -1;
        Cursor c = database.query("CAJAS", null, "cd_central=? AND cd_manzana=? AND cd_caja=?",
                new String[]{data[0], data[1], data[2]}, null, null,
                null);
        try {
            if (!c.moveToFirst()) {
                String[] campos = {"cd_central", "cd_manzana", "cd_caja", "cd_elemento_red", "nu_caja_desde",
                        "nu_caja_hasta", "tx_tipo_caja", "tx_domicilio_caja", "ts_fecha", "nu_latitud", "nu_longitud",
                        "fl_flexible", "cd_ipid"};

                ContentValues values = new ContentValues();

                for (int i = 0; i < campos.length; i++) {
                    values.put(campos[i], data[i]);

                }
                id = database.insert("CAJAS", null, values);
            }

        } finally {
            c.close();
        }
        return id;
    }

    /**
     * The duplicate key is central, armario, cable and nu_desde_primario, taken from data[0],
     * data[1], data[5] and data[6]. One cabinet can therefore hold several rows, one per cable and
     * primary range. Returns -1 when a matching row already exists; needs 14 values.
     */
    public long insertArmarios(String[] data) {
        long id = -1;
        Cursor c = database.query("ARMARIOS", null, "cd_central=? AND cd_armario=? AND cd_cable=? AND nu_desde_primario=? ",
                new String[]{data[0], data[1], data[5], data[6]}, null, null,
                null);
        if (!c.moveToFirst()) {
            String[] campos = {"cd_central", "cd_armario", "tx_domicilio_armario", "cd_tipo_armario",
                    "tx_relevamiento", "cd_cable", "nu_desde_primario", "nu_hasta_primario", "nu_desde_secundario",
                    "nu_hasta_secundario", "nu_latitud", "nu_longitud", "cd_ipid", "ts_fecha"};

            ContentValues values = new ContentValues();

            for (int i = 0; i < campos.length; i++) {
                values.put(campos[i], data[i]);

            }
            id = database.insert("ARMARIOS", null, values);
        }
        c.close();
        return id;
    }

    /**
     * Keeps at most one open test per ANI. It overwrites the row for data[0] whose tx_estado is
     * neither '1' nor 'Prueba Completa', and inserts a new row when no such row exists, so
     * finished tests are never overwritten. Returns the update count or the new row id.
     */
    public long insertPruebaPdla2(String[] data) {
        long id;
        String[] whereArgs = new String[]{data[0]};

        ContentValues values = new ContentValues();

        for (int i = 0; i < camposPdla2.length; i++) {
            values.put(camposPdla2[i], data[i]);

        }
        // A row whose tx_estado is NULL fails both <> tests, because comparisons with NULL are
        // never true, so such a row is never reused.
        int updates = database.update("PRUEBAPDLA", values,
                "tx_ani=? AND tx_estado <> '1' AND tx_estado <> 'Prueba Completa'", whereArgs);

        if (updates > 0) {
            id = updates;
        } else {
            id = database.insert("PRUEBAPDLA", null, values);
        }


        return id;
    }

    public long insertPruebaOnt(ContentValues data) {
        long id;

        id = database.insert("PRUEBA_ONT", null, data);

        return id;
    }

    /**
     * Inserts a test received by SMS from 8 positional values. Unlike insertPruebaPdla2, it never
     * reuses an open row.
     */
    public long insertPruebaPdlaSMS(String[] data) {
        long id;

        ContentValues cv = new ContentValues();

        String[] campos = {"tx_ani",
                "tx_estado",
                "nu_diagnostico",
                "nu_largo_cable",
                "tx_desbalance",
                "tx_terminacion",
                "tx_fecha_prueba",
                "fl_enviado"
        };

        for (int i = 0; i < campos.length; i++) {
            cv.put(campos[i], data[i]);

        }

        id = database.insert("PRUEBAPDLA", null, cv);


        return id;
    }

    /**
     * Inserts a sync-only ADSL test from 30 positional values, logging each name and value pair.
     * fl_enviado comes from data[16], and getPruebasAdslAenviar only returns rows where it equals
     * '0'.
     */
    public long insertPruebaAdlsSincro(String[] data) {
        long id;

        ContentValues cv = new ContentValues();

        String[] campos = {"tx_ani",
                "nu_distancia",
                "nu_velocidad_contratada",
                "tx_sincronizado",
                "tx_perfil",
                "nu_sincronismo_down",
                "nu_sincronismo_up",
                "nu_velocidad_max_down",
                "nu_velocidad_max_up",
                "nu_atenuacion_down",
                "nu_atenuacion_up",
                "nu_senal_ruido_down",
                "nu_senal_ruido_up",
                "nu_resincronismo_por_dia",
                "tx_optimizado",
                "tx_fecha_prueba",
                "fl_enviado",
                "velocidadSincronizadaDownCorrecta",
                "velocidadSincronizadaUpCorrecta",
                "perfilCorrecto",
                "srDownCorrecto",
                "srUpCorrecto",
                "ocupacionDownCorrecta",
                "ocupacionUpCorrecta",
                "sesionEstado",
                "sesionTerminacion",
                "esCronico",
                "masivaTb",
                "masivaXDsl",
                "tx_estado"
        };

        for (int i = 0; i < campos.length; i++) {
            Log.i(tag, campos[i] + " - " + data[i]);
            cv.put(campos[i], data[i]);

        }

        id = database.insert("PRUEBAADSL", null, cv);

        return id;
    }

    /**
     * Full ADSL test with 39 positional values. It includes the connection columns that
     * uPruebaAdlsConec fills separately for sync-only tests.
     */
    public long insertPruebaAdls(String[] data) {
        long id;

        ContentValues cv = new ContentValues();

        String[] campos = {"tx_ani",
                "nu_distancia",
                "nu_velocidad_contratada",
                "tx_sincronizado",
                "tx_perfil",
                "nu_sincronismo_down",
                "nu_sincronismo_up",
                "nu_velocidad_max_down",
                "nu_velocidad_max_up",
                "nu_atenuacion_down",
                "nu_atenuacion_up",
                "nu_senal_ruido_down",
                "nu_senal_ruido_up",
                "nu_resincronismo_por_dia",
                "tx_optimizado",
                "tx_fecha_prueba",
                "tx_conectado",
                "tx_usuario",
                "tx_ultima_conexion",
                "tx_tipo_navegacion",
                "nu_desconexiones",
                "nu_resincronismo_por_dia",
                "fl_enviado",
                "velocidadSincronizadaDownCorrecta",
                "velocidadSincronizadaUpCorrecta",
                "perfilCorrecto",
                "srDownCorrecto",
                "srUpCorrecto",
                "ocupacionDownCorrecta",
                "ocupacionUpCorrecta",
                "sesionEstado",
                "sesionTerminacion",
                "esCronico",
                "masivaTb",
                "masivaXDsl",
                "tx_estado",
                "esIpCliente",
                "ip",
                "tx_info_equipo"
        };

        for (int i = 0; i < campos.length; i++) {
            Log.i(tag, campos[i] + " - " + data[i]);
            cv.put(campos[i], data[i]);

        }

        id = database.insert("PRUEBAADSL", null, cv);


        return id;
    }

    /**
     * Upsert keyed on cd_idsap (contacto[1]) over 18 positional values. After writing, it queries
     * again and returns the rowid of the first row with that cd_idsap, or -1 when none is found.
     */
    public long insertContactos(String[] contacto) {
        long id;

        ContentValues values = new ContentValues();

        String[] campos = {"tx_funcion", "cd_idsap", "tx_apellido", "tx_nombre", "tx_denominacion", "tx_celular",
                "tx_telefono", "tx_calle_edi", "tx_numero_edi", "tx_piso_edi", "tx_localidad_edi", "tx_provincia_edi",
                "tx_correo_electronico", "fc_fecha_nacimiento", "tx_sexo", "fl_gcm", "cd_nro_doc", "cd_unidad"};

        for (int i = 0; i < campos.length; i++) {
            Log.i(tag, campos[i] + " - " + contacto[i]);
            values.put(campos[i], contacto[i]);

        }

        // Other methods query this table by docid and MATCH, which are full-text table features;
        // this lookup is a plain equality on cd_idsap.
        Cursor cInsert = database.query("VIRTUAL_CONTACTOS", new String[]{"_id"},
                "cd_idsap =?",
                new String[]{contacto[1]}, null, null, null);

        if (cInsert.moveToFirst()) {
            String id_remove = cInsert.getString(cInsert.getColumnIndex("_id"));
            // The id concatenated into the where clause comes from the table's own _id column, not
            // from the caller.
            database.update("VIRTUAL_CONTACTOS", values, "_id=" + id_remove, null);
        } else {
            database.insert("VIRTUAL_CONTACTOS", null, values);

        }
        cInsert.close();
        // The rowid is read again so that the same kind of value is returned whether the row was
        // updated or inserted.
        cInsert = database.query("VIRTUAL_CONTACTOS", new String[]{"rowid"},
                "cd_idsap =?",
                new String[]{contacto[1]}, null, null, null);
        if (cInsert.moveToFirst()) {
            id = cInsert.getInt(cInsert.getColumnIndex("rowid"));
        } else {
            id = -1;
        }
        cInsert.close();

        return id;
    }

    /**
     * Adds one search suggestion row using the suggest_* column names of Android's search
     * suggestion contract. suggest_text_1 holds the SAP id and is the duplicate key, so a second
     * call for the same id keeps the first docId, type and icon.
     */
    public void insertSearchContacto(String cdIdSap, String docId, String tipo, String fotoUpdate) {
        ContentValues values = new ContentValues();

        values.put("suggest_text_1", cdIdSap);
        values.put(
                "suggest_intent_data_id", docId);
        values.put("suggest_intent_extra_data", cdIdSap);
        values.put("suggest_text_2", tipo);
        values.put("suggest_icon_1", fotoUpdate);

        Cursor cInsert = database.query("VIRTUAL_SEARCH_CONTACTOS", new String[]{"_id"},
                "suggest_text_1 =?",
                new String[]{cdIdSap}, null, null, null);

        if (!cInsert.moveToFirst()) database.insert("VIRTUAL_SEARCH_CONTACTOS", null, values);
        cInsert.close();
    }

    /**
     * Takes the seven central values in column order. The non-exclusive transaction lets it run
     * alone, or nested inside updateCentrales' outer transaction, where the outer commit decides
     * whether the row is kept.
     */
    public void insertCentrales(String... centrales) {
        ContentValues values = new ContentValues();

        String[] campos = {"cd_central",
                "tx_central",
                "tx_prestador",
                "nu_latitud",
                "nu_longitud",
                "tx_localidad",
                "tx_provincia"};


        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], centrales[i]);

        }

        database.beginTransactionNonExclusive();
        try {
            database.insert("CENTRALES", null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The stock inserts pass the caller's values straight through; the matching delete methods
     * below empty each table.
     */
    public void insertStockMateriales(ContentValues values) {
        database.insert("STOCK_MATERIALES", null, values);
    }

    public void insertStockMotivos(ContentValues values) {
        database.insert("STOCK_MOTIVOS", null, values);
    }

    public void insertStockAjuste(ContentValues values) {
        database.insert("STOCK_AJUSTE", null, values);

    }

    public void insertStock(ContentValues values) {
        database.insert("STOCK", null, values);
    }

    /**
     * Adds one suggestion row per search term, with id stored in both suggest_intent_data_id and
     * suggest_intent_data. updateCentrales calls it twice per central, once with the name and once
     * with the code. The existence check on suggest_text_1 means the first central with a given
     * term wins.
     */
    public void insertSearchCentrales(String queryCentral, String id, String prestador) {
        ContentValues values = new ContentValues();

        values.put("suggest_text_1", queryCentral);
        values.put(
                "suggest_intent_data_id", id);
        values.put("suggest_intent_data", id);
        values.put("suggest_intent_extra_data", queryCentral);
        values.put("suggest_text_2", prestador);

        Cursor cInsert = database.query("CENTRALES_SEARCH", new String[]{"_id"},
                "suggest_text_1 =?",
                new String[]{queryCentral}, null, null, null);

        if (!cInsert.moveToFirst()) database.insert("CENTRALES_SEARCH", null, values);

        cInsert.close();
    }

    /**
     * Creates a case header stamped with the local creation time; the coordinates are stored as
     * the strings received. Elements and photos also carry id_caso, which updateCaso rewrites when
     * the case is renamed.
     */
    public long insertCaso(String idCaso, String estado, String localidad, String central, String latitud, String longitud, String prestador) {
        long id;

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

        ContentValues values = new ContentValues();

        values.put("id_caso", idCaso);
        values.put("tx_estado", estado);
        values.put("ts_creado", dateFormat.format(calendar.getTime()));
        values.put("tx_localidad", localidad);
        values.put("tx_central", central);
        values.put("nu_latitud", latitud);
        values.put("nu_longitud", longitud);
        values.put("tx_prestador", prestador);

        id = database.insert("CASOS", null, values);


        return id;
    }

    /**
     * Adds ts_creado to the caller's ContentValues before inserting, so the caller's object is
     * changed. updatePreventivo and upsertPreventivo fall back to this method when their update
     * touches nothing.
     */
    public long insertPreventivo(ContentValues values) {
        long id;

        Calendar calendar = Calendar.getInstance();

        values.put("ts_creado", dateFormat.format(calendar.getTime()));

        id = database.insert("PREVENTIVO", null, values);


        return id;
    }

    public long insertPreventivoForm(ContentValues values) {
        long id;

        id = database.insert("PREVENTIVO_FORM", null, values);


        return id;
    }

    /**
     * Finds tree rows for a task. With no extra value it matches rows whose tx_extra is the empty
     * string, unlike getArbolRiesgo, which matches NULL. The argument array follows the same test,
     * so there is one value without an extra and two with one, and it always agrees with the
     * placeholders.
     */
    public Cursor getArbolPreventivo(String tipoTarea, String txExtra) {
        String where = "tx_tarea=? AND tx_extra" + (txExtra != null && !txExtra.isEmpty() ? "= ?" : " = ''");
        String args[] = (txExtra != null && !txExtra.isEmpty() ? new String[]{tipoTarea,txExtra} : new String[]{tipoTarea});
        return database.query("PREVENTIVO_ARBOL", new String[]{"cd_arbol", "nu_maximo", "cd_unidad"}, where, args, null, null, null);
    }

    /**
     * Same lookup on RIESGO_ARBOL, except that a missing extra matches tx_extra IS NULL.
     */
    public Cursor getArbolRiesgo(String riesgoAgua, String txExtra) {
        String where = "tx_tarea=? AND tx_extra" + ((txExtra != null && !txExtra.isEmpty()) ? "= ?" : " is null");
        String args[] = (txExtra != null && !txExtra.isEmpty() ? new String[]{riesgoAgua,txExtra} : new String[]{riesgoAgua});
        return database.query("RIESGO_ARBOL", new String[]{"cd_arbol", "nu_maximo", "cd_unidad"}, where, args, null, null, null);
    }

    public long insertPreventivoFormTareas(ContentValues values) {
        long id;
        id = database.insert("PREVENTIVO_FORM_TAREAS", null, values);
        return id;
    }

    public long insertPreventivoFormFotos(ContentValues values) {
        long id;
        Log.i(tag, "insertPreventivoFormFotos: " + values);
        id = database.insert("PREVENTIVO_FORM_FOTOS", null, values);


        return id;
    }

    /**
     * Replace semantics: any earlier row for the same cd_pdla and cd_pdr pair is deleted before
     * the insert. The list keeps one entry per pair, with a new _id each time.
     */
    public long insertPrueba(ContentValues values) {
        long id;
        database.delete("LISTA_PRUEBA", "cd_pdla=? AND cd_pdr=?",
                new String[]{values.getAsString("cd_pdla"), values.getAsString("cd_pdr")});
        id = database.insert("LISTA_PRUEBA", null, values);
        return id;
    }

    /**
     * Adds the next element of a case. The tree code is looked up with classification 'CNC', using
     * clasificacion as tx_elemento and elemento as tx_suceso, and is -1 when no such row exists.
     * Returns the new row id and the element number.
     */
    public Long[] insertElemento(String idCaso, String clasificacion, String elemento, String domicilio, long fkId, String cdArmario) {
        long id;
        int idElemento;
        int arbol = getArbolFotosByClaseElementoSuceso("CNC", clasificacion, elemento);
        Cursor c = database.query("ELEMENTOS_CASO", null, "id_caso=?", new String[]{idCaso}, null, null, null);
        // The element number is the count of existing rows for the case plus one; for example, 2
        // rows give 3. Elements hidden by removerElementos stay in the table, so they still count
        // and numbers are not reused.
        idElemento = c.getCount() + 1;
        c.close();

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());

        ContentValues values = new ContentValues();

        values.put("id_caso", idCaso);
        values.put("id_elemento", idElemento);
        values.put("cd_arbol", arbol);
        values.put("tx_domicilio", domicilio);
        values.put("fk_id", fkId);
        values.put("ts_creado", dateFormat.format(calendar.getTime()));
        // cdArmario must not be null; an empty string leaves cd_armario unset.
        if (!cdArmario.isEmpty()) values.put("cd_armario", cdArmario);

        id = database.insert("ELEMENTOS_CASO", null, values);


        return new Long[]{id, (long) idElemento};
    }

    public Long insertElementoRed(ContentValues values) {
        long id;
        id = database.insert("ELEMENTO_NUEVO", null, values);
        return id;
    }

    /**
     * Updates the certification fields of a CTO and resets fl_enviado to 0, so getCtFotoPendiente
     * lists it again. Only when no row exists are the location and network fields added and a row
     * inserted, so those fields are fixed at first insert.
     */
    public void upsertCto(CtoMapaFragment.Marcador marcador) {
        Log.i(tag, "upsertCto: " + marcador.getCto());

        ContentValues values = new ContentValues();

        values.put("tx_path_completo", marcador.getPathFoto());
        values.put("id_mensaje", marcador.getIdMensaje());
        values.put("id_operacion", marcador.getIdOperacion());
        values.put("fl_certifica", marcador.getCertificado());
        values.put("tx_mensaje", marcador.getMensaje());
        values.put("nu_potencia", marcador.getPotencia());
        values.put("fl_enviado", 0);

        int updates = database.update("CTO_CERTIFICA", values, "cd_cto=?",
                new String[]{marcador.getCto()});

        if (updates < 1) {
            values.put("nu_potencia_rec", marcador.getAtenuacionTeorica());
            values.put("cd_ipid", marcador.getIpid());
            values.put("cd_central", marcador.getCentral());
            values.put("cd_manzana", marcador.getManzana());
            values.put("cd_caja", marcador.getCaja());
            values.put("cd_cto", marcador.getCto());
            values.put("cd_fibra", marcador.getFibra());
            values.put("cd_pelo", marcador.getPelo());
            values.put("nu_latitud", marcador.getLatitud());
            values.put("nu_longitud", marcador.getLongitud());

            database.insert("CTO_CERTIFICA", null, values);
        }

    }

    /**
     * Update by _id with an insert fallback. The fallback goes through insertPreventivo, which
     * also stamps ts_creado into the given values.
     */
    public void updatePreventivo(ContentValues vPreventivo, String id) {
        Log.i(tag, "updatePreventivo ID: " + id + " Values " + vPreventivo);
        int updates = database.update("PREVENTIVO", vPreventivo, "_id=?",
                new String[]{id});
        if (updates < 1) {
            insertPreventivo(vPreventivo);
        }

    }

    /**
     * Pushes one set of state values down three levels. First PREVENTIVO rows by cd_reporte, then
     * the PREVENTIVO_FORM rows of the first matching preventivo, then PREVENTIVO_FORM_FOTOS of
     * that preventivo's first form only. Keys are removed from the caller's ContentValues along
     * the way, so it comes back without cd_reporte and, when a form exists, without tx_mensaje.
     */
    public void updateEstadoPreventivo(ContentValues vPreventivo) {
        database.update("PREVENTIVO", vPreventivo, "cd_reporte=?",
                new String[]{vPreventivo.getAsString("cd_reporte")});
        Cursor cursor = database.query("PREVENTIVO",new String[]{"_id"},"cd_reporte=?",
                new String[]{vPreventivo.getAsString("cd_reporte")},null,null,null);
        if (cursor.moveToFirst()) {
            long idPreventivo = cursor.getLong(0);
            // cd_reporte has already served as the key, and forms are matched by fk_id, so it is
            // removed before the form update.
            vPreventivo.remove("cd_reporte");
            database.update("PREVENTIVO_FORM", vPreventivo, "fk_id=?",
                    new String[]{String.valueOf(idPreventivo)});
            Cursor cursorForm = database.query("PREVENTIVO_FORM",new String[]{"_id"},"fk_id=?",
                    new String[]{String.valueOf(idPreventivo)},null,null,null);
            if (cursorForm.moveToFirst()){
                long idForm = cursorForm.getLong(0);
                // tx_mensaje is removed before the photo update, so the photos receive only the
                // remaining values.
                vPreventivo.remove("tx_mensaje");
                database.update("PREVENTIVO_FORM_FOTOS", vPreventivo, "fk_id=?",
                        new String[]{String.valueOf(idForm)});
            }

        }

    }

    /**
     * Upsert by the _id inside the values. When no row matches, the insert keeps that _id in the
     * new row; the form and task upserts below follow the same pattern.
     */
    public void upsertPreventivo(ContentValues vPreventivo) {
        int updates = database.update("PREVENTIVO", vPreventivo, "_id=?",
                new String[]{vPreventivo.getAsString("_id")});
        if (updates < 1) {
            insertPreventivo(vPreventivo);
        }
    }

    public void upsertPreventivoForm(ContentValues preventivoForm) {
        int updates = database.update("PREVENTIVO_FORM", preventivoForm, "_id=?",
                new String[]{preventivoForm.getAsString("_id")});
        if (updates < 1) {
            insertPreventivoForm(preventivoForm);
        }
    }

    /**
     * Returns how many task rows of form fkId with tree code cdArbol were updated. A result of 0
     * lets the caller decide whether to insert.
     */
    public int updatePreventivoFormTareas(ContentValues values, long fkId, int cdArbol) {
        return database.update("PREVENTIVO_FORM_TAREAS", values, "fk_id=? AND cd_arbol=?",
                new String[]{String.valueOf(fkId), String.valueOf(cdArbol)});
    }

    /**
     * Same update-then-insert by _id as upsertPreventivo, on the task table.
     */
    public void upsertPreventivoFormTareas(ContentValues preventivoTarea) {
        int updates = database.update("PREVENTIVO_FORM_TAREAS", preventivoTarea, "_id=?",
                new String[]{preventivoTarea.getAsString("_id")});
        if (updates < 1) {
            insertPreventivoFormTareas(preventivoTarea);
        }
    }

    /**
     * Upsert keyed on the form fk_id and the photo slot nu_posicion, so each form holds one photo
     * per position.
     */
    public void updatePreventivoFormFotos(ContentValues preventivoFoto) {
        int updates = database.update("PREVENTIVO_FORM_FOTOS", preventivoFoto, "fk_id=? AND nu_posicion=?",
                new String[]{preventivoFoto.getAsString("fk_id"), preventivoFoto.getAsString("nu_posicion")});
        if (updates < 1) {
            insertPreventivoFormFotos(preventivoFoto);
        }
    }

    /**
     * This overload matches by stored file path instead of by slot, and never inserts.
     */
    public void updatePreventivoFormFotos(ContentValues preventivoFoto,String fileName) {
        database.update("PREVENTIVO_FORM_FOTOS", preventivoFoto, "tx_path_completo=?",
                new String[]{fileName});
    }

    /**
     * Upsert keyed on tx_ani; getAssiabyAni reads the rows back newest first.
     */
    public void upsertAssia(ContentValues dataAssia) {
        int updates = database.update("ASSIA", dataAssia, "tx_ani=?", new String[]{dataAssia.getAsString("tx_ani")});
        if (updates < 1) {
            database.insert("ASSIA", null, dataAssia);
        }
    }

    /**
     * Uses the same tree lookup as insertElemento ('CNC', clase, nombre, and -1 when missing).
     * Also resets fl_enviado to 0, so getCasosAEnviar picks the element up again.
     */
    public void updateElemento(String clase, String nombre, String domicilio, String id, String cdArmario) {
        int arbol = getArbolFotosByClaseElementoSuceso("CNC", clase, nombre);
        ContentValues values = new ContentValues();

        values.put("cd_arbol", arbol);
        values.put("tx_domicilio", domicilio);
        values.put("fl_enviado", 0);
        if (!cdArmario.isEmpty()) values.put("cd_armario", cdArmario);
        database.update("ELEMENTOS_CASO", values, "_id=?", new String[]{id});
    }

    /**
     * Writes network identifiers into ELEMENTOS_CASO by _id, without touching fl_enviado.
     */
    public void updateElementoRed(String cdCentral, String cdManzana, String cdCaja, String cdArmario, String ipid, String tipoElemento, String id) {
        ContentValues values = new ContentValues();

        values.put("cd_central", cdCentral);
        values.put("cd_manzana", cdManzana);
        values.put("cd_caja", cdCaja);
        values.put("cd_armario", cdArmario);
        values.put("cd_ipid", ipid);
        values.put("cd_elemento_red", tipoElemento);

        database.update("ELEMENTOS_CASO", values, "_id=?", new String[]{id});
    }

    public void updateElementoRed(ContentValues elementoRed, String id) {
        database.update("ELEMENTO_NUEVO", elementoRed, "_id=?", new String[]{id});
    }

    public int getCantidadFotosByElemento(String idCaso, String idElemento) {
        int cantidad;
        Cursor c = database.query("FOTOS", null, "id_caso=? AND id_elemento=?", new String[]{idCaso, idElemento}, null, null, null);
        cantidad = c.getCount();
        return cantidad;
    }

    /**
     * data[0] is the ANI, and data[1] to data[5] are the five connection values. They are written
     * only into that ANI's newest PRUEBAADSL row, the one with the highest _id.
     */
    public long uPruebaAdlsConec(String[] data) {
        long id;

        String[] campos = {"tx_conectado",
                "tx_usuario",
                "tx_ultima_conexion",
                "tx_tipo_navegacion",
                "nu_desconexiones"};
        String[] where = new String[]{data[0]};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            Log.i(tag, campos[i] + " - " + data[i + 1]);
            values.put(campos[i], data[i + 1]);

        }
        // An aggregate without GROUP BY always returns one row, so moveToFirst succeeds even when
        // the ANI has no tests; MAX is then NULL and the update matches no row.
        Cursor cursor = database.rawQuery("SELECT MAX(_id) FROM PRUEBAADSL WHERE tx_ani=?", where);
        if (cursor.moveToFirst()){
            long idPrueba = cursor.getLong(0);
            id = database.update("PRUEBAADSL", values, "tx_ani=? AND _id =?", new String[]{data[0],String.valueOf(idPrueba)});
        }else {
            id = -1;
        }
        return id;
    }

    /**
     * Same newest-row rule as uPruebaAdlsConec, for the five diagnosis fields.
     */
    public long uPruebaAdlsDiag(String[] data) {
        long id;

        String[] campos = {"fl_perfil",
                "tx_perfil",
                "fl_vel_dw",
                "fl_vel_up",
                "tx_estado"};
        String[] where = new String[]{data[0]};

        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            Log.i(tag, campos[i] + " - " + data[i + 1]);
            values.put(campos[i], data[i + 1]);

        }
        Cursor cursor = database.rawQuery("SELECT MAX(_id) FROM PRUEBAADSL WHERE tx_ani=?", where);
        if (cursor.moveToFirst()){
            long idPrueba = cursor.getLong(0);
            id = database.update("PRUEBAADSL", values, "tx_ani=? AND _id =?", new String[]{data[0],String.valueOf(idPrueba)});
        }else {
            id = -1;
        }
        return id;
    }

    /**
     * Accepts two input shapes. More than two values means the full camposDatosRed set, so at
     * least ten entries are needed, matched on the exact cd_elemento. Two or fewer means block and
     * position only, matched after removing '-' from the stored cd_elemento.
     */
    public void uDatosRedActuacion(String cdElemento, String[] datosRed) {
        ContentValues values = new ContentValues();

        if (datosRed.length > 2) {
            for (int i = 0; i < camposDatosRed.length; i++) {
                Log.i(tag, camposDatosRed[i] + " - " + datosRed[i]);
                values.put(camposDatosRed[i], datosRed[i]);

            }
            database.update("ACTUACION", values, "cd_elemento=?",
                    new String[]{cdElemento});
        } else {
            for (int i = 0; i < camposDatosRedMin.length; i++) {
                Log.i(tag, camposDatosRedMin[i] + " - " + datosRed[i]);
                values.put(camposDatosRedMin[i], datosRed[i]);

            }
            // replace() strips hyphens on the stored side only, so a stored '12-34' matches
            // cdElemento '1234' but not '12-34'.
            int size = database.update("ACTUACION", values, "replace(cd_elemento,'-','') = ?",
                    new String[]{cdElemento});

            Log.i(tag, "uDatosRedActuacion :" + cdElemento + " cantidad updates:" + size);
        }

    }

    /**
     * Writes the ten camposDatosRed values to every card with this ANI; datosRed needs at least
     * ten entries.
     */
    public void uDatosRedTarjeta(String cdAni, String[] datosRed) {
        ContentValues values = new ContentValues();

        for (int i = 0; i < camposDatosRed.length; i++) {
            Log.i(tag, camposDatosRed[i] + " - " + datosRed[i]);
            values.put(camposDatosRed[i], datosRed[i]);

        }

        database.update("TARJETA_ABONADO", values, "cd_ani=?",
                new String[]{cdAni});
    }

    /**
     * Null and empty values are skipped, so those columns get their table defaults instead of
     * empty strings.
     */
    public long insertDocumento(String[] data) {
        long id;
        ContentValues values = new ContentValues();

        for (int i = 0; i < camposDocumentos.length; i++) {
            if (data[i] != null && !data[i].isEmpty()) values.put(camposDocumentos[i], data[i]);
        }

        id = database.insert("DOCUMENTOS", null, values);


        return id;
    }

    /**
     * cd_encuesta is the question code that getPreguntasSinRespuesta matches against
     * RESPUESTAS.id_pregunta.
     */
    public long insertQuiz(String[] data) {
        long id;
        String[] campos = {"cd_encuesta", "tx_pregunta", "cd_categoria", "tx_tipo", "fc_desde"};
        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);

        }

        id = database.insert("ENCUESTAS", null, values);


        return id;
    }

    /**
     * fl_correcta is compared with the text 'true' by isTriviaTerminado, and nu_random sets the
     * answer order in getRespuestasByIdQuiz.
     */
    public long insertRespuesta(String[] data) {
        long id;
        String[] campos = {"id_respuesta", "tx_respuesta", "tx_leyenda", "fl_correcta", "id_pregunta", "nu_random"};
        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);

        }

        id = database.insert("RESPUESTAS", null, values);


        return id;
    }

    /**
     * Inserts one network state row for an order and element. uEstadoRed calls it with an empty
     * file name, which getEstadoRedByActuacion treats as having no photo.
     */
    public long insertEstadoRed(String cd_id_ot, String tipo, String estado, String nombreFoto) {
        long id;
        String[] campos = {"cd_id_ot", "tx_elemento", "tx_estado", "tx_nombre_archivo"};
        String[] data = new String[]{cd_id_ot, tipo, estado, nombreFoto};
        ContentValues values = new ContentValues();

        for (int i = 0; i < campos.length; i++) {
            values.put(campos[i], data[i]);

        }

        id = database.insert("ESTADORED", null, values);


        return id;
    }

    /**
     * Sets the note on every actuacion with this trimmed order id and clears fl_envio_nota, so
     * getNotasAEnviar returns the note until uEnvioNota marks it sent.
     */
    public boolean uNota(String txNota, String cdIdOt) {
        boolean resultado;
        ContentValues values = new ContentValues();
        String[] parametros = new String[]{cdIdOt.trim()};
        values.put("tx_notas", txNota);
        values.put("fl_envio_nota", 0);
        resultado = (database.update(actuacionTable, values, "cd_id_ot=?", parametros)) > 0;

        return resultado;
    }

    public boolean uNotaTarjeta(String nota, String ani) {
        boolean resultado;
        ContentValues values = new ContentValues();
        String[] parametros = new String[]{ani.trim()};
        // An empty note is stored as already sent (flag 1); any text sets the flag to 0 so the
        // note is queued.
        int enviado = nota.isEmpty() ? 1 : 0;
        values.put("tx_notas", nota);
        values.put("fl_envio_nota", enviado);
        resultado = (database.update("TARJETA_ABONADO", values, "cd_ani=?", parametros)) > 0;

        return resultado;
    }

    /**
     * cdPregunta serves as cd_pregunta and as the id for both finished and read checks, and
     * position becomes cd_respuesta. The ENVIOQUIZ row is inserted even if marking the RESPUESTAS
     * row fails. Returns true only when that mark touched a row.
     */
    public boolean uEstadoRespuesta(String respuesta, int cdPregunta, int position) {
        boolean resultado = false;

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.getDefault());
        ContentValues values = new ContentValues();
        values.put("cd_pregunta", cdPregunta);
        values.put("cd_respuesta", position);
        values.put("fc_respuesta", dateFormat.format(calendar.getTime()));
        ContentValues values2 = new ContentValues();
        String[] parametros = new String[]{respuesta.trim()};
        values2.put("fl_contestada", "1");

        // Both writes are skipped when the question is both finished and read; the method then
        // returns false without touching any table.
        if (!isTriviaTerminado(cdPregunta) || !isEncuestaLeido(cdPregunta)) {
            database.insert("ENVIOQUIZ", null, values);
            if ((database.update("RESPUESTAS", values2, "_id=?", parametros)) > 0) {

                resultado = true;
            } else {

                resultado = false;
            }

        }
        return resultado;
    }

    /**
     * Upsert keyed on order id estado[0] and element estado[1], writing state estado[2]. Returns
     * the number of rows updated, or the new row id cast to int when it inserts.
     */
    public int uEstadoRed(String... estado) {
            int result;
            Cursor consulta = database.query("ESTADORED", new String[]{"_id"},
                    "cd_id_ot=? AND tx_elemento=?",
                    new String[]{estado[0], estado[1]}, null, null, null);

            if (consulta.moveToFirst()) {
                Log.i(tag, "actualizando estado: " + estado[2]);
                ContentValues values = new ContentValues();
                values.put("tx_estado", estado[2]);
                result = database.update("ESTADORED", values, "cd_id_ot=? AND tx_elemento=?", new String[]{estado[0], estado[1]});
            } else {
                Log.i(tag, "insertando estado: " + estado[2]);
                result = (int) insertEstadoRed(estado[0], estado[1], estado[2], "");
            }

        return result;
    }

    /**
     * Setting fl_enviado removes the row from getEstadoRedByActuacion, which only lists rows where
     * the flag is NULL.
     */
    public int uEstadoRedEnvio(String id) {
        int result;

        ContentValues values = new ContentValues();
        values.put("fl_enviado", 1);
        result = database.update("ESTADORED", values, "_id=?", new String[]{id});
        return result;
    }

    /**
     * Matches elements by prefix: estado[1] 'X' also updates 'X1' and 'X-2'. Any % or _ inside
     * estado[1] acts as a LIKE wildcard.
     */
    public int uEstadoRedFoto(String... estado) {
        int result;

        ContentValues values = new ContentValues();
        values.put("tx_nombre_archivo", estado[2]);

        result = database.update("ESTADORED", values, "cd_id_ot=? AND tx_elemento LIKE ?", new String[]{estado[0], estado[1] + "%"});

        return result;
    }

    /**
     * Marks the question read, with today's yyyy-MM-dd date as fc_fin, then copies the row with
     * its _id into ENCUESTAS_ENVIADAS. getQuiz unions that table back in, and its fc_fin test
     * keeps today's answered questions among its first three. Returns whether the flag update
     * touched a row; the copy runs either way.
     */
    public boolean uPreguntaContestadaOK(String rowId) {
        Log.i(tag, "uPreguntaContestadaOK: " + rowId);
        boolean resultado;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        ContentValues values = new ContentValues();
        String[] parametros = new String[]{rowId};
        parametros[0] = rowId.trim();
        values.put("fl_leido", "1");
        values.put("fc_fin", format.format(Calendar.getInstance().getTime()));
        resultado = (database.update("ENCUESTAS", values, "cd_encuesta=?", parametros)) > 0;
        String query = "INSERT INTO ENCUESTAS_ENVIADAS (_id,cd_encuesta,tx_pregunta,fl_leido,fc_desde,fc_fin,cd_categoria,tx_tipo) " +
                "SELECT _id,cd_encuesta,tx_pregunta,fl_leido,fc_desde,fc_fin,cd_categoria,tx_tipo" +
                " FROM ENCUESTAS WHERE cd_encuesta = ?";
        database.execSQL(query, parametros);

        return resultado;
    }

    /**
     * getRespuestasAenviar lists ENVIOQUIZ rows whose flag is NULL or 0, so setting it to 1
     * removes a row from that list.
     */
    public long uFlagEnvioQuiz(int idQuiz, int enviado) {
        long resultado;

        String[] parametros = new String[]{String.valueOf(idQuiz)};
        ContentValues values = new ContentValues();

        values.put("fl_enviado", enviado);
        resultado = database.update("ENVIOQUIZ", values, "_id=?", parametros);

        return resultado;
    }

    /**
     * Sets the per-element sent flag directly; uFotoEnviada's three-argument overload derives the
     * same flag from the photos.
     */
    public long uFlagEnvioElemento(String idCaso, String idElemento, int enviado) {
        long resultado;
        Log.i(tag, "UpdateEnvioElemento: " + idCaso + "-" + idElemento);
        String[] parametros = new String[]{idCaso, idElemento};
        ContentValues values = new ContentValues();

        values.put("fl_enviado", enviado);
        resultado = database.update("ELEMENTOS_CASO", values, "id_caso=? AND id_elemento=?", parametros);

        return resultado;
    }

    /**
     * Stores the server incident code against the photo file name. getEstadoRedByActuacion joins
     * on that file name and reports the code.
     */
    public boolean uCDIncidencia(String cdIncidencia, String txNombreArchivo) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        cv.put("cd_incidencia", cdIncidencia);
        String[] where = new String[]{txNombreArchivo};
        update = database.update("INCIDENCIA", cv, "tx_nombre_archivo=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * Marks every photo with this file name as sent, stamped with the local current time, and
     * returns whether any row matched.
     */
    public boolean uFotoEnviada(String cdIncidencia, String txNombreArchivo) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        cv.put("tx_estado", "ENVIADO");
        cv.put("ts_envio", dateFormat.format(new Date()));
        String[] where = new String[]{txNombreArchivo};
        update = database.update("FOTOS", cv, "tx_nombre_archivo=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * After marking the photo, recomputes the element's flag: 1 when every photo of the case
     * element has ts_envio, else 0. COUNT(ts_envio) skips NULLs, so 3 photos with 2 sent compare 3
     * to 2 and give 0, while all 3 sent give 1.
     */
    public void uFotoEnviada(String idCaso, String idElemento, String txNombreArchivo) {
        int update;
        ContentValues cv = new ContentValues();
        cv.put("tx_estado", "ENVIADO");
        cv.put("ts_envio", dateFormat.format(new Date()));
        String[] where = new String[]{txNombreArchivo};
        update = database.update("FOTOS", cv, "tx_nombre_archivo=?", where);

        // The element flag is recomputed only when the photo update matched a row.
        if (update > 0) {
            String query = "UPDATE ELEMENTOS_CASO" +
                    " SET fl_enviado = (SELECT " +
                    "(CASE " +
                    "WHEN COUNT(_id) =COUNT(ts_envio) THEN 1 ELSE 0 END" +
                    ") AS fl_envidado " +
                    "FROM FOTOS WHERE id_caso=? AND id_elemento=?) " +
                    "WHERE id_caso =? AND id_elemento=?";
            database.execSQL(query, new String[]{idCaso, idElemento, idCaso, idElemento});
        }

    }

    /**
     * INCIDENCIA.tx_estado can be set by file name here, by _id as a string, or by _id as a long;
     * each overload returns whether a row changed.
     */
    public boolean uEstadoIncidencia(String estado, String txNombreArchivo) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        cv.put("tx_estado", estado);
        String[] where = new String[]{txNombreArchivo};
        update = database.update("INCIDENCIA", cv, "tx_nombre_archivo=?", where);

        isOk = update > 0;

        return isOk;
    }

    public boolean uEstadoIncidenciaById(String estado, String idIncidencia) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        cv.put("tx_estado", estado);
        String[] where = new String[]{idIncidencia};
        update = database.update("INCIDENCIA", cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * With a null state, the case state is derived from its photos: all sent gives ENVIADO, none
     * sent gives ERROR, and some sent gives ENVIANDO. For example, 4 photos with 0 sent give
     * ERROR, and with 1 sent give ENVIANDO. A case with no photos compares 0 to 0, so the first
     * WHEN makes it ENVIADO.
     */
    public void uEstadoCaso(String estado, String idCaso) {
        if (estado == null) {
            String query = "UPDATE CASOS" +
                    " SET tx_estado = (SELECT " +
                    "(CASE " +
                    "WHEN COUNT(_id) =COUNT(ts_envio) THEN 'ENVIADO' WHEN COUNT(ts_envio)=0 THEN 'ERROR' ELSE 'ENVIANDO' END" +
                    ") AS fl_todos " +
                    "FROM FOTOS WHERE id_caso=?) " +
                    "WHERE id_caso =?";
            database.execSQL(query, new String[]{idCaso, idCaso});
        } else {
            ContentValues cv = new ContentValues();
            // An explicit ENVIADO or ENVIANDO also stamps ts_envio with the local current time;
            // other states leave ts_envio as it is.
            if (estado.contentEquals("ENVIADO") || estado.contentEquals("ENVIANDO")) {
                cv.put("ts_envio", dateFormat.format(new Date()));
            }
            cv.put("tx_estado", estado);
            database.update("CASOS", cv, "id_caso=?", new String[]{idCaso});
        }
    }

    /**
     * Puts each listed case, by _id, back to PENDIENTE, which is one of the states getCasosAEnviar
     * selects.
     */
    public void updateEstadoItems(List<String> items) {
        String TxEstado = "PENDIENTE";

        ContentValues cv = new ContentValues();
        cv.put("tx_estado", TxEstado);

        database.execSQL("PRAGMA foreign_keys=ON");
        for (String id : items) {
            database.update("CASOS", cv, "_id=?", new String[]{id});
        }

    }

    public boolean uEstadoIncidencia(String estado, long id) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        cv.put("tx_estado", estado);
        String[] where = new String[]{String.valueOf(id)};
        update = database.update("INCIDENCIA", cv,
                "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * latLng[0] to latLng[5] are the element, box and cabinet coordinates, and latLng[6] is the
     * ACTUACION _id. fl_send_geo becomes 0 when the six values add up to 0, and 1 otherwise or
     * when any value does not parse.
     */
    public long uGeoCodificado(String[] latLng) {
        long id;

        String campos[] = {"nu_lat", //lat_elemento
                "nu_lng", //long_elemento
                "nu_lat_caja", //lat_caja
                "nu_lng_caja", //long_caja
                "nu_lat_armario", //lat_armario
                "nu_lng_armario", //long_armario
        };
        ContentValues cv = new ContentValues();

        for (int i = 0; i < 6; i++) {
            cv.put(campos[i], latLng[i]);
        }

        try {
            // With all six values '0' the sum is 0 and the flag is 0, while one non-zero value
            // makes it 1. Text such as '' throws NumberFormatException, which is caught; a null
            // entry throws NullPointerException, which is not.
            if ((Double.valueOf(latLng[0]) + Double.valueOf(latLng[1]) + Double.valueOf(latLng[2]) + Double.valueOf(latLng[3]) + Double.valueOf(latLng[4]) + Double.valueOf(latLng[5])) == 0) {
                cv.put("fl_send_geo", 0);
            } else {
                cv.put("fl_send_geo", 1);
            }
        } catch (NumberFormatException e) {
            cv.put("fl_send_geo", 1);
            e.printStackTrace();
        }

        String[] where = new String[]{latLng[6]};
        id = database.update("ACTUACION", cv, "_id=?", where);

        return id;
    }

    /**
     * Rewrites the classification, network and position fields of the incident photo with this
     * file name, and returns whether a row matched.
     */
    public boolean uParametrosIncidencia(String txNombreArchivo, String cdArbol, String cdElemento, String txComentario, String txCentral, String cdManzana, String cdCaja, String cdArmario, String cdIpid, String latitud, String longitud, String azimuth, String precision) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        cv.put("cd_arbol", cdArbol);
        cv.put("cd_elemento", cdElemento);
        cv.put("tx_comentario", txComentario);
        cv.put("cd_central", txCentral);
        cv.put("cd_manzana", cdManzana);
        cv.put("cd_caja", cdCaja);
        cv.put("cd_armario", cdArmario);
        cv.put("cd_ipid", cdIpid);
        cv.put("nu_latitud", latitud);
        cv.put("nu_longitud", longitud);
        cv.put("nu_azimuth", azimuth);
        cv.put("nu_precision", precision);
        String[] where = new String[]{txNombreArchivo};
        update = database.update("INCIDENCIA", cv, "tx_nombre_archivo=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * NFC rows are keyed by CTO plus drop number. A null drop has to use IS NULL to reach the
     * 9-field records that insertNFC stores without nu_drop, since '= NULL' is never true.
     */
    public long uEnvioNfc(String cd_cto, String nu_drop) {
        ContentValues values = new ContentValues();
        long result;
        values.put("fl_enviado", 1);
        if (nu_drop == null) {
            result = database.update("NFC", values, "cd_cto=? AND nu_drop IS NULL", new String[]{cd_cto});
        } else {
            result = database.update("NFC", values, "cd_cto=? AND nu_drop=?", new String[]{cd_cto, nu_drop});
        }
        return result;
    }

    /**
     * Marks one test row sent, so getPruebasAdslAenviar stops listing it; uEnvioPdla does the same
     * for PDLA tests.
     */
    public void uEnvioAdsl(int id) {
        ContentValues values = new ContentValues();
        values.put("fl_enviado", 1);
        database.update("PRUEBAADSL", values, "_id=?", new String[]{String.valueOf(id)});
    }

    public void uEnvioPdla(int id) {
        ContentValues values = new ContentValues();
        values.put("fl_enviado", 1);
        database.update("PRUEBAPDLA", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * An empty cdIdOt means the note came from a subscriber card and is matched by ANI. Otherwise
     * it is matched on cd_actuacion, the first column getNotasAEnviar returns for ACTUACION notes.
     */
    public void uEnvioNota(String cdIdOt, String ani) {
        ContentValues values = new ContentValues();
        values.put("fl_envio_nota", 1);
        if (cdIdOt.isEmpty())
            database.update("TARJETA_ABONADO", values, "cd_ani=?", new String[]{String.valueOf(ani)});
        else
            database.update("ACTUACION", values, "cd_actuacion=?", new String[]{String.valueOf(cdIdOt)});
    }

    /**
     * This and the four setters below each store one result text in a separate ACTUACION column by
     * _id, and return whether the row exists.
     */
    public boolean uPruebaAdsl(String data, long id) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        String[] where = new String[]{String.valueOf(id)};
        cv.put("tx_prueba_adsl", data);
        update = database.update(actuacionTable, cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    public boolean uPruebaAdslConec(String data, long id) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        String[] where = new String[]{String.valueOf(id)};
        cv.put("tx_prueba_adsl_conec", data);
        update = database.update(actuacionTable, cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    public boolean uPruebaAdslAnt(String data, long id) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        String[] where = new String[]{String.valueOf(id)};
        cv.put("tx_prueba_adsl_ant", data);
        update = database.update(actuacionTable, cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    public boolean uPruebaPdla(String data, long id) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        String[] where = new String[]{String.valueOf(id)};
        cv.put("tx_prueba_pdla", data);
        update = database.update(actuacionTable, cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    public boolean uPruebaPdlaAnt(String data, long id) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        String[] where = new String[]{String.valueOf(id)};
        cv.put("tx_prueba_pdla_ant", data);
        update = database.update(actuacionTable, cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * isDocLocal reads fl_local back as an integer and treats any value above 0 as local.
     */
    public boolean uDocLocal(String fl_doc, String id) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        String[] where = new String[]{id};
        cv.put("fl_local", fl_doc);
        update = database.update("DOCUMENTOS", cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * nombre_doc holds a DOCUMENTOS _id. The caller's read time goes into DOCUMENTOS, while the
     * audit row in DOCUMENTOS_REGISTRO gets SQLite's DATETIME('now'), which is UTC.
     */
    public void uDocLeido(String ts_leido, String nombre_doc) {
        Log.i(tag, "Leyendo id: " + nombre_doc);
        ContentValues cv = new ContentValues();
        String[] where = new String[]{nombre_doc};
        cv.put("ts_leido", ts_leido);
        database.update("DOCUMENTOS", cv, "_id=?", where);

        String query = "INSERT INTO DOCUMENTOS_REGISTRO (tx_nombre,ts_leido) " +
                "SELECT tx_nombre, DATETIME('now') AS ts_leido FROM DOCUMENTOS WHERE _id=?";

        Log.i(tag, query);
        database.execSQL(query, where);
    }

    /**
     * Refreshes a document found by tx_nombre. The loop runs from index 1 to length - 2, which is
     * 1 to 7 of the 9 names, so ts_modificado through fl_local are written from data. The name key
     * and ts_leido keep their values, so a read document stays read.
     */
    public int updateDocumento(String[] data, String nombre) {
        int rows;
        ContentValues values = new ContentValues();

        for (int i = 1; i < camposDocumentos.length - 1; i++) {
            values.put(camposDocumentos[i], data[i]);
        }

        rows = database.update("DOCUMENTOS", values, "tx_nombre=?", new String[]{nombre});

        return rows;
    }

    /**
     * Stamps every document with the same read time, since there is no where clause, and returns
     * true if the table had any rows.
     */
    public boolean uDocLeidoTotal(String ts_leido) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        cv.put("ts_leido", ts_leido);
        update = database.update("DOCUMENTOS", cv, null, null);

        isOk = update > 0;

        return isOk;
    }

    /**
     * getAniActuacionesHoy skips rows whose fl_cerrado is non-zero. uActuacionCerradaByActuacion
     * sets the same flag, keyed by cd_actuacion instead.
     */
    public int uActuacionCerrada(String cdIdOt, int isCerrado) {
        int update;
        Log.i(tag, "uActuacionCerrada: " + cdIdOt + " - " + (isCerrado > 0 ? "True" : "False"));
        ContentValues cv = new ContentValues();
        String[] where = new String[]{cdIdOt};
        cv.put("fl_cerrado", isCerrado);
        update = database.update("ACTUACION", cv, "cd_id_ot=?", where);

        return update;
    }

    public int uActuacionCerradaByActuacion(String cdActuacion, int isCerrado) {
        int update;
        Log.i(tag, "uActuacionCerrada: " + cdActuacion + " - " + (isCerrado > 0 ? "True" : "False"));
        ContentValues cv = new ContentValues();
        String[] where = new String[]{cdActuacion};
        cv.put("fl_cerrado", isCerrado);
        update = database.update("ACTUACION", cv, "cd_actuacion=?", where);

        return update;
    }

    /**
     * Direct fl_send_geo setter. Rows at 0 appear in the GeoNoSend queries when they also have
     * non-zero coordinates.
     */
    public int uFlagGeo(int rowId, int flag) {
        int update;
        Log.i(tag, "uFlaGeo: " + rowId + " - " + (flag > 0 ? "True" : "False"));
        ContentValues cv = new ContentValues();
        String[] where = new String[]{String.valueOf(rowId)};
        cv.put("fl_send_geo", flag);
        update = database.update("ACTUACION", cv, "_id=?", where);

        return update;
    }

    /**
     * fl_leido feeds getCantTwitsNoRead, which counts rows equal to '0', and getRemitentes, which
     * sums the flag.
     */
    public boolean uTwitLeido(String fl_leido, String rowId) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();
        String[] where = new String[]{rowId};
        cv.put("fl_leido", fl_leido);
        update = database.update("TWITS", cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * Writes all six coordinates from a double array into ACTUACION by _id, without touching
     * fl_send_geo; latLng needs six entries.
     */
    public boolean uGeo(double[] latLng, long rowId) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();

        String campos[] = {"nu_lat",
                "nu_lng",
                "nu_lat_caja",
                "nu_lng_caja",
                "nu_lat_armario",
                "nu_lng_armario",
        };

        String[] where = new String[]{String.valueOf(rowId)};

        for (int i = 0; i < 6; i++) cv.put(campos[i], latLng[i]);


        update = database.update(actuacionTable, cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * index holds the two column names that receive latLng[0] and latLng[1], so one method can set
     * any coordinate pair.
     */
    public boolean uGeoCodeData(double[] latLng, String index[], long rowId) {
        int update;
        boolean isOk;
        ContentValues cv = new ContentValues();

        String[] where = new String[]{String.valueOf(rowId)};

        for (int i = 0; i < 2; i++) cv.put(index[i], latLng[i]);


        update = database.update(actuacionTable, cv, "_id=?", where);

        isOk = update > 0;

        return isOk;
    }

    /**
     * Targets the CONTACTOS table, not VIRTUAL_CONTACTOS.
     */
    public void uFotoContacto(String idSap, int flFotoUpdate) {
        ContentValues values = new ContentValues();

        values.put("fl_foto_update", flFotoUpdate);

        database.update("CONTACTOS", values, "cd_idsap=?", new String[]{idSap});
    }

    /**
     * Renames a case and updates its locality and central; an empty status keeps the stored state.
     * When the id changes, ELEMENTOS_CASO and FOTOS rows are moved to the new id as well, since
     * those tables also store id_caso.
     */
    public void updateCaso(String idCasoOld, String idCaso, String localidad, String central, String status) {
        ContentValues cv = new ContentValues();
        cv.put("id_caso", idCaso);
        cv.put("tx_localidad", localidad);
        cv.put("tx_central", central);
        if (!status.isEmpty())
            cv.put("tx_estado", status);

        database.update("CASOS", cv, "id_caso=?", new String[]{idCasoOld});

        if (!idCaso.contentEquals(idCasoOld)) {
            // clear() reuses the object so that the child tables receive only the new id.
            cv.clear();
            cv.put("id_caso", idCaso);
            database.update("ELEMENTOS_CASO", cv, "id_caso=?", new String[]{idCasoOld});
            database.update("FOTOS", cv, "id_caso=?", new String[]{idCasoOld});
        }


    }

    public void updateCaso(String idCaso, String rowId, String status) {
        ContentValues cv = new ContentValues();
        cv.put("id_caso", idCaso);
        if (!status.isEmpty())
            cv.put("tx_estado", status);

        database.update("CASOS", cv, "_id=?", new String[]{rowId});
    }

    public void uAjusteStock(String id, String txMotivo){
        ContentValues cv = new ContentValues();
        cv.put("ts_actualizacion", txMotivo);
        database.update("STOCK_AJUSTE", cv, "_id=?", new String[]{id});
    }

    public void uAjusteStock(ContentValues cv, String _id) {
        database.update("STOCK_AJUSTE",cv,"_id=?", new String[]{_id});
    }

    /**
     * Marks a CTO certification sent, which takes it out of getCtFotoPendiente until upsertCto
     * resets the flag.
     */
    public void uFotoCto(String ctoCertifica) {
        ContentValues values = new ContentValues();

        values.put("fl_enviado", 1);

        database.update("CTO_CERTIFICA", values, "cd_cto=?", new String[]{ctoCertifica});
    }

    /**
     * Empties seven work tables and returns the total number of rows removed. Cards, cases, photos
     * and documents are kept.
     */
    public long delete() {
        long t;
        t = database.delete(datosTable, null, null);
        t += database.delete("ACTUACION", null, null);
        t += database.delete("TWITS", null, null);
        t += database.delete("INCENTIVO", null, null);
        t += database.delete("ENCUESTAS", null, null);
        t += database.delete("RESPUESTAS", null, null);
        t += database.delete("ENVIOQUIZ", null, null);

        return t;
    }

    public void deleteContactosSearch() {
        database.delete("VIRTUAL_SEARCH_CONTACTOS", null, null);
    }

    /**
     * Clears the suggestion table together with CENTRALES, so updateCentrales can rebuild both.
     */
    public void deleteCentrales(){
        database.delete("CENTRALES_SEARCH", null, null);
        database.delete("CENTRALES", null, null);
    }

    public void deleteStockMotivos() {
        database.delete("STOCK_MOTIVOS", null, null);
    }

    public void deleteStockMateriales() {
        database.delete("STOCK_MATERIALES", null, null);
    }

    public void deleteStockAjuste() {
        database.delete("STOCK_AJUSTE", null, null);
    }

    public void deleteStock() {
        database.delete("STOCK", null, null);
    }

    /**
     * Removes only the location samples whose nu_id_gt equals 50000, and returns how many were
     * removed.
     */
    public int deleteGTCamara() {
        return database.delete("GT", "nu_id_gt=50000", null);
    }

    /**
     * Deletes cards whose ts_consulta day is more than seven days back. A NULL ts_consulta makes
     * the comparison NULL, so those cards are kept.
     */
    public long deleteTarjetasViejas() {
        return database.delete("TARJETA_ABONADO", "date(ts_consulta) < date('now','-7 days')", null);
    }

    public long deleteActuaciones() {
        long t;
        t = database.delete(actuacionTable, null, null);
        return t;
    }


    public long deleteIncidencias() {
        long t;
        t = database.delete("INCIDENCIA", null, null);

        return t;
    }

    public long deleteRamasArbol() {
        long t;
        t = database.delete("ARBOLFOTOS", null, null);
        return t;
    }

    public long deleteRamasArbolPreventivo() {
        long t;
        t = database.delete("PREVENTIVO_ARBOL", null, null);
        return t;
    }

    public long deleteRamasArbolRiesgo() {
        long t;
        t = database.delete("RIESGO_ARBOL", null, null);
        return t;
    }

    /**
     * Deletes actuaciones dated before the argument's day. Both this and deleteActuacionesByFecha
     * keep rows from that day itself: a same-day 'YYYY-MM-DD hh:mm:ss' text is longer than the
     * bare day string, so it never compares as smaller.
     */
    public long deleteActuacionesByFechaMenor(String whereDate) {
        String[] whereArgs = new String[]{whereDate};
        return database.delete(actuacionTable, "datetime(ts_actualizacion) < strftime('%Y-%m-%d',?)", whereArgs);
    }
    public long deleteActuacionesByFecha(String whereDate) {
        String[] whereArgs = new String[]{whereDate};
        return database.delete(actuacionTable, "date(ts_actualizacion) < strftime('%Y-%m-%d',?)", whereArgs);
    }

    /**
     * For each order id among the map keys, deletes only the rows stamped on SQLite's date('now'),
     * which is the UTC day.
     */
    public void deleteActuacionesByHoy(Map<String, ActualizarDB.Actuacion> actuaciones) {
        for (String s : actuaciones.keySet()) {
            String[] whereArgs = new String[]{s};
            database.delete(actuacionTable, "date(ts_actualizacion) = date('now') AND cd_id_ot =?", whereArgs);
        }
    }

    public long deleteIncentivo() {
        long t;
        t = database.delete("INCENTIVO", null, null);
        return t;
    }

    public long deleteIncidenciaById(String cdIncidencia) {
        long t;
        Log.i(tag, "Delete Incidencia nro:" + cdIncidencia);
        String[] whereArgs = new String[]{cdIncidencia};
        t = database.delete("INCIDENCIA", "_id=?", whereArgs);
        return t;
    }

    public long deleteIncidenciaByFile(String txNombreArchivo) {
        long t;
        Log.i(tag, "Delete Incidencia nro:" + txNombreArchivo);
        String[] whereArgs = new String[]{txNombreArchivo};
        t = database.delete("INCIDENCIA", "tx_nombre_archivo=?", whereArgs);
        return t;
    }

    public long deleteDatos() {
        long t;
        t = database.delete(datosTable, null, null);

        return t;
    }

    public long deleteDocumento(String nombre) {
        long t;
        String[] where = new String[]{String.valueOf(nombre)};
        t = database.delete("DOCUMENTOS", "tx_nombre=?", where);

        return t;
    }

    public long deleteTwitbyCd(int cdTwit) {
        long t;
        String[] where = new String[]{String.valueOf(cdTwit)};
        t = database.delete("TWITS", "cd_twit=?", where);

        return t;
    }

    /**
     * Deletes messages whose expiry day is before today. A NULL ts_expiracion is replaced by
     * tomorrow, so messages without an expiry are never removed here.
     */
    public long deleteTwitOld() {
        return database.delete("TWITS", "ifnull(date(ts_expiracion),strftime('%Y-%m-%d','now','+1 day')) < strftime('%Y-%m-%d','now')", null);
    }

    public void removeTarjeta(long idTarjeta) {
        database.delete("TARJETA_ABONADO", "_id=?", new String[]{String.valueOf(idTarjeta)});
    }

    public void removeTarjetas() {
        database.delete("TARJETA_ABONADO", null, null);
    }

    /**
     * Deletes case rows one by one with foreign keys enabled, so any ON DELETE actions declared on
     * child tables run for each case.
     */
    public void removerCasos(List<String> items) {
        database.execSQL("PRAGMA foreign_keys=ON");
        for (String id : items) {
            database.execSQL("DELETE FROM CASOS WHERE _id=?", new Object[]{id});
        }
    }

    /**
     * Hides each element by clearing fl_mostrar, so getCasos, getElementosByCaso and getCaso stop
     * showing it, and deletes its photos linked by fk_id. The element row itself stays, which
     * keeps insertElemento's numbering increasing.
     */
    public void removerElementos(List<String> items) {
        ContentValues cv = new ContentValues();
        cv.put("fl_mostrar", 0);
        database.execSQL("PRAGMA foreign_keys=ON");
        for (String id : items) {
            database.update("ELEMENTOS_CASO", cv, "_id=?", new String[]{id});
            database.execSQL("DELETE FROM FOTOS WHERE fk_id=?", new Object[]{id});
        }
    }

    public void removerFotos(List<String> fotos) {
        database.execSQL("PRAGMA foreign_keys=ON");
        for (String id : fotos) {
            database.execSQL("DELETE FROM FOTOS WHERE _id=?", new Object[]{id});
        }
    }

    public void deleteContactoByIdsap(String idsap) {
        database.delete("VIRTUAL_CONTACTOS", "cd_idsap=?", new String[]{idsap});

    }

    /**
     * Deletes only the image file of a PREVENTIVO row, never a table row. When isClaseForm is
     * true, id is a PREVENTIVO_FORM _id and is first replaced by its parent's fk_id. Returns the
     * result of File.delete(), or false when no preventivo row is found.
     */
    public boolean deleteMapaPreventivo(long id, boolean isClaseForm) {
        boolean isOut;
        if (isClaseForm){
            Cursor cursor = database.query("PREVENTIVO_FORM",new String[]{"fk_id"},"_id=?",new String[]{String.valueOf(id)},null,null,null);
            // If the form is not found, id keeps its given value and is used as a PREVENTIVO _id.
            if (cursor.moveToFirst()) id = cursor.getLong(0);
        }
        Log.i(tag,"deleteMapaPreventivo: "+ id);
        Cursor data = database.query("PREVENTIVO",new String[]{"tx_path_completo"},"_id=?",new String[]{String.valueOf(id)},null,null,null);
        if (data.moveToFirst()){
            String txPath = data.getString(0);
            File fotoPrevenotivo = new File(txPath);
            Log.i(tag,"deleteMapaPreventivo: "+txPath );
            isOut = fotoPrevenotivo.delete();
        }else {
            isOut = false;
        }
        return isOut;
    }

    public void deleteStockByItems(List<String> items) {


        for (String id : items) {
            Log.i(tag, "ID a eliminar: " + id);
            database.execSQL("DELETE FROM STOCK_AJUSTE WHERE _id=?", new Object[]{id});
        }
    }

    public Cursor getIncidencias() {
        Log.i(tag, "getIncidencias ");
        return database.query("INCIDENCIA", null, null, null, null, null, "_id desc");
    }

    public Cursor getIncidenciasByActuacion(String cdActuacion) {
        return database.query("INCIDENCIA", null, "cd_id_ot=?", new String[]{cdActuacion}, null, null, null);
    }

    public Cursor getFotosByCasoElemento(String idCaso, String idElemento) {
        return database.query("FOTOS", null, "id_caso=? AND id_elemento=?", new String[]{idCaso, idElemento}, null, null, null);
    }

    /**
     * DISTINCT returns each stored photo path once per case.
     */
    public Cursor getFotosByCaso(String idCaso) {
        return database.rawQuery("SELECT DISTINCT tx_path_completo FROM FOTOS WHERE id_caso = ?", new String[]{idCaso});
    }

    /**
     * Returns only photos still shown (fl_mostrar 1); getCantFoto below also counts hidden ones.
     */
    public Cursor getFotosByReporte(long idReporte) {
        Log.i(tag, "getFotosByReporte: " + idReporte);
        return database.query("REPORTE_FOTOS", null, "fk_id=? AND fl_mostrar=1", new String[]{String.valueOf(idReporte)}, null, null, null);
    }

    public int getCantFoto(long idReporte) {
        Cursor c = database.query("REPORTE_FOTOS", null, "fk_id=?", new String[]{String.valueOf(idReporte)}, null, null, null);
        int resultado = c.getCount();
        c.close();
        return resultado;
    }

    /**
     * Returns the coordinates of the most recent photo by ts_fecha, or {0.0, 0.0} when the element
     * has no photo.
     */
    public Double[] getLastGeoByCasoElemento(String idCaso, String idElemento) {
        Double lat = 0d, lng = 0d;
        Cursor c = database.query("FOTOS", null, "id_caso=? AND id_elemento=?", new String[]{idCaso, idElemento}, null, null, "ts_fecha DESC");
        if (c.moveToFirst()) {
            lat = c.getDouble(c.getColumnIndex("nu_latitud"));
            lng = c.getDouble(c.getColumnIndex("nu_longitud"));
        }
        c.close();

        return new Double[]{lat, lng};
    }

    public Cursor getIncidenciaByFile(String nombreArchivo) {
        String[] data = new String[]{
                nombreArchivo
        };
        return database.query("INCIDENCIA", null, "tx_nombre_archivo=?", data, null, null, null, null);
    }

    public Cursor getIncidenciaById(String idIncidencia) {
        String[] data = new String[]{
                idIncidencia
        };
        return database.query("INCIDENCIA", null, "_id=?", data, null, null, null, null);
    }

    /**
     * Photos whose upload is pending or failed; their tx_estado is set through uEstadoIncidencia.
     */
    public Cursor getIncidenciasPendientes() {
        return database.query("INCIDENCIA", null, "tx_estado='PENDIENTE' OR tx_estado='ERROR'", null, null, null, null, null);
    }

    public Cursor getIncidenciasPendientesByActuacion(String cdActuacion) {
        return database.query("INCIDENCIA", null, "cd_id_ot=? AND (tx_estado='PENDIENTE' OR tx_estado='ERROR')", new String[]{cdActuacion}, null, null, null, null);
    }

    /**
     * Adjustments whose ts_actualizacion is still NULL. Any value written there through
     * uAjusteStock removes the row from this list.
     */
    public Cursor getStockAjuste() {
        return database.query("STOCK_AJUSTE", null, "ts_actualizacion IS NULL", null, null, null, null);
    }

    public Cursor getStock() {
        return database.query("STOCK", null, null, null, null, null, null);
    }

    /**
     * Returns "" when no incident has this _id.
     */
    public String getEstadoIncidenciaById(String idIncidencia) {
        String nombre = "";

        String[] data = new String[]{
                idIncidencia
        };
        String[] campos = {"tx_estado"};
        Cursor c = database.query("INCIDENCIA", campos, "_id=?", data, null, null, null, null);

        if (c.moveToFirst()) {
            nombre = c.getString(0);
        }

        return nombre;
    }

    /**
     * Builds the quiz list from two sources. The first is at most three ENCUESTAS rows that are
     * unread or finished today, ordered by category and code; the second is every row copied to
     * ENCUESTAS_ENVIADAS. UNION and the outer DISTINCT drop the duplicate that appears when a
     * question answered today was also copied. NULL fl_leido is shown as 0, and unread rows sort
     * first.
     */
    public Cursor getQuiz() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        return database.rawQuery("SELECT DISTINCT * FROM (" +
                        " SELECT _id,cd_encuesta,tx_pregunta,ifnull(fl_leido,0) as fl_leido,fc_desde,fc_fin,cd_categoria,tx_tipo FROM " +
                        "(SELECT * FROM encuestas WHERE fl_leido is null OR fc_fin = ? order by cd_categoria,cd_encuesta limit 3)" +
                        " UNION SELECT _id,cd_encuesta,tx_pregunta,ifnull(fl_leido,0) as fl_leido,fc_desde,fc_fin,cd_categoria,tx_tipo FROM encuestas_enviadas" +
                        " ORDER BY fl_leido ASC)",
                new String[]{format.format(Calendar.getInstance().getTime())});
    }

    /**
     * Questions that have no RESPUESTAS row yet, found by a LEFT JOIN whose right side is NULL.
     */
    public Cursor getPreguntasSinRespuesta() {
        return database.rawQuery("SELECT ENC.cd_encuesta FROM encuestas AS ENC " +
                "LEFT JOIN RESPUESTAS RES ON  ENC.cd_encuesta = RES.id_pregunta" +
                " WHERE RES.id_pregunta is null", null);
    }

    /**
     * Returns the highest cd_encuesta, or 0 when the table is empty, because MAX then yields NULL.
     */
    public int getMaxPregunta() {
        Cursor c = database.rawQuery("SELECT _id,MAX(cd_encuesta) as max_cd_encuesta FROM encuestas", null);
        int resultado = 0;
        if (c.moveToFirst() && !c.isNull(c.getColumnIndex("max_cd_encuesta"))) {
            resultado = c.getInt(c.getColumnIndex("max_cd_encuesta"));
        }
        return resultado;
    }

    /**
     * Both NULL and 0 mean not sent; uFlagEnvioQuiz sets the flag.
     */
    public Cursor getRespuestasAenviar() {
        return database.query("ENVIOQUIZ", null,
                "fl_enviado is null OR fl_enviado = 0", null, null, null, null);
    }

    /**
     * Answers to one question code, in nu_random order.
     */
    public Cursor getRespuestasByIdQuiz(int correcta) {
        String[] cod = new String[]{String.valueOf(correcta)};

        return database.query("RESPUESTAS", null, "id_pregunta=?", cod, null, null, "nu_random", null);

    }

    /**
     * Maps an ENCUESTAS row id to its cd_encuesta, or -1 when the row is absent.
     */
    public int getIdPregunta(long rowId) {
        Cursor c = database.query("ENCUESTAS", null, "_id=?", new String[]{String.valueOf(rowId)}, null, null, null, null);
        int resultado = -1;
        if (c.moveToFirst()) {
            resultado = c.getInt(c.getColumnIndex("cd_encuesta"));
        }
        return resultado;
    }

    /**
     * True when the question has no correct answer (fl_correcta stored as the text 'true') still
     * lacking fl_contestada. Joining RESPUESTAS with its own correct-answer subset only limits the
     * rows to correct answers. A question with no correct answer at all counts as finished.
     */
    public boolean isTriviaTerminado(long rowId) {
        String[] cods = new String[]{
                String.valueOf(rowId)
        };
        Cursor consulta = database.rawQuery("SELECT resp._id, resp.fl_correcta FROM " +

                        "RESPUESTAS resp INNER JOIN (SELECT * FROM RESPUESTAS WHERE fl_correcta = 'true') resptrue " +
                        "ON resp._id = resptrue._id WHERE resp.id_pregunta = ? and resptrue.fl_contestada is null",

                cods);

        boolean resultado = !consulta.moveToFirst();
        consulta.close();
        return resultado;
    }

    public boolean isEncuestaLeido(long rowId) {
        String[] cods = new String[]{
                String.valueOf(rowId)
        };
        String[] cols = new String[]{
                "_id"
        };
        Cursor consulta = database.query("ENCUESTAS", cols,
                "_id =? AND fl_leido=1",
                cods, null, null, null);

        boolean resultado = consulta.moveToFirst();
        consulta.close();
        return resultado;
    }

    public Cursor getActuaciones() {
        return database.query(actuacionTable, null, null, null, null, null, null);
    }

    /**
     * Actuaciones dated before the argument's day, with only the requested columns.
     */
    public Cursor getActuaciones(String[] campos, String whereDate) {
        String[] whereArgs = new String[]{whereDate};
        return database.query(actuacionTable, campos, "date(ts_actualizacion) < strftime('%Y-%m-%d',?)", whereArgs, null, null,
                null);
    }

    /**
     * Returns pending ACTUACION notes (cd_actuacion, tx_notas). Only when there are none does it
     * return pending card notes (cd_ani, tx_notas) instead, so callers tell the two apart by the
     * first column name. A note is pending when it is non-empty and fl_envio_nota equals 0; a NULL
     * flag does not count as 0.
     */
    public Cursor getNotasAEnviar() {
        String[] campos = new String[]{"cd_actuacion", "tx_notas"};
        Cursor c = database.query("ACTUACION", campos,
                "COALESCE (tx_notas, '') <> '' AND fl_envio_nota =0",
                null, null, null, null);
        // The first cursor is closed before being replaced, so the caller receives exactly one
        // open cursor.
        if (c.getCount() <= 0) {
            c.close();
            String[] camposTarjeta = new String[]{"cd_ani", "tx_notas"};
            c = database.query("TARJETA_ABONADO", camposTarjeta,
                    "COALESCE (tx_notas, '') <> '' AND fl_envio_nota =0",
                    null, null, null, null);
        }

        return c;
    }

    public Cursor getNFC() {

        return database.query("NFC", null, "fl_enviado=?", new String[]{"0"}, null, null, null);
    }

    public Cursor getTarjetas() {
        return database.query("TARJETA_ABONADO", null, null, null, null, null, "_id DESC");
    }

    public Cursor getActuacionesByFecha(String fecha) {
        Log.i(tag, "getActuacionesByFecha: " + fecha);
        String[] whereArgs = new String[]{fecha};
        Cursor cursor = database.rawQuery(actuacionByFechaQuery, whereArgs);
        Log.i(tag, "Cantidad de registros:" + cursor.getCount());
        return cursor;
    }

    public Cursor getDatos() {
        return database.query(datosTable, null, null, null, null, null, null, null);
    }

    /**
     * tx_antiguedad is a short age label comparing ts_creacion with local now: under 60 seconds
     * gives 's', under 60 minutes 'm', under 24 hours 'h', under 30 days 'd', and anything older
     * the raw timestamp. For example, 150 seconds gives 150/60 = 2, shown as '2m'. Integer
     * division truncates, so 119 seconds is '1m'.
     */
    public Cursor getTwits() {
        String query = "SELECT _id,cd_twit,tx_twit, tx_empleado,tx_funcion, tx_agrupacion,fl_borrar, fl_leido,ts_creacion," +
                "CASE WHEN (strftime('%s','now','localtime') - strftime('%s',ts_creacion))<60 THEN " +
                "   CAST ((strftime('%s','now','localtime') - strftime('%s',ts_creacion)) AS TEXT) || 's' " +
                "WHEN  ((strftime('%s','now','localtime') - strftime('%s',ts_creacion))/60)<60 THEN " +
                "   CAST (((strftime('%s','now','localtime') - strftime('%s',ts_creacion))/60) AS TEXT) || 'm' " +
                "WHEN  ((strftime('%s','now','localtime') - strftime('%s',ts_creacion))/3600)<24 THEN " +
                "   CAST (((strftime('%s','now','localtime') - strftime('%s',ts_creacion))/3600) AS TEXT) || 'h' " +
                "WHEN  ((strftime('%s','now','localtime') - strftime('%s',ts_creacion))/86400)<30 THEN " +
                "   CAST (((strftime('%s','now','localtime') - strftime('%s',ts_creacion))/86400) AS TEXT) || 'd' " +
                "ELSE CAST (ts_creacion AS TEXT) END AS tx_antiguedad " +
                "FROM twits ORDER BY cd_twit DESC";
        return database.rawQuery(query, null);
    }

    /**
     * Element coordinates not yet reported, meaning both are present and non-zero and fl_send_geo
     * is 0. The box query below uses the same rule; the cabinet query tests only latitude against
     * zero and also requires a cabinet address.
     */
    public Cursor getElementoGeoNoSend() {
        return database
                .rawQuery(
                        "SELECT _id,tx_domicilio_elemento, nu_lat, nu_lng, tx_localidad, tx_provincia FROM actuacion " +
                                "WHERE nu_lat IS NOT NULL AND nu_lng IS NOT NULL AND nu_lat <> 0 AND nu_lng <> 0 AND fl_send_geo = 0",
                        null);
    }

    /**
     * 'CNC' rows are excluded because insertElemento and updateElemento use them for case
     * elements. GROUP BY keeps one row per classification.
     */
    public Cursor getClasificacionFotos() {
        return database
                .rawQuery(
                        "SELECT DISTINCT _id, tx_clasificacion FROM arbolfotos" +
                                " WHERE tx_clasificacion NOT LIKE 'CNC' GROUP BY tx_clasificacion",
                        null);
    }

    public Cursor getClasificacionFotosOrder() {
        return database
                .rawQuery(
                        "SELECT DISTINCT _id, tx_clasificacion FROM arbolfotos" +
                                " WHERE tx_clasificacion NOT LIKE 'CNC' " +
                                "GROUP BY tx_clasificacion ORDER BY cd_arbol ASC",
                        null);
    }

    /**
     * One row per distinct network element, with NULL elements excluded. The risk variant below
     * has no such filter, so it can return a NULL group.
     */
    public Cursor getArbolPreventivo() {
        return database
                .rawQuery(
                        "SELECT       " +
                                "_id , tx_elemento_red" +
                                "  FROM PREVENTIVO_ARBOL" +
                                " WHERE tx_elemento_red IS NOT NULL " +
                                "  GROUP BY tx_elemento_red" +
                                "  ORDER BY _id ",
                        null);
    }

    public Cursor getArbolRiesgo() {
        return database
                .rawQuery(
                        "SELECT       " +
                                "_id , tx_elemento_red" +
                                "  FROM RIESGO_ARBOL" +
                                "  GROUP BY tx_elemento_red" +
                                "  ORDER BY _id",
                        null);
    }

    public Cursor getArbolPreventivoByCd(String cdArbol) {
        return database.query("PREVENTIVO_ARBOL", null, "cd_arbol=?",
                new String[]{cdArbol}, null, null, null);
    }

    /**
     * Distinct tasks of an element. The risk variant below orders them by cd_arbol descending.
     */
    public Cursor getArbolPreventivoTareasByElemento(String elemento) {
        return database.rawQuery("SELECT tx_tarea" +
                        " FROM PREVENTIVO_ARBOL WHERE tx_elemento_red = ?" +
                        " GROUP BY tx_tarea"
                , new String[]{elemento});
    }

    public Cursor getArbolRiesgoTareasByElemento(String elemento) {
        return database.rawQuery("SELECT tx_tarea" +
                        " FROM RIESGO_ARBOL WHERE tx_elemento_red = ?" +
                        " GROUP BY tx_tarea" +
                        " ORDER BY cd_arbol DESC"
                , new String[]{elemento});
    }

    /**
     * GROUP BY tx_extra returns each distinct extra value of the element and task once; these are
     * the values getArbolPreventivo accepts as txExtra.
     */
    public Cursor getArbolPreventivoMaterialesByElementoTarea(String elemento, String tarea) {
        return database.query("PREVENTIVO_ARBOL", new String[]{"tx_extra"},
                "tx_elemento_red=? AND tx_tarea=?",
                new String[]{elemento, tarea}, "tx_extra", null, null, null);
    }

    public Cursor getArbolRiesgoMaterialesByElementoTarea(String elemento, String tarea) {
        return database.query("RIESGO_ARBOL", new String[]{"tx_extra"},
                "tx_elemento_red=? AND tx_tarea=?",
                new String[]{elemento, tarea}, "tx_extra", null, null, null);
    }

    public Cursor getElementoFotosByClasificacion(String clasificacion) {
        return database.rawQuery("SELECT _id, tx_elemento " +
                        " FROM arbolfotos WHERE tx_clasificacion =?" +
                        " GROUP BY tx_elemento" +
                        " ORDER BY _id"
                , new String[]{clasificacion});
    }

    public Cursor getMaterialesByName(String material) {
        return database.query("STOCK_MATERIALES", null, "tx_material=?",
                new String[]{material}, null, null, null);
    }

    public Cursor getMateriales() {
        return database.query("STOCK_MATERIALES", null, null, null, null, null, null);
    }

    /**
     * Materials that appear in STOCK, found by an inner join on cd_material.
     */
    public Cursor getMaterialesAQuitar() {
        return database.rawQuery("SELECT SM.* FROM STOCK_MATERIALES SM INNER JOIN STOCK ST ON SM.cd_material = ST.cd_material",
                null);
    }

    public Cursor getMotivos() {
        return database.query("STOCK_MOTIVOS", null, null, null, null, null, null);
    }

    public Cursor getSucesoFotosByClaseElemento(String clasificacion, String elemento) {
        return database.rawQuery("SELECT _id, tx_suceso" +
                        " FROM arbolfotos WHERE tx_clasificacion =? AND tx_elemento=?"
                , new String[]{clasificacion, elemento});
    }

    /**
     * Averages the GT samples as SUM divided by SUM(1), which is the row count, skipping rows with
     * a zero coordinate. With no qualifying rows, the single result row holds NULLs.
     */
    public Cursor getPromLatLng() {
        return database.rawQuery(" SELECT (SUM( nu_latitud )) / SUM(1) as prom_latitud "
                + ",(SUM( nu_longitud )) / SUM(1) as prom_longitud,"
                + "(SUM( nu_altitud )) / SUM(1) as prom_altitud"
                + " FROM gt WHERE nu_latitud <> 0 AND nu_longitud <> 0", null);
    }

    /**
     * Returns the first cd_arbol whose three labels match, or -1; insertElemento stores that -1 as
     * it is.
     */
    public int getArbolFotosByClaseElementoSuceso(String clasificacion, String elemento, String suceso) {
        int temp;
        Log.i(tag, "Clasificacion: " + clasificacion + " / " + elemento + " / " + suceso);
        Cursor c = database.rawQuery("SELECT cd_arbol FROM arbolfotos WHERE tx_clasificacion=? AND " +
                "tx_elemento = ? AND tx_suceso = ? "
                , new String[]{clasificacion, elemento, suceso});

        if (c.moveToFirst()) {
            temp = c.getInt(c.getColumnIndex("cd_arbol"));
            c.close();
        } else {
            c.close();
            temp = -1;
        }

        return temp;
    }

    /**
     * Reverse lookup that returns an empty array, not null, when the code is unknown.
     */
    public String[] getClaseElementoSucesoByArbol(String cdArbol) {
        String[] temp;
        Cursor c = database.rawQuery("SELECT tx_clasificacion, tx_elemento, tx_suceso FROM arbolfotos WHERE cd_arbol = ?  "
                , new String[]{cdArbol});

        if (c.moveToFirst()) {
            temp = new String[]{
                    c.getString(c.getColumnIndex("tx_clasificacion")),
                    c.getString(c.getColumnIndex("tx_elemento")),
                    c.getString(c.getColumnIndex("tx_suceso"))
            };
            c.close();
        } else {
            c.close();
            temp = new String[]{};
        }

        return temp;
    }

    public Cursor getCajaGeoNoSend() {
        return database
                .rawQuery(
                        "SELECT _id,tx_domicilio_caja, nu_lat_caja, nu_lng_caja, tx_localidad, tx_provincia FROM actuacion "
                                + "WHERE nu_lat_caja IS NOT NULL AND nu_lng_caja IS NOT NULL AND  nu_lat_caja <> 0 AND nu_lng_caja <> 0 AND fl_send_geo"
                                + " = 0", null);
    }

    public Cursor getArmarioGeoNoSend() {
        return database
                .rawQuery(
                        "SELECT _id,tx_domicilio_armario, nu_lat_armario, nu_lng_armario, tx_localidad, tx_provincia FROM actuacion "
                                + "WHERE nu_lat_armario IS NOT NULL AND nu_lng_armario IS NOT NULL AND tx_domicilio_armario IS NOT NULL AND nu_lat_armario <>0 AND fl_send_geo"
                                + " = 0",
                        null);
    }

    public Cursor getDocumentos() {
        String query = "SELECT _id,tx_nombre,ts_modificado,nu_tamano,tx_carpeta,fl_local,ts_leido," +
                "substr(ts_modificado,7,4) || substr(ts_modificado,4,2) || substr(ts_modificado,1,2) AS castdate" +
                " FROM DOCUMENTOS ORDER BY castdate DESC ";
        return database.query("DOCUMENTOS", null, null, null, null, null, "ts_modificado");
    }

    /**
     * Only documents valid today or later in one category, newest first.
     */
    public Cursor getDocumentosByCategoria(String categoria) {
        String[] vals = new String[]{
                categoria
        };

        return database.query("DOCUMENTOS", null, "ts_hasta >= date('now') AND tx_categoria=?", vals, null, null, "ts_modificado DESC");
    }

    /**
     * Reading the categories first deletes expired documents, so this call writes to the database.
     * Each group reports its size and how many of its documents have no ts_leido, with the most
     * unread first.
     */
    public Cursor getCategorias() {

        database.delete("DOCUMENTOS", "ts_hasta < date('now')", null);


        String query = "SELECT _id,tx_categoria,tx_descripcion,count( tx_categoria) as nu_cantidad," +
                "sum( CASE WHEN ts_leido IS NULL THEN 1 ELSE 0 END ) as nu_no_leidos " +
                "FROM DOCUMENTOS WHERE ts_hasta >= date('now') group by tx_categoria" +
                ",tx_descripcion ORDER BY nu_no_leidos DESC";
        return database.rawQuery(query, null);
    }

    /**
     * Each value is multiplied by its factor and rounded to its decimal count. Unit 'PC' appends '
     * %', 'MO' prefixes '$', and any other unit stays numeric; for example, nu_valor1 0.5 with
     * factor 100 and 1 decimal under 'PC' gives '50.0 %'. When nu_factor is below 1, the cell name
     * gets the factor as a percentage, so 0.85 adds ' 85.0%' after the name.
     */
    public Cursor getIncentivo() {
        String query = "SELECT CASE WHEN cd_unidad_medida1='PC' THEN " +
                "CAST ((ROUND(nu_valor1 * nu_factor_multiplicador1,nu_decimales1) ) AS TEXT )" +
                "  || ' %'" +
                " WHEN cd_unidad_medida1='MO' THEN " +
                "'$' || CAST ((ROUND(nu_valor1 * nu_factor_multiplicador1,nu_decimales1) ) AS TEXT ) " +
                "ELSE " +
                "(ROUND(nu_valor1 * nu_factor_multiplicador1,nu_decimales1)) " +
                " END AS nu_valor1" +
                " ," +
                "CASE WHEN cd_unidad_medida2='PC' THEN " +
                "CAST ((ROUND(nu_valor2 * nu_factor_multiplicador2,nu_decimales2) ) AS TEXT )" +
                "  || ' %'" +
                " WHEN cd_unidad_medida2='MO' THEN " +
                "'$' || CAST ((ROUND(nu_valor2 * nu_factor_multiplicador2,nu_decimales2 )) AS TEXT ) " +
                "ELSE " +
                "(ROUND(nu_valor2 * nu_factor_multiplicador2,nu_decimales2 ) ) " +
                "END AS nu_valor2 , " +
                "CASE WHEN cd_unidad_medida3='PC' THEN " +
                "CAST ((ROUND(nu_resultado * nu_factor_multiplicador3,nu_decimales3) ) AS TEXT )" +
                " || ' %'" +
                " WHEN cd_unidad_medida3='MO' THEN " +
                "'$' || CAST ((ROUND(nu_resultado * nu_factor_multiplicador3,nu_decimales3) ) AS TEXT ) " +
                "ELSE " +
                "(ROUND(nu_resultado  * nu_factor_multiplicador3,nu_decimales3)) " +
                "  " +
                " END AS nu_resultado" +
                " , " +
                "'$' || CAST(nu_importe AS TEXT) as nu_importe, " +
                " _id" +
                " , " +
                "tx_objetivo, tx_descripcion1, cd_unidad_medida1, nu_decimales1, tx_descripcion2, nu_decimales2, " +
                " tx_descripcion3, cd_unidad_medida3, nu_decimales3, tx_premio, " +
                "CASE WHEN nu_factor < 1 THEN " +
                "tx_celula ||' ' || " +
                "CAST((ROUND(nu_factor * 100,1)) AS TEXT) || '%'" +
                " ELSE tx_celula END as tx_celula," +
                "nu_factor,fl_supera_tope, fl_habilitado" +
                " " +

                " FROM incentivo";
        return database.rawQuery(query, null);
    }

    /**
     * Indicators for one month, with year and month bound as text against the same columns
     * insertIndicadores uses as its key.
     */
    public Cursor getIndicadores(int mes, int anio) {
        Log.i(tag, "Recuperando Indicador de: " + mes + "/" + anio);
        return database.rawQuery("SELECT * FROM indicadores where nu_year=? and nu_month=?",
                new String[]{String.valueOf(anio), String.valueOf(mes)});
    }

    public float getTotalIncentivo() {
        Cursor c = database.rawQuery("SELECT sum(nu_importe) AS total FROM incentivo", null);
        float resultado = 0;

        if (c.moveToFirst()) {
            resultado = c.getFloat(c.getColumnIndex("total"));
        }
        return resultado;
    }

    public Cursor getDatosbyAct(int idActuacion) {
        String[] cod = new String[]{
                String.valueOf(idActuacion)
        };
        return database.query(datosTable, null, "id_actuacion=?", cod, null, null, null, null);
    }

    public Cursor getTarjetaByAni(String ani) {
        String[] cod = new String[]{
                ani
        };
        return database.query("TARJETA_ABONADO", null, "cd_ani=?", cod, null, null, null);
    }

    public String getDocbyId(int idDocumento) {
        String name = "";
        String[] arg = new String[]{
                String.valueOf(idDocumento)
        };

        Cursor c = database.query("DOCUMENTOS", null, "_id=?", arg, null, null, null);

        if (c.moveToFirst()) {
            name = c.getString(c.getColumnIndex("tx_nombre"));
        }

        return name;
    }

    /**
     * Returns name, type and folder when the document is found, but a two-element array of empty
     * strings when it is not, so callers must check the length before reading index 2.
     */
    public String[] getDocAndTypeAndUriById(int idDocumento) {
        String[] name;
        String[] arg = new String[]{
                String.valueOf(idDocumento)
        };

        Cursor c = database.query("DOCUMENTOS", null, "_id=?", arg, null, null, null);

        if (c.moveToFirst()) {
            name = new String[]{c.getString(c.getColumnIndex("tx_nombre")),
                    c.getString(c.getColumnIndex("tx_tipo")),
                    c.getString(c.getColumnIndex("tx_carpeta"))};
        } else {
            name = new String[]{"", ""};
        }

        return name;
    }

    /**
     * The two overloads differ only in the id type; both return "" when no case has that _id.
     */
    public String getCasoById(long rowId){
        String name = "";
        Log.i(tag,"Recuperando caso de ID:" + rowId);
        String[] arg = new String[]{
                String.valueOf(rowId)
        };

        Cursor c = database.query("CASOS", new String[]{"id_caso"}, "_id=?", arg, null, null, null);
        if (c.moveToFirst()){
            name = c.getString(c.getColumnIndex("id_caso"));
        }
        return name;
    }

    public String getCasoById(String rowId){
        String name = "";
        Log.i(tag,"Recuperando caso de ID:" + rowId);
        String[] arg = new String[]{
                rowId
        };

        Cursor c = database.query("CASOS", new String[]{"id_caso"}, "_id=?", arg, null, null, null);
        if (c.moveToFirst()){
            name = c.getString(c.getColumnIndex("id_caso"));
        }
        return name;
    }

    public String getCategoriaById(long rowId){
        String name = "";
        Log.i(tag,"Recuperando categoría de ID:" + rowId);
        String[] arg = new String[]{
                String.valueOf(rowId)
        };

        Cursor c = database.query("DOCUMENTOS", new String[]{"tx_categoria"}, "_id=?", arg, null, null, null);
        if (c.moveToFirst()){
            name = c.getString(c.getColumnIndex("tx_categoria"));
        }
        return name;
    }

    /**
     * Row id of a document by name, or -1 when absent.
     */
    public int getIdByDoc(String nombre) {
        int rowid = -1;
        String[] arg = new String[]{
                nombre
        };

        Cursor c = database.query("DOCUMENTOS", null, "tx_nombre=?", arg, null, null, null);

        if (c.moveToFirst()) {
            rowid = c.getInt(c.getColumnIndex("_id"));
        }

        return rowid;
    }

    public String getPruebaPdlaById(int idCaso) {
        String sRespuesta = "";
        String[] arg = new String[]{
                String.valueOf(idCaso)
        };

        Cursor c = database.query("ACTUACION", null, "_id=?", arg, null, null, null);

        if (c.moveToFirst()) {
            sRespuesta = c.getString(c.getColumnIndex("tx_prueba_pdla"));
        }

        return sRespuesta;
    }

    public int getCantTwitsNoRead() {
        String[] arg = new String[]{
                "0"
        };

        Cursor c = database.query("TWITS", null, "fl_leido=?", arg, null, null, null, null);

        int sRespuesta = c.getCount();

        c.close();

        return sRespuesta;

    }

    /**
     * Counts unread questions among the same first three that getQuiz shows, so the result is at
     * most 3.
     */
    public int getCantQuizNoAnswer() {
        int cant = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        Cursor cantidadEncuestas = database.rawQuery("SELECT * FROM encuestas WHERE fl_leido is null OR fc_fin = ? " +
                "order by cd_categoria,cd_encuesta limit 3",
                new String[]{format.format(Calendar.getInstance().getTime())});
        if (cantidadEncuestas.moveToFirst()) {
            do {
                if (cantidadEncuestas.isNull(cantidadEncuestas.getColumnIndex("fl_leido")) || cantidadEncuestas.getInt(cantidadEncuestas.getColumnIndex("fl_leido")) == 0)
                    cant++;
            } while (cantidadEncuestas.moveToNext());
        }

        return cant;
    }

    public int getCantAct() {
        Cursor c = database.query("ACTUACION", null, null, null, null, null, null, null);
        int sRespuesta = c.getCount();
        c.close();
        return sRespuesta;
    }
    /**
     * Counts actuaciones stamped today or later by UTC date('now') that are not 'completed'. The
     * text comparison puts any time on today's date above the bare day string.
     */
    public int getCantActByNow() {
        Cursor c = database.rawQuery("SELECT * FROM actuacion WHERE datetime(ts_actualizacion) > date('now') AND tx_estado <> 'completed'",
                null);

        int sRespuesta = c.getCount();
        c.close();
        return sRespuesta;
    }

    public int getCantDocsNoRead() {

        Cursor c = database.query("DOCUMENTOS", new String[]{"_id"},
                "ts_leido is null", null, null, null, null);
        int sRespuesta = c.getCount();

        c.close();
        Log.i(tag, "getCantDocsNoRead Cant: " + String.valueOf(sRespuesta));
        return sRespuesta;

    }

    /**
     * This and the is* checks below return true when their query yields at least one row.
     */
    public Boolean isQuizbyCd(int cdEncuesta) {
        String[] arg = new String[]{
                String.valueOf(cdEncuesta)
        };
        Cursor cantidadEncuestas = database.query("ENCUESTAS", null, "cd_encuesta=?", arg, null, null, null, null);
        return cantidadEncuestas.moveToFirst();
    }

    public boolean isTrivia(long rowId){
        String[] arg = new String[]{
                String.valueOf(rowId)
        };
        Cursor c = database.query("ENCUESTAS", null, "_id=? AND tx_tipo ='TRIVIA'",
                arg,
                null, null, null, null);

        return c.moveToFirst();
    }

    public Boolean isRespuestaByCd(int cdRespuesta) {
        String[] arg = new String[]{
                String.valueOf(cdRespuesta)
        };
        Cursor cantidadEncuestas = database.query("RESPUESTAS", null, "id_respuesta=?",
                arg, null, null, null, null);
        return cantidadEncuestas.moveToFirst();
    }

    public Boolean isTwitbyCd(String cdTwit) {
        String[] arg = new String[]{
                cdTwit
        };
        Cursor cantidadTwits = database.query("TWITS", null, "cd_twit=?", arg, null, null, null, null);

        return cantidadTwits.moveToFirst();
    }

    /**
     * True when some stock row for the material holds at least cantidad. The lot variant below
     * also requires the lot code to match.
     */
    public Boolean isCantidadMaterialStock(String cdMaterial, String cantidad) {
        String[] arg = new String[]{
                cdMaterial, cantidad
        };
        Cursor cantidadMaterial = database.query("STOCK", null, "cd_material=? AND nu_cantidad>=?", arg, null, null, null, null);

        return cantidadMaterial.moveToFirst();
    }

    public Boolean isLoteCantidadMaterialStock(String cdMaterial, String cantidad, String loteCd) {
        Log.d(tag,"Lote: " + loteCd);
        String[] arg = new String[]{
                cdMaterial, cantidad, loteCd
        };
        Cursor cantidadMaterial = database.query("STOCK", null, "cd_material=? AND nu_cantidad>=? AND tx_material_lote=?", arg, null, null, null, null);

        return cantidadMaterial.moveToFirst();
    }

    public Boolean isTargetaByAni(String cdAni) {
        String[] arg = new String[]{
                cdAni
        };
        Cursor cantidadEncuestas = database.query("TARJETA_ABONADO", null, "cd_ani=?", arg, null, null, null, null);

        return cantidadEncuestas.moveToFirst();
    }

    /**
     * data must hold the three key values central, manzana and caja, in placeholder order;
     * isArmario takes central and armario.
     */
    public boolean isCaja(String... data) {
        Cursor c = database.query("CAJAS", null, "cd_central=? AND cd_manzana=? AND cd_caja=?",
                data, null, null, null, null);
        return c.moveToFirst();
    }

    public boolean isArmario(String... data) {
        Cursor c = database.query("ARMARIOS", null, "cd_central=? AND cd_armario=?",
                data, null, null, null, null);

        return c.moveToFirst();
    }

    public Boolean isDocEnBase(String nombre) {
        String[] arg = new String[]{
                nombre
        };
        Cursor cantidadDoc = database.query("DOCUMENTOS", null, "tx_nombre=?", arg, null, null, null, null);
        return cantidadDoc.getCount() > 0;
    }

    /**
     * True when the order already has a row whose ts_actualizacion is later than fechaUpdate,
     * compared as text.
     */
    public Boolean isActuacionEnBase(String cdIdOt, String fechaUpdate) {
        String[] arg = new String[]{
                cdIdOt, fechaUpdate
        };
        String[] cols = new String[]{
                "cd_id_ot"
        };
        Cursor cantidad = database.query("ACTUACION", cols, "cd_id_ot=? AND ts_actualizacion > ?", arg, null, null, null, null);


        return cantidad.getCount() > 0;
    }

    public Boolean isDocLocal(String nombre) {
        String[] arg = new String[]{
                nombre
        };
        String[] cols = new String[]{"fl_local"};
        Cursor cantidadDoc = database.query("DOCUMENTOS", cols, "tx_nombre=?", arg, null, null, null, null);
        Log.i(tag, "isDocEnBase getCount " + String.valueOf(cantidadDoc.getCount()));
        boolean resultado = false;
        if (cantidadDoc.moveToFirst()) {
            resultado = cantidadDoc.getInt(cantidadDoc.getColumnIndex("fl_local")) > 0;
        }

        return resultado;
    }

    public boolean isEstadoRedFoto(String... mData) {
        Cursor cantidadDoc = database.query("ESTADORED", new String[]{"_id"}, "cd_id_ot=? AND tx_elemento =?", mData, null, null, null);
        return cantidadDoc.moveToFirst();
    }

    /**
     * True when the order has a state row with a non-empty file name; NULL names do not count.
     */
    public boolean isERconFoto(String acd_id_ot) {

        Cursor c = database.rawQuery("SELECT * FROM estadored WHERE cd_id_ot =?  AND tx_nombre_archivo <> ''",
                new String[]{acd_id_ot});
        return c.moveToFirst();
    }

    public boolean isIncentivoSuperaTope() {
        Cursor c = database.query("INCENTIVO", null, "fl_supera_tope=1", null, null, null, null);
        return c.moveToFirst();
    }

    /**
     * red joins cable, cabinet and network number with spaces, and is NULL when any of the three
     * is NULL. The double-quoted " " is read as a string only because no column has that name.
     */
    public Cursor getLista() {
        return database
                .rawQuery(
                        "SELECT _id,cd_tipo_actuacion, fl_prioridad, cd_elemento,cd_cable || \" \" || cd_armario || \""
                                + " \" || tx_numeracion_red AS red,tx_codigo_actuacion, ts_actualizacion,tx_domicilio_elemento,tx_domicilio_caja,tx_domicilio_armario, tx_alarma, fl_cerrado FROM "
                                + "ACTUACION",
                        null);
    }

    /**
     * Same list restricted to one day, with cd_id_ot added.
     */
    public Cursor getListaByFecha(String fecha) {
        String[] arg = new String[]{
                fecha
        };
        return database
                .rawQuery(
                        "SELECT _id,cd_tipo_actuacion, fl_prioridad, cd_elemento,cd_cable || \" \" || cd_armario || \""
                                + " \" || tx_numeracion_red AS red,tx_codigo_actuacion, ts_actualizacion,tx_domicilio_elemento,cd_id_ot,tx_domicilio_caja,tx_domicilio_armario, tx_alarma, fl_cerrado FROM "
                                + "ACTUACION WHERE date(ts_actualizacion)= strftime('%Y-%m-%d',?)",
                        arg);
    }

    /**
     * One row per distinct day, newest first.
     */
    public Cursor getListaFechas() {
        return database.rawQuery("SELECT DISTINCT strftime('%Y-%m-%d',ts_actualizacion) as fechas FROM actuacion ORDER BY ts_actualizacion DESC",
                null);

    }

    public Cursor getDirecciones(String fecha) {
        String[] arg = new String[]{
                fecha
        };
        return database
                .rawQuery(
                        "SELECT _id, fl_prioridad, cd_elemento, tx_codigo_actuacion,tx_localidad, tx_provincia, tx_domicilio_elemento, tx_domicilio_caja,tx_domicilio_armario"
                                + ",cd_armario,tx_numeracion_red,nu_lat_manzana, nu_lng_manzana, nu_lat, nu_lng"
                                + ",  nu_lat_caja,  nu_lng_caja,  nu_lat_armario,  nu_lng_armario "
                                + " FROM ACTUACION WHERE date(ts_actualizacion) = strftime('%Y-%m-%d',?)",
                        arg);
    }

    /**
     * Finds an address by latitude alone, within 0.00000015 on either side. It tries the element
     * latitude, then the box latitude, then the cabinet latitude, and returns the matching address
     * column. Returns "" when none of the three matches.
     */
    public String getDireccionesByLat(Double lat) {

        String whereClause, firstColumn;

        String[] arg = new String[]{
                String.valueOf(lat), String.valueOf(lat)
        };
        Log.i(tag, "getDireccionesByLat: " + lat + ". aprox. " + arg[0]);
        String[] cols = new String[]{
                "tx_domicilio_elemento",
                "tx_domicilio_caja",
                "tx_domicilio_armario"
        };
        // The latitude is bound as text, and SQLite converts it to a number for the + and -
        // arithmetic.
        whereClause = "nu_lat <= ? + 0.00000015 AND nu_lat >= ? - 0.00000015";
        firstColumn = "tx_domicilio_elemento";

        Cursor c = database.query("ACTUACION", cols, whereClause, arg, null, null, null, null);

        String txDireccion;
        if (c.moveToFirst()) {
            txDireccion = c.getString(c.getColumnIndex(firstColumn));
        } else {
            whereClause = "nu_lat_caja <= ? + 0.00000015 AND nu_lat_caja >= ? - 0.00000015";
            firstColumn = "tx_domicilio_caja";
            c = database.query("ACTUACION", cols, whereClause, arg, null, null, null, null);
            if (c.moveToFirst()) {
                txDireccion = c.getString(c.getColumnIndex(firstColumn));
            } else {
                whereClause = "nu_lat_armario <= ? + 0.00000015 AND nu_lat_armario >= ? - 0.00000015";
                firstColumn = "tx_domicilio_armario";
                c = database.query("ACTUACION", cols, whereClause, arg, null, null, null, null);
                if (c.moveToFirst()) {
                    txDireccion = c.getString(c.getColumnIndex(firstColumn));
                } else {
                    txDireccion = "";
                }
            }
        }

        return txDireccion;
    }

    public Cursor getDeclaracionByAct(String cdid_ot) {
        String where = "cd_id_ot=?";
        String[] filtro = new String[]{
                cdid_ot
        };
        return database.query("ESTADORED", null, where, filtro, null, null, null);
    }

    /**
     * State rows of an order not yet sent (fl_enviado NULL) that have either no photo (an empty
     * file name) or a photo whose incident already carries a server code from uCDIncidencia.
     * cd_incidencia is -1 for rows without one.
     */
    public Cursor getEstadoRedByActuacion(String cdIdOt) {
        return database.rawQuery("SELECT ER._id, ER.cd_id_ot, ER.tx_elemento, ER.tx_estado, ER.tx_nombre_archivo," +
                "(CASE WHEN I.cd_incidencia IS NULL THEN -1 ELSE I.cd_incidencia END) as cd_incidencia" +
                " FROM estadored as ER " +
                "LEFT JOIN incidencia I ON ER.tx_nombre_archivo = I.tx_nombre_archivo " +
                "WHERE (I.cd_incidencia IS NOT NULL OR ER.tx_nombre_archivo='') AND " +
                "ER.cd_id_ot =? AND (ER.fl_enviado IS NULL)", new String[]{cdIdOt});
    }

    /**
     * Tests for one ANI, newest first by _id; the ADSL, ASSIA and ONT getters below follow the
     * same pattern.
     */
    public Cursor getPruebaPdlabyAni(String ani) {
        Log.i(tag, "getPruebaPdlabyAni de: " + ani);

        return database.query("PRUEBAPDLA", null, "tx_ani=?", new String[]{ani}, null, null, "_id DESC");

    }

    public Cursor getPruebaAdslbyAni(String ani) {
        Log.i(tag, "getPruebaAdslbyAni de: " + ani);

        return database.query("PRUEBAADSL", null, "tx_ani=?", new String[]{ani}, null, null, "_id DESC");

    }

    public Cursor getAssiabyAni(String ani){
        Log.i(tag, "getPruebaAdslbyAni de: " + ani);

        return database.query("ASSIA", null, "tx_ani=?", new String[]{ani}, null, null, "_id DESC");
    }

    public Cursor getPruebaOntbyAni(String ani) {
        Log.i(tag, "getPruebaAdslbyAni de: " + ani);

        return database.query("PRUEBA_ONT", null, "tx_ani=?", new String[]{ani}, null, null, "_id DESC");

    }

    public Cursor getPruebasAdslAenviar() {
        return database.query("PRUEBAADSL", null, "fl_enviado=?", new String[]{"0"}, null, null, null);
    }

    public Cursor getPruebasPdlaAenviar() {
        return database.query("PRUEBAPDLA", null, "fl_enviado=?", new String[]{"0"}, null, null, null);
    }

    /**
     * Boxes of a central and network element whose range from nu_caja_desde to nu_caja_hasta
     * includes par, both ends inclusive.
     */
    public Cursor getCajasByPar(String cdCentral, String cdElementoRed, String par) {
        return database.query("CAJAS", null, "cd_central=? AND cd_elemento_red=? AND ? BETWEEN nu_caja_desde AND nu_caja_hasta", new String[]{cdCentral, cdElementoRed, par}, null, null, null);
    }

    public Cursor getDatosCaja(String cdIpid) {
        Log.i(tag, "Ipid: " + cdIpid);
        return database.query("CAJAS", null, "cd_ipid=?", new String[]{cdIpid}, null, null, null);
    }

    public String getNombreArchivoById(String rowId) {
        String resultado = "";
        Cursor c = database.query("ESTADORED", new String[]{"tx_nombre_archivo"}, "_id=?",
                new String[]{rowId}, null, null, null);
        if (c.moveToFirst()) {
            resultado = c.getString(0);
        }

        return resultado;
    }

    /**
     * Looks the code up on ACTUACION in three ways: as cd_elemento (element address), then as
     * tx_numeracion_red (box address), then as cd_armario (cabinet address). Each result is
     * {address, province, locality} from the first matching row, and three empty strings when
     * nothing matches.
     */
    public String[] getDireccionByElemento(String cdElemento){

        String[] resultado;

        Cursor direccion = database.query("ACTUACION", new String[]{"tx_domicilio_elemento", "tx_provincia", "tx_localidad"}, "cd_elemento=?", new String[]{cdElemento},null,null,null);
        if (direccion.moveToFirst()){
            resultado = new String[]{
                    direccion.getString(0),
                    direccion.getString(1),
                    direccion.getString(2)
            };
        }else{
            direccion = database.query("ACTUACION", new String[]{"tx_domicilio_caja", "tx_provincia", "tx_localidad"},"tx_numeracion_red=?", new String[]{cdElemento},null,null,null);
            if(direccion.moveToFirst()){
                resultado = new String[]{
                        direccion.getString(0),
                        direccion.getString(1),
                        direccion.getString(2)
                };
            }else{
                direccion = database.query("ACTUACION", new String[]{"tx_domicilio_armario", "tx_provincia", "tx_localidad"},"cd_armario=?", new String[]{cdElemento},null,null,null);
                if(direccion.moveToFirst()) {
                    resultado = new String[]{
                            direccion.getString(0),
                            direccion.getString(1),
                            direccion.getString(2)

                    };
                }else{
                    resultado = new String[]{
                            "",
                            "",
                            ""
                    };
                }
            }
        }
        return resultado;
    }

    public Cursor getCajasByGeo(double nuLatitud, double nuLongitud, int cantidad) {
        Log.i(tag, "getCajasByGeo cantidad:" + cantidad);
        // Longitude difference is scaled by cos^2(latitude) to approximate distance ordering.
        double longitudReducida = Math.pow(Math.cos(Math.toRadians(nuLatitud)), 2);
        // At latitude 60 degrees cos is 0.5 and the factor is 0.25, so a longitude gap weighs a
        // quarter of the same latitude gap. LIMIT then keeps cantidad rows, nearest first.
        Cursor out = database.rawQuery("SELECT  * FROM cajas" +
                " WHERE nu_latitud IS NOT NULL AND nu_longitud IS NOT NULL " +
                "order by ((? - nu_latitud) * (? - nu_latitud) + (?- nu_longitud) * (?- nu_longitud) * ?) ASC LIMIT ?", new String[]{String.valueOf(nuLatitud), String.valueOf(nuLatitud),
                String.valueOf(nuLongitud), String.valueOf(nuLongitud), String.valueOf(longitudReducida), String.valueOf(cantidad)});

        return out;

    }

    /**
     * Same nearest-first ordering as getCajasByGeo, over CTO_CERTIFICA rows.
     */
    public Cursor getCtosByGeo(double nuLatitud, double nuLongitud, int cantidad) {
        Log.i(tag, "getCtosByGeo cantidad:" + cantidad);
        double longitudReducida = Math.pow(Math.cos(Math.toRadians(nuLatitud)), 2);
        Cursor out = database.rawQuery("SELECT  * FROM CTO_CERTIFICA" +
                " WHERE nu_latitud IS NOT NULL AND nu_longitud IS NOT NULL " +
                "order by ((? - nu_latitud) * (? - nu_latitud) + (?- nu_longitud) * (?- nu_longitud) * ?) ASC LIMIT ?", new String[]{String.valueOf(nuLatitud), String.valueOf(nuLatitud),
                String.valueOf(nuLongitud), String.valueOf(nuLongitud), String.valueOf(longitudReducida), String.valueOf(cantidad)});
        return out;
    }

    public Cursor getCtoByName(String cd_cto) {
        return database.query("CTO_CERTIFICA", null, "cd_cto=?", new String[]{cd_cto}, null, null, null);
    }

    /**
     * Certifications that have a photo path and fl_enviado 0. upsertCto resets the flag and
     * uFotoCto sets it.
     */
    public Cursor getCtFotoPendiente() {
        String where = "fl_enviado=? AND tx_path_completo IS NOT NULL";
        return database.query("CTO_CERTIFICA", null, where, new String[]{"0"}, null, null, null);
    }

    public Cursor getArmariosByGeo(double nuLatitud, double nuLongitud, int cantidad) {
        Log.i(tag, "getArmariosByGeo cantidad:" + cantidad);
        Cursor out;
        // A cantidad of 0 returns an empty cursor that still has the ARMARIOS columns, instead of
        // running the distance sort; getElementosNuevosByGeo does the same.
        if(cantidad!=0) {
            double longitudReducida = Math.pow(Math.cos(Math.toRadians(nuLatitud)), 2);
            out = database.rawQuery("SELECT  * FROM ARMARIOS" +
                    " WHERE nu_latitud IS NOT NULL AND nu_longitud IS NOT NULL " +
                    "order by ((? - nu_latitud) * (? - nu_latitud) + (?- nu_longitud) * (?- nu_longitud) * ?) ASC LIMIT ?", new String[]{String.valueOf(nuLatitud), String.valueOf(nuLatitud),
                    String.valueOf(nuLongitud), String.valueOf(nuLongitud), String.valueOf(longitudReducida), String.valueOf(cantidad)});
        }else{
            out = database.rawQuery("SELECT  * FROM ARMARIOS" +
                    " WHERE 1=0", null);
        }
        return out;
    }

    public Cursor getElementosNuevosByGeo(double nuLatitud, double nuLongitud, int cantidad) {
        Log.i(tag, "getArmariosByGeo cantidad:" + cantidad);
        Cursor out;
        if(cantidad!=0) {
            double longitudReducida = Math.pow(Math.cos(Math.toRadians(nuLatitud)), 2);
            out = database.rawQuery("SELECT  * FROM ELEMENTO_NUEVO" +
                    " WHERE nu_latitud IS NOT NULL AND nu_longitud IS NOT NULL " +
                    "order by ((? - nu_latitud) * (? - nu_latitud) + (?- nu_longitud) * (?- nu_longitud) * ?) ASC LIMIT ?", new String[]{String.valueOf(nuLatitud), String.valueOf(nuLatitud),
                    String.valueOf(nuLongitud), String.valueOf(nuLongitud), String.valueOf(longitudReducida), String.valueOf(cantidad)});
        }else{
            out = database.rawQuery("SELECT  * FROM ELEMENTO_NUEVO" +
                    " WHERE 1=0", null);
        }
        return out;
    }

    public Cursor getDatosArmario(String cdIpid) {
        String where = "cd_ipid=? ";

        return database.query("ARMARIOS", null, where, new String[]{cdIpid}, null, null, null);
    }

    /**
     * docid is exposed as _id, the column name Android's CursorAdapter requires.
     */
    public Cursor getCentrales() {
        String query = "SELECT docid as _id,cd_central,tx_central,tx_prestador,nu_latitud,nu_longitud,tx_localidad,tx_provincia" +
                " FROM CENTRALES";

        return database.rawQuery(query, null, null);
    }

    /**
     * A value made only of digits is compared with cd_central and anything else with tx_central;
     * for example, '105' searches by code.
     */
    public Cursor getCentral(String rowId) {
        String rowCompare = rowId.matches("^\\d+$") ? "cd_central" : "tx_central";
        String where = rowCompare + "=?";

        return database.query("CENTRALES", null, where, new String[]{rowId}, null, null, null);
    }

    /**
     * Full-text prefix search: 'ab' becomes 'ab*', which matches terms starting with ab.
     */
    public Cursor getCentralesSearch(String query) {
        String selection = "suggest_text_1 MATCH ?";
        String[] selectionArgs = {query + "*"};
        return database.query("CENTRALES_SEARCH", null, selection, selectionArgs, null, null, null);
    }

    public Cursor getContactos() {
        String query = "SELECT docid as _id,tx_funcion" +
                ",cd_idsap,tx_apellido,tx_nombre,tx_denominacion,tx_celular,tx_telefono" +
                ",tx_calle_edi,tx_piso_edi,tx_localidad_edi,tx_provincia_edi,tx_correo_electronico,fc_fecha_nacimiento,tx_sexo," +
                "cd_nro_doc,cd_unidad,fl_foto_update,fl_gcm" +
                " FROM VIRTUAL_CONTACTOS";

        return database.rawQuery(query, null);
    }

    public Cursor getContactoById(long rowId) {
        return database.query("VIRTUAL_CONTACTOS",null, "docid=?", new String[]{String.valueOf(rowId)}, null, null, null);

    }

    /**
     * MATCH on the table name searches every column of the full-text table, with the same trailing
     * '*' prefix rule.
     */
    public Cursor getContactosByQuery(String query){
        String query_string = "SELECT docid as _id,tx_funcion" +
                ",cd_idsap,tx_apellido,tx_nombre,tx_denominacion,tx_celular,tx_telefono" +
                ",tx_calle_edi,tx_piso_edi,tx_localidad_edi,tx_provincia_edi,tx_correo_electronico,fc_fecha_nacimiento,tx_sexo," +
                "cd_nro_doc,cd_unidad,fl_foto_update,fl_gcm" +
                " FROM VIRTUAL_CONTACTOS WHERE VIRTUAL_CONTACTOS MATCH ?";

        return database.rawQuery(query_string, new String[]{query +"*"}, null);
    }

    public Cursor getContactoSearch(String query) {
        String selection = "suggest_text_1 MATCH ?";
        String[] selectionArgs = {query + "*"};
        return database.query("VIRTUAL_SEARCH_CONTACTOS", null, selection, selectionArgs, null, null, null);
    }

    /**
     * Joins the cd_elemento of today's open actuaciones that still have no cd_tipo_acceso,
     * separated by '|'. For example, rows A and B give 'A|B', and no rows give "". A row drops out
     * once uDatosRedActuacion's full branch stores a non-NULL cd_tipo_acceso.
     */
    public String getAniActuacionesHoy() {

        Cursor res = database.rawQuery(
                "SELECT * FROM actuacion WHERE datetime(ts_actualizacion) > date('now') AND ifnull(fl_cerrado,0) = 0 AND cd_tipo_acceso IS NULL",
                null);
        String resultado = new String();
        resultado = "";
        while (res.moveToNext()) {

            resultado += res.getString(res.getColumnIndex("cd_elemento")) + "|";

            // The separator after the last value is cut off, and only on the last row.
            if (res.isLast()) {
                resultado = resultado.substring(0, resultado.length() - 1);
            }
        }

        return resultado;
    }

    /**
     * One row per sender group, where nu_leidos is the sum of fl_leido and nu_total is the message
     * count.
     */
    public Cursor getRemitentes() {
        return database
                .rawQuery(
                        "SELECT _id, tx_empleado, tx_funcion || ' - ' || tx_agrupacion as tx_descripcion, sum(fl_leido) as nu_leidos, count(*) as nu_total FROM " +
                                "twits GROUP BY tx_empleado, tx_funcion,tx_agrupacion" +
                                " ORDER BY ts_creacion DESC",
                        null);
    }

    /**
     * nu_elementos counts only visible elements (fl_mostrar 1), so elements hidden by
     * removerElementos are excluded.
     */
    public Cursor getCasos() {

        String query = "SELECT _id, id_caso, ts_creado, tx_central, tx_estado, (" +
                "SELECT COUNT(_id) FROM ELEMENTOS_CASO WHERE CASOS.id_caso=ELEMENTOS_CASO.id_caso AND ELEMENTOS_CASO.fl_mostrar=1" +
                ") as nu_elementos FROM " +
                "CASOS" +
                " ORDER BY ts_creado DESC";
        return database
                .rawQuery(
                        query,
                        null);
    }

    /**
     * Visible elements of a case with their photo count, which coalesce turns into 0 when there
     * are none, and their tree labels. The LEFT JOIN keeps elements whose cd_arbol is -1, with
     * NULL labels.
     */
    public Cursor getElementosByCaso(String rowIdCaso) {

        String query = "SELECT C._id,C.id_elemento, C.id_caso, C.ts_creado, C.tx_domicilio, C.cd_ipid" +
                ", coalesce( F.nu_fotos, 0) AS nu_fotos ,A.tx_clasificacion, A.tx_elemento" +
                ", A.tx_suceso FROM ELEMENTOS_CASO C" +
                " LEFT JOIN" +
                " (SELECT COUNT(_id) as nu_fotos, id_elemento, id_caso" +
                " FROM FOTOS" +
                " GROUP BY id_elemento, id_caso" +
                ") F ON C.id_elemento = F.id_elemento AND C.id_caso = F.id_caso " +
                "LEFT JOIN " +
                "ARBOLFOTOS A ON C.cd_arbol = A.cd_arbol " +
                "WHERE C.id_caso = ? AND fl_mostrar=1" +
                " ORDER BY C.ts_creado DESC";

        return database.rawQuery(query, new String[]{rowIdCaso});
    }

    public Cursor getElemento(String idCaso, String idElemento) {
        Log.i(tag, "Recobrando fotos de: " + idCaso + "-" + idElemento);
        return database.query("ELEMENTOS_CASO", null, "id_caso=? AND id_elemento=?", new String[]{idCaso, idElemento}, null, null, null);
    }

    /**
     * Copies six columns of an adjustment into ContentValues, which stays empty when the id is
     * unknown.
     */
    public ContentValues getStockById(long rowId) {
        Cursor c = database.query("STOCK_AJUSTE", null, "_id= ?", new String[]{String.valueOf(rowId)}, null, null, null);
        ContentValues data = new ContentValues();
        if (c.moveToFirst()) {
            data.put("cd_material", c.getString(c.getColumnIndex("cd_material")));
            data.put("tx_material", c.getString(c.getColumnIndex("tx_material")));
            data.put("tx_material_lote", c.getString(c.getColumnIndex("tx_material_lote")));
            data.put("cd_motivo", c.getString(c.getColumnIndex("cd_motivo")));
            data.put("tx_motivo", c.getString(c.getColumnIndex("tx_motivo")));
            data.put("nu_cantidad", c.getString(c.getColumnIndex("nu_cantidad")));
        }
        return data;
    }

    /**
     * Element row plus its three tree labels, or empty ContentValues when the element is absent.
     */
    public ContentValues getElementoById(long rowId) {

        Cursor c = database.rawQuery("SELECT E.*" +
                " ,A.tx_clasificacion, A.tx_elemento, A.tx_suceso FROM " +
                "ELEMENTOS_CASO E " +
                "LEFT JOIN ARBOLFOTOS A ON A.cd_arbol= E.cd_arbol" +
                " WHERE E._id = ?", new String[]{String.valueOf(rowId)});

        ContentValues data = new ContentValues();

        if (c.moveToFirst()) {
            data.put("id_caso", c.getString(c.getColumnIndex("id_caso")));
            data.put("id_elemento", c.getString(c.getColumnIndex("id_elemento")));
            data.put("tx_domicilio", c.getString(c.getColumnIndex("tx_domicilio")));
            data.put("cd_arbol", c.getString(c.getColumnIndex("cd_arbol")));
            data.put("cd_armario", c.getString(c.getColumnIndex("cd_armario")));
            data.put("tx_clasificacion", c.getString(c.getColumnIndex("tx_clasificacion")));
            data.put("tx_elemento", c.getString(c.getColumnIndex("tx_elemento")));
            data.put("tx_suceso", c.getString(c.getColumnIndex("tx_suceso")));

        }
        return data;
    }

    /**
     * Returns a Uri of the stored path, or null when no row has that _id; the report and incident
     * versions below work the same way.
     */
    public Uri getPathFotoById(long fkId) {
        Uri pathToFoto = null;
        Cursor c = database.query("FOTOS", null, "_id=?", new String[]{String.valueOf(fkId)}, null, null, null);

        if (c.moveToFirst()) {
            pathToFoto = Uri.parse(c.getString(c.getColumnIndex("tx_path_completo")));
        }

        return pathToFoto;
    }

    public Uri getPathFotoReporteById(long fkId){
        Uri pathToFoto = null;
        Cursor c = database.query("REPORTE_FOTOS", null, "_id=?", new String[]{String.valueOf(fkId)}, null, null, null);

        if (c.moveToFirst()) {
            pathToFoto = Uri.parse(c.getString(c.getColumnIndex("tx_path_completo")));
        }

        return pathToFoto;

    }

    public Uri getPathIncidenciaById(long fkId) {
        Uri pathToFoto = null;
        Cursor c = database.query("INCIDENCIA", null, "_id=?", new String[]{String.valueOf(fkId)}, null, null, null);

        if (c.moveToFirst()) {
            Log.i(tag,"Orientacion: " + c.getString(c.getColumnIndex("cd_orientacion")));
            pathToFoto = Uri.parse(c.getString(c.getColumnIndex("tx_path_completo")));
        }

        return pathToFoto;
    }

    /**
     * One row per photo of each unsent element (fl_enviado 0) in cases that are PENDIENTE, ERROR
     * or ENVIANDO. Elements without photos still appear, with NULL photo columns. tx_path_completo
     * is NULL for photos that already have ts_envio, so only unsent files carry a path.
     */
    public Cursor getCasosAEnviar() {
        return database.rawQuery("SELECT " +
                "CA.id_caso, CA.tx_estado, EL.id_elemento, EL.tx_domicilio, EL.cd_central, EL.cd_manzana" +
                ", EL.cd_caja, EL.cd_armario, EL.cd_ipid, EL.cd_arbol, FO.tx_nombre_archivo" +
                ", FO.nu_latitud, FO.nu_longitud, FO.nu_azimuth, FO.nu_precision, FO.nu_inclinacion" +
                ", FO.nu_rotacion, FO.cd_orientacion , CASE WHEN FO.ts_envio IS NULL THEN FO." +
                "tx_path_completo ELSE null END AS tx_path_completo" +
                " FROM CASOS CA " +
                "INNER JOIN ELEMENTOS_CASO EL on CA._id = EL.fk_id AND EL.fl_enviado =0  " +
                "LEFT JOIN FOTOS FO on FO.fk_id = EL._id " +
                "WHERE CA.tx_estado ='PENDIENTE' " +
                "OR CA.tx_estado ='ERROR' " +
                "OR CA.tx_estado ='ENVIANDO'", null);
    }

    /**
     * Visible elements of one case with their tree labels. The INNER JOIN on ARBOLFOTOS leaves out
     * elements stored with cd_arbol -1 by insertElemento, which getElementosByCaso still lists.
     */
    public Cursor getCaso(String idCaso) {
        return database.rawQuery("SELECT " +
                "CA.id_caso, CA.tx_estado" +
                ", CA.tx_central, CA.tx_localidad, CA.tx_provincia, CA.nu_latitud, CA.nu_longitud" +
                ", CA.tx_prestador, CA.ts_creado, CA.ts_envio" +
                ", EL.id_elemento, EL.tx_domicilio, EL.cd_central, EL.cd_manzana" +
                ", EL.cd_caja, EL.cd_armario, EL.cd_ipid" +
                ", AR.tx_elemento,AR.tx_suceso" +
                " FROM CASOS CA " +
                "INNER JOIN ELEMENTOS_CASO EL on CA._id = EL.fk_id " +
                "INNER JOIN ARBOLFOTOS AR ON AR.cd_arbol = EL.cd_arbol " +
                "WHERE CA.id_caso =? AND EL.fl_mostrar = 1 ORDER BY id_elemento ASC", new String[]{idCaso});
    }

    /**
     * Cases that are neither ENVIADO nor EXTERNO. A NULL tx_estado fails both != tests, so those
     * cases are not returned.
     */
    public Cursor getCasosPendientes() {
        return database
                .query(
                        "CASOS",
                        null,
                        "tx_estado!=? AND tx_estado!=?",
                        new String[]{"ENVIADO", "EXTERNO"},
                        null,
                        null,
                        null);
    }

    public int getIndexMotivo(String motivo) {
        int index = 0;

        return index;
    }

    public int getIndexMaterial(String material) {
        int index = 0;

        return index;
    }

    /**
     * Each report with aggregates over its photos that are still shown: photo count, distinct
     * cd_ipid count, and ENVIADO and ERROR counts. COUNT(CASE ... ELSE null END) counts only
     * matching rows because COUNT skips NULLs. Reports without visible photos get 0 for the first
     * two through coalesce, and NULL for the last pair.
     */
    public Cursor getReportes() {

        String query = "SELECT R._id,R.cd_clasificacion, R.tx_clasificacion, R.nu_latitud, R.nu_longitud, R.tx_observaciones" +
                ", coalesce( I.nu_ipids, 0) AS nu_ipids, R.cd_reporte" +
                ", R.tx_path_completo, R.tx_ani, R.ts_creado, R.ts_envio, R.tx_estado" +
                ", coalesce( F.nu_fotos, 0) AS nu_fotos" +
                ",E.nu_error,E.nu_enviado" +
                " FROM REPORTES R" +
                " LEFT JOIN" +
                " (SELECT COUNT(_id) as nu_fotos, fk_id " +
                " FROM REPORTE_FOTOS" +
                " WHERE fl_mostrar =1 GROUP BY fk_id" +
                ") F ON R._id = F.fk_id " +
                "LEFT JOIN" +
                " (SELECT COUNT(distinct cd_ipid) as nu_ipids, fk_id " +
                " FROM REPORTE_FOTOS" +
                " WHERE fl_mostrar =1 GROUP BY fk_id" +
                ") I ON R._id = I.fk_id " +
                "LEFT JOIN" +
                " (SELECT COUNT(CASE WHEN tx_estado = 'ENVIADO' THEN 1 ELSE null END) as nu_enviado, COUNT(CASE WHEN tx_estado = 'ERROR' THEN 1 ELSE null END) as nu_error, fk_id " +
                " FROM REPORTE_FOTOS" +
                " WHERE fl_mostrar =1 GROUP BY fk_id" +
                ") E ON R._id = E.fk_id" +
                " ORDER BY R.ts_creado DESC";
        Log.i(tag, "getReportes: "+query);
        return database.rawQuery(query,null);
    }

    public Cursor getPreventivoByCdPreventivo(String cdReporte){
        return database.query("PREVENTIVO",new String[]{
                "_id",
                "tx_path_completo"
        },"cd_reporte=?",new String[]{cdReporte},null,null,null);
    }

    /**
     * Preventivos filtered by fl_riesgo 1 or 0, each with its photo count across all forms, its
     * distinct cd_ipid count, and the ENVIADO and ERROR counts of its forms, all zero-filled by
     * coalesce.
     */
    public Cursor getPreventivos(boolean isRiesgo){
        String query =
                "SELECT DISTINCT P._id,P.tx_observaciones, P.tx_tipo_trabajo, coalesce( I.nu_ipids, 0) AS nu_ipids, P.cd_reporte, P.ts_creado,  P.ts_envio,  P.tx_path_completo,  P.cd_sigest,  P.tx_estado,  coalesce( F.nu_fotos, 0) AS nu_fotos, coalesce (E.nu_error,0) AS nu_error, coalesce (E.nu_enviado,0) AS nu_enviado " +
                " FROM PREVENTIVO P " +
                "  LEFT JOIN (     SELECT         PT._id,        coalesce(COUNT (FT._id),0) AS nu_fotos " +
                "        FROM PREVENTIVO PT           LEFT JOIN PREVENTIVO_FORM PFT ON PFT.fk_id = PT._id " +
                "        LEFT JOIN PREVENTIVO_FORM_FOTOS FT  ON PFT._id = FT.fk_id  GROUP BY PT._id ) F ON P._id = F._id " +
                " LEFT JOIN (SELECT COUNT(distinct cd_ipid) as nu_ipids, fk_id  FROM PREVENTIVO_FORM GROUP BY fk_id) I ON P._id = I.fk_id " +
                " LEFT JOIN (SELECT COUNT(CASE WHEN tx_estado = 'ENVIADO' THEN 1 ELSE null END) as nu_enviado, COUNT(CASE WHEN tx_estado = 'ERROR' THEN 1 ELSE null END) as nu_error, fk_id  FROM PREVENTIVO_FORM GROUP BY fk_id) E ON P._id = E.fk_id " +
                " WHERE P.fl_riesgo =? ORDER BY P.ts_creado DESC";

        Log.i(tag,"getPreventivos: "+query);

        return database.rawQuery(query,new String[]{String.valueOf((isRiesgo?1:0))});
    }

    /**
     * Returns cd_reporte of the PREVENTIVO row with this _id, or null when the row is absent.
     */
    public String getPathElementoPreventivoForm(long idPreventivoForm){
        Log.i(tag,"getPathElementoPreventivoForm: "+idPreventivoForm);
        Cursor c = database.query("PREVENTIVO",new String[]{
                    "cd_reporte"
               },
                "_id=?",
                new String[]{String.valueOf(idPreventivoForm)},
                null,
                null,
                null
        );
        String output = null;
        if(c.moveToFirst()){
            output = c.getString(0);
        }
        return output;
    }

    /**
     * Each list entry is joined with its latest ADSL test (tx_ani = cd_pdr), latest PDLA test
     * (tx_ani = cd_pdla) and latest ONT test (cd_pdr). "Latest" means MAX of tx_fecha_prueba or
     * ts_actualizacion compared as text, so two tests sharing the maximum value both join and
     * repeat the entry.
     */
    public Cursor getListaPruebas() {
        String query = "SELECT distinct LP.* " +
                ",PA.tx_conectado" +
                " ,PA.tx_sincronizado" +
                " ,PP.tx_json" +
                " ,PO.tx_json as tx_json_ont" +
                " ,PA.tx_fecha_prueba as max_adsl" +
                " ,PP.tx_fecha_prueba as max_pdla" +
                " ,PO.ts_actualizacion AS max_ont " +
                " FROM LISTA_PRUEBA LP" +
                " LEFT JOIN PRUEBAADSL PA" +
                " ON LP.cd_pdr = PA.tx_ani" +
                " and PA.tx_fecha_prueba = (SELECT MAX(tx_fecha_prueba) FROM PRUEBAADSL WHERE tx_ani = LP.cd_pdr)" +
                " LEFT JOIN PRUEBAPDLA PP" +
                " ON LP.cd_pdla = PP.tx_ani" +
                " and PP.tx_fecha_prueba = (SELECT MAX(tx_fecha_prueba) FROM PRUEBAPDLA WHERE tx_ani = LP.cd_pdla)" +
                " LEFT JOIN PRUEBA_ONT PO" +
                " ON LP.cd_pdr = PO.tx_ani" +
                " and PO.ts_actualizacion = (SELECT MAX(ts_actualizacion) FROM PRUEBA_ONT WHERE tx_ani = LP.cd_pdr)" +
                " ORDER BY _id DESC";

        return database.rawQuery(query, null);
    }

    /**
     * Creates a report header stamped with the class date format. cd_reporte is the code that
     * getFotosReporteAEnviarById and updateReporte look reports up by.
     */
    public long insertReporte(String clasificacion,String rank, String observaciones, String fotoPath, String reporteNumero) {
        long rowId;

        Date today = new Date();
        String formyyyyMMdd = dateFormat.format(today);
        ContentValues values = new ContentValues();

        values.put("cd_reporte", reporteNumero);
        values.put("cd_clasificacion", clasificacion);
        values.put("tx_clasificacion", rank);
        values.put("tx_observaciones", observaciones);
        values.put("ts_creado", formyyyyMMdd);
        values.put("tx_path_completo", fotoPath);

        rowId = database.insert("REPORTES", null, values);


        return rowId;
    }

    /**
     * Adds ts_creado to the caller's values before inserting.
     */
    public long insertReporte(ContentValues data) {
        long rowId;

        Date today = new Date();
        String formyyyyMMdd = dateFormat.format(today);

        data.put("ts_creado", formyyyyMMdd);

        rowId = database.insert("REPORTES", null, data);

        return rowId;
    }

    /**
     * Inserts a report photo. When it has both coordinates, it copies them to the parent report
     * named by fk_id through updateReporteGeo, which also deletes the report's current image file.
     */
    public long insertFotoReporte(ContentValues contentValues){
        long out;
        out = database.insert("REPORTE_FOTOS", null, contentValues);
        if (contentValues.get("nu_latitud")!=null&&contentValues.get("nu_longitud")!=null) {
            ContentValues valuesReporte = new ContentValues();

            valuesReporte.put("nu_latitud", contentValues.getAsString("nu_latitud"));
            valuesReporte.put("nu_longitud", contentValues.getAsString("nu_longitud"));

            updateReporteGeo(valuesReporte,contentValues.getAsLong("fk_id"),true);
        }
        return out;
    }

    /**
     * Deletes the file at the report's tx_path_completo before storing the new values.
     */
    public void updateReporteGeo(ContentValues data, long idReporte, boolean deleteMaps){
        Log.i(tag,"updateReporteGeo: "+idReporte);
        deleteReporteFile(idReporte);

        database.update("REPORTES",data,"_id=?",new String[]{String.valueOf(idReporte)});

    }

    /**
     * Removes the report image file when the row has a path and the file exists; the path column
     * itself is left unchanged.
     */
    private void deleteReporteFile(long idReporte) {
        Cursor c = database.query("REPORTES", new String[]{"tx_path_completo"}, "_id=?", new String[]{String.valueOf(idReporte)}, null, null, null);
        if (c.moveToFirst()){
            String fileName = c.getString(0);
            Log.i(tag,"Borrando: "+fileName);
            if (fileName!=null){
                File imageFile = new File(fileName);
                if (imageFile.exists()) imageFile.delete();
            }
        }

    }

    public String getReporteNombreById(long idReporte){
        Log.i(tag,"getReporteNombreById: "+idReporte);
        Cursor c = database.query("REPORTES",new String[]{
                "cd_reporte"
        },"_id=?",new String[]{String.valueOf(idReporte)},null,null,null);
        String nombre = "";
        if (c.moveToFirst()) {
            nombre = c.getString(0);
        }
        return nombre;
    }

    public String getPreventivoNombreById(long idPreventivo){
        Log.i(tag,"getReporteNombreById: "+idPreventivo);
        Cursor c = database.query("PREVENTIVO",new String[]{
                "cd_reporte"
        },"_id=?",new String[]{String.valueOf(idPreventivo)},null,null,null);
        String nombre = "";
        if (c.moveToFirst()) {
            nombre = c.getString(0);
        }
        return nombre;
    }

    /**
     * Hides the given photos (fl_mostrar 0) after deleting their _mapa.jpg companions and the
     * report file, and returns the number of rows hidden. items must not be empty, because
     * makePlaceholders throws on zero.
     */
    public int updateMostrarFotosReporteByIds(String[] items, long idReporte) {
        int x;
        ContentValues values = new ContentValues();
        values.put("fl_mostrar", 0);
        deleteMapaFotosByIds(items);
        deleteReporteFile(idReporte);
        x = database.update("REPORTE_FOTOS", values, "_id IN (" + makePlaceholders(items.length) + ")", items);
        return x;
    }

    public Cursor getFotosReporteByIds(String[] items) {
        ContentValues values = new ContentValues();
        values.put("fl_mostrar", 0);
        return database.query("REPORTE_FOTOS", null, "_id IN (" + makePlaceholders(items.length) + ")", items, null, null, null);
    }

    public Cursor getFotosReporteByFkIds(String[] fkIds){
        ContentValues values = new ContentValues();
        values.put("fl_mostrar", 0);
        return database.query("REPORTE_FOTOS", null, "fk_id IN (" + makePlaceholders(fkIds.length) + ")", fkIds, null, null, null);
    }

    /**
     * Forms of any number of parents, with one placeholder per id; the two photo queries below add
     * a path requirement and, for sending, a state filter.
     */
    public Cursor getPreventivoFormsByFkIds(String[] fkIds){
        return database.query("PREVENTIVO_FORM", null, "fk_id IN (" + makePlaceholders(fkIds.length) + ")", fkIds, null, null, null);
    }

    public Cursor getPreventivoFormsFotosByFkIds(String[] fkIds){
        return database.query("PREVENTIVO_FORM_FOTOS", null, "fk_id IN (" + makePlaceholders(fkIds.length) + ") AND tx_path_completo IS NOT NULL", fkIds, null, null, null);
    }

    /**
     * A NULL tx_estado fails the <> test, so photos without a state are not returned for sending.
     */
    public Cursor getPreventivoFormsFotosSendByFkIds(String[] fkIds){
        return database.query("PREVENTIVO_FORM_FOTOS", null, "fk_id IN (" + makePlaceholders(fkIds.length) + ") AND tx_path_completo IS NOT NULL AND tx_estado <> 'ENVIADO'", fkIds, null, null, null);
    }

    /**
     * The query has a single placeholder, so fkIds must hold one id; the callers in this class
     * pass one-element arrays.
     */
    public Cursor getPreventivoFormsTareasByFkIds(String[] fkIds) {
        return database.rawQuery(
                "SELECT PFT.nu_tarea," +
                        "PA.*" +
                        " FROM PREVENTIVO_FORM_TAREAS PFT" +
                        " INNER JOIN PREVENTIVO_ARBOL PA" +
                        " ON PFT.cd_arbol = PA.cd_arbol" +
                        " WHERE fk_id = ?",
                fkIds
        );
    }

    public Cursor getRiesgoFormsTareasByFkIds(String[] fkIds) {
        return database.rawQuery(
                "SELECT PFT.nu_tarea," +
                        "PA.*" +
                        " FROM PREVENTIVO_FORM_TAREAS PFT" +
                        " INNER JOIN RIESGO_ARBOL PA" +
                        " ON PFT.cd_arbol = PA.cd_arbol" +
                        " WHERE fk_id = ? ",
                fkIds
        );
    }
    public Cursor getFotosPreventivoByFkIds(String[] fkIds){
        return database.query("PREVENTIVO_FORM_FOTOS", null, "fk_id IN (" + makePlaceholders(fkIds.length) + ")", fkIds, null, null, null);
    }

    public Cursor getFotosPreventivoByFkIdsPos(String fkId,String nuPosicion){
        return database.query("PREVENTIVO_FORM_FOTOS", null, "fk_id =? AND nu_posicion=?", new String[]{fkId,nuPosicion}, null, null, null);
    }


    public Cursor getPreventivoFormById(long preventivoFormId) {
        return database.query("PREVENTIVO_FORM",null,"_id =?",new String[]{String.valueOf(preventivoFormId)},null,null,null);
    }
    /**
     * Preventive header fields joined with the full form row, for one form _id.
     */
    public Cursor getPreventivoDataByFkid(long preventivoFormId){
        return database.rawQuery("SELECT "+
                "PR.cd_reporte,"+
                "PR.tx_tipo_trabajo,"+
                "PR.cd_tipo_trabajo,"+
                "PF.*"+
                " FROM PREVENTIVO PR"+
                " INNER JOIN PREVENTIVO_FORM PF ON PR._id = PF.fk_id"+
                " WHERE PF._id = ?",
                new String[]{String.valueOf(preventivoFormId)});
    }

    /**
     * Fills coordinates only on listed photos that have none (deleteMaps false) and updates the
     * report location, then sets cd_ipid on every listed photo. Zero coordinates skip the location
     * step.
     */
    public int updateFotosElementoByIds(String[] items, String cdIpid,double lat, double lng, long rowid) {
        updateFotosReporteLatLngByIds(items, lat, lng, rowid, false);
        int x;
        ContentValues values = new ContentValues();
        values.put("cd_ipid", cdIpid);
        x = database.update("REPORTE_FOTOS", values, "_id IN (" + makePlaceholders(items.length) + ")", items);
        return x;
    }

    public int updatePreventivoForm(ContentValues values,String fkId){
        return database.update("PREVENTIVO_FORM",values,"_id =?",new String[]{fkId});
    }

    /**
     * String-coordinate version; parseDouble throws NumberFormatException on text that is not a
     * number.
     */
    public int updateFotosElementoByIds(String[] items, String cdIpid, String lat, String lng, long rowid) {
        updateFotosReporteLatLngByIds(items, Double.parseDouble(lat), Double.parseDouble(lng), rowid, false);
        int x;
        ContentValues values = new ContentValues();
        values.put("cd_ipid", cdIpid);
        x = database.update("REPORTE_FOTOS", values, "_id IN (" + makePlaceholders(items.length) + ")", items);
        return x;
    }

    /**
     * Coordinates are applied only when both strings are non-null. Map files are then deleted and
     * data is written to every listed photo.
     */
    public int updateFotosElementoByIds(String[] items, String lat, String lng, ContentValues data, long idReporte){
        if (lat != null && lng != null)
            updateFotosReporteLatLngByIds(items, Double.parseDouble(lat), Double.parseDouble(lng), idReporte, false);
        deleteMapaFotosByIds(items);
        return database.update("REPORTE_FOTOS", data, "_id IN (" + makePlaceholders(items.length) + ")", items);
    }

    /**
     * Deletes the map image beside each photo, named by replacing '.jpg' with '_mapa.jpg', so
     * 'f1.jpg' becomes 'f1_mapa.jpg'. Missing files and NULL paths are skipped.
     */
    private void deleteMapaFotosByIds(String[] itemsId){
        Cursor selectImage = database.query("REPORTE_FOTOS", new String[]{"tx_path_completo"},
                "_id IN (" + makePlaceholders(itemsId.length) + ")", itemsId, null, null, null);
        while (selectImage.moveToNext()) {
            String path = selectImage.getString(0);
            Log.i(tag,"Borrando: "+path);
            if (path != null) {
                File imageFile = new File(path.replace(".jpg", "_mapa.jpg"));
                if (imageFile.exists()) imageFile.delete();
            }

        }
    }

    /**
     * Returns -1 without writing when no ids are given or either coordinate is exactly 0.
     * Otherwise it deletes the map files, updates the report, and sets the coordinates and
     * PENDIENTE on the photos: on all listed photos when deleteMaps is true, and only on those
     * lacking coordinates when it is false. Returns the number of photo rows updated.
     */
    public int updateFotosReporteLatLngByIds(String[] items, double lat, double lng, long idReporte, boolean deleteMaps) {
        Log.i(tag,"updateFotosReporteLatLngByIds: "+lat+" "+lng);
        if (items.length < 1||lat==0||lng==0) {
            return -1;
        }
        for(String s : items) Log.i(tag,"id: "+s);
        deleteMapaFotosByIds(items);
        ContentValues values = new ContentValues();
        values.put("nu_latitud", lat);
        values.put("nu_longitud", lng);
        updateReporteGeo(values,idReporte,deleteMaps);
        values.clear();
        values.put("nu_latitud", lat);
        values.put("nu_longitud", lng);
        values.put("tx_estado","PENDIENTE");
        return deleteMaps?database.update("REPORTE_FOTOS", values, "_id IN (" + makePlaceholders(items.length) + ")", items):
                database.update("REPORTE_FOTOS", values,"(nu_latitud IS NULL OR nu_longitud IS NULL) AND _id IN (" + makePlaceholders(items.length) + ")", items);
    }

    String makePlaceholders(int len) {
        int x = 1;
        if (len < 1) {
            // An empty IN () list would be invalid SQL.
            throw new RuntimeException("No placeholders");
        } else {
            // For len 3 this builds '?,?,?', five characters, which is exactly the capacity len *
            // 2 - 1 reserves.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (; x < len; x++) {
                sb.append(",?");
            }
            String out = sb.toString();
            Log.i(tag,"makePlaceholders: "+out);
            return out;
        }
    }

    /**
     * Photo coordinates for the report whose image path is fileName. The LEFT JOIN keeps one row
     * of NULLs when no shown photo has coordinates.
     */
    public Cursor getLatLngFotosReporte(String fileName){
        String query = "SELECT FR.nu_latitud, FR.nu_longitud, FR.nu_latitud_elemento, FR.nu_longitud_elemento, FR.cd_elemento FROM REPORTES RE"+
                " LEFT JOIN REPORTE_FOTOS FR"+
                " ON RE._id = FR.fk_id"+
                " AND NOT(FR.nu_latitud IS NULL OR FR.nu_longitud IS NULL)"+
                " AND FR.fl_mostrar = 1"+
                " WHERE RE.tx_path_completo =?";

        return database.rawQuery(query,new String[]{fileName});
    }
    public Cursor getLatLngFotosReporteById(String idReporte) {
        return database.query("REPORTE_FOTOS",null,"_id=?",new String[]{idReporte},null,null,null,null);
    }

    public Cursor getPreventivoFormById(String rowId){
        return database.query("PREVENTIVO_FORM",null,"_id=?",new String[]{rowId},null,null,null,null);
    }

    /**
     * Returns one SigestSend per form of the preventivo, each built from the join row at the
     * current cursor position plus that form's unsent photos and its tasks. The join cursor
     * advances only after each construction, so SigestSend receives it positioned on that form.
     */
    public List<SigestSend> getPreventivoToSend(String rowIdPreventivo) {
        long rowIdPreventivoForm;
        List<SigestSend> output = new ArrayList<>();
        Cursor cursorGetAllNames = database.rawQuery("SELECT "+
                "PR.cd_reporte,"+
                "PR.tx_observaciones,"+
                "PF.tx_tipo_elemento,"+
                "PF.tx_registro_planta,"+
                " PF.cd_ipid,"+
                " PF._id,"+
                "PF.tx_domicilio_elemento"+
                " FROM PREVENTIVO PR"+
                " INNER JOIN PREVENTIVO_FORM PF ON PR._id = PF.fk_id"+
                " WHERE PR._id = ?", new String[]{rowIdPreventivo});

        if (cursorGetAllNames.moveToFirst()){
            do{
                rowIdPreventivoForm = cursorGetAllNames.getLong(cursorGetAllNames.getColumnIndex("_id"));
                Cursor fotos = getPreventivoFormsFotosSendByFkIds(new String[]{String.valueOf(rowIdPreventivoForm)});
                Cursor tareas = getPreventivoFormsTareasByFkIds(new String[]{String.valueOf(rowIdPreventivoForm)});
                output.add(new SigestSend(cursorGetAllNames,fotos,tareas));
            }while(cursorGetAllNames.moveToNext());
        }


        return output;
    }

    /**
     * Same as getPreventivoToSend, but reads tasks from RIESGO_ARBOL, adds the element
     * coordinates, and passes a contact string taken from the Inicio preferences.
     */
    public List<SigestSend> getRiesgoToSend(String rowIdPreventivo) {
        SharedPreferences settings = context.getSharedPreferences(
                "Inicio", Context.MODE_PRIVATE);
        String txContactoInformal = settings.getString("tx_empleado_informal","");
        String txCelular = settings.getString("tx_celular","");
        String txCorreo = settings.getString("tx_correo_electronico","");
        // Name, phone and mail are joined with ' | '; with all three unset the string is ' |  | '.
        String txContacto = (txContactoInformal+" | "+txCelular+" | "+txCorreo);

        long rowIdPreventivoForm;
        List<SigestSend> output = new ArrayList<>();
        Cursor cursorGetAllNames = database.rawQuery("SELECT "+
                "PR.cd_reporte,"+
                "PR.tx_observaciones,"+
                "PF.tx_tipo_elemento,"+
                "PF.tx_registro_planta,"+
                "PF.nu_latitud_elemento,"+
                "PF.nu_longitud_elemento,"+
                " PF.cd_ipid,"+
                " PF._id,"+
                "PF.tx_domicilio_elemento"+

                " FROM PREVENTIVO PR"+
                " INNER JOIN PREVENTIVO_FORM PF ON PR._id = PF.fk_id"+
                " WHERE PR._id = ?", new String[]{rowIdPreventivo});

        if (cursorGetAllNames.moveToFirst()){
            do{
                rowIdPreventivoForm = cursorGetAllNames.getLong(cursorGetAllNames.getColumnIndex("_id"));
                Cursor fotos = getPreventivoFormsFotosSendByFkIds(new String[]{String.valueOf(rowIdPreventivoForm)});
                Cursor tareas = getRiesgoFormsTareasByFkIds(new String[]{String.valueOf(rowIdPreventivoForm)});
                output.add(new SigestSend(cursorGetAllNames,fotos,tareas,txContacto));
            }while(cursorGetAllNames.moveToNext());
        }


        return output;
    }
    public Cursor getPreventivoById(String rowId){
        return database.query("PREVENTIVO",null,"_id=?",new String[]{rowId},null,null,null,null);
    }

    public String getPathPreventivoById(String rowId){
        String output = "";
        Cursor c = database.query("PREVENTIVO",new String[]{
                "tx_path_completo"
        },"_id=?",new String[]{rowId},null,null,null,null);
        if (c.moveToFirst()) {
            output = c.getString(0);
        }
        return output;
    }

    /**
     * Returns -1 when no preventivo has that cd_reporte.
     */
    public long getIdPreventivoByCd(String cd_reporte){
        Cursor c = database.query("PREVENTIVO",new String[]{"_id"}, "cd_reporte=?",new String[]{cd_reporte},null,null,null,null);
        if (c.moveToFirst()){
            return (c.getLong(0));
        }
        return -1;
    }

    /**
     * Returns the form only when it has a cd_ipid.
     */
    public Cursor getPreventivoFormElementoById(String rowId){
        return database.query("PREVENTIVO_FORM",null,
                "cd_ipid IS NOT NULL AND _id=?",new String[]{rowId},null,null,null,null);
    }

    public Cursor getPreventivosFormByFkId(String rowId){
        return database.query("PREVENTIVO_FORM",null,
                "fk_id=?",new String[]{rowId},null,null,null,null);
    }

    /**
     * items are REPORTES _ids. Each photo of those reports, shown or not, has its file deleted and
     * its row removed, and then the reports are deleted. Returns the number of report rows
     * deleted.
     */
    public int deleteReporteByIds(String[] items) {
        Cursor data = getFotosReporteByFkIds(items);
        String fileName;
        File imageFile;
        if (data.moveToFirst()) {
            do {
                fileName = data.getString(data.getColumnIndex("tx_path_completo"));
                imageFile = new File(fileName);
                if (imageFile.exists())
                    imageFile.delete();
                database.delete("REPORTE_FOTOS", "_id=?", new String[]{data.getString(data.getColumnIndex("_id"))});
            }
            while (data.moveToNext());
        }
        return database.delete("REPORTES", "_id IN (" + makePlaceholders(items.length) + ")", items);
    }

    /**
     * Collects the form ids of the given preventivos and deletes the image files of their photos
     * that have a path. It then deletes the PREVENTIVO rows with foreign keys on, so form, task
     * and photo rows are removed only as far as the declared delete actions reach. Returns the
     * number of preventivo rows deleted.
     */
    public int deletePreventivosByIds(String[] fkIds){
        database.execSQL("PRAGMA foreign_keys=ON");
        Cursor formData = getPreventivoFormsByFkIds(fkIds);
        String fileName;
        File imageFile;
        if (formData.moveToFirst()) {
            // The array is sized from the cursor count, giving each form _id one slot.
            String[] id_formsIds = new String[formData.getCount()];
            int index = 0;
            do {
                id_formsIds[index] = String.valueOf(formData.getLong(formData.getColumnIndex("_id")));
                index++;
            } while (formData.moveToNext());
            Cursor fotosData = getPreventivoFormsFotosByFkIds(id_formsIds);
            if (fotosData.moveToFirst()) {
                do {
                    fileName = fotosData.getString(fotosData.getColumnIndex("tx_path_completo"));
                    Log.i(tag,"Borrando foto: "+fileName);
                    imageFile = new File(fileName);
                    if (imageFile.exists())
                        imageFile.delete();
                }
                while (fotosData.moveToNext());
            }
        }
        return database.delete("PREVENTIVO", "_id IN (" + makePlaceholders(fkIds.length) + ")", fkIds);
    }

    public int deletePruebas(String[] items) {
        return database.delete("LISTA_PRUEBA", "_id IN (" + makePlaceholders(items.length) + ")", items);
    }

    /**
     * Shown photos of the report with code idReporte that are not ENVIADO, joined with the report
     * fields needed to send them. A NULL tx_estado fails the <> test and is skipped.
     */
    public Cursor getFotosReporteAEnviarById(String idReporte){
        String query = "SELECT FR.tx_nombre_archivo, FR.nu_latitud,FR.nu_longitud, FR.nu_azimuth,FR.nu_precision,"+
                "FR.nu_inclinacion, FR.cd_orientacion,FR.cd_ipid,FR.cd_central,FR.cd_manzana,FR.cd_caja,"
                +"FR.cd_armario, FR.tx_path_completo,R.cd_clasificacion,R.cd_reporte,R.tx_observaciones,R.tx_ani,FR.cd_foto FROM REPORTE_FOTOS FR"+
                " INNER JOIN REPORTES R ON FR.fk_id = R._id"+
                " WHERE R.cd_reporte =? AND FR.fl_mostrar = 1 AND FR.tx_estado <> 'ENVIADO'";

        return database.rawQuery(query,new String[]{idReporte});
    }

    /**
     * Sets the state of report photos matched by file name.
     */
    public void uEstadoReporte(String estado, String fileName){
        ContentValues values = new ContentValues();
        values.put("tx_estado",estado);

        database.update("REPORTE_FOTOS",values,"tx_nombre_archivo=?",new String[]{fileName});
    }

    public long updateFotoReporteSubida(ContentValues contentValues, String txNombreArchivo, String strVal) {
        return database.update("REPORTE_FOTOS",contentValues,"tx_nombre_archivo=?",new String[]{txNombreArchivo});
    }

    /**
     * Updates the report by its code and resets every photo of report row fkId to PENDIENTE, so
     * getFotosReporteAEnviarById returns all of them again.
     */
    public void updateReporte(ContentValues contentValues,String cdReporte, long fkId) {
        database.update("REPORTES",contentValues,"cd_reporte=?",new String[]{cdReporte});
        ContentValues values = new ContentValues();
        values.put("tx_estado","PENDIENTE");
        database.update("REPORTE_FOTOS",values,"fk_id=?",new String[]{String.valueOf(fkId)});

    }

    /**
     * Read-audit rows written by uDocLeido; deleteRegistroDocs clears them all and logs the count.
     */
    public Cursor getRegistroDocs() {
        return database.query("DOCUMENTOS_REGISTRO", null, null, null, null, null, null);

    }

    public void deleteRegistroDocs() {
        int rowsDeleted = database.delete("DOCUMENTOS_REGISTRO", null, null);
        Log.i(tag, "Se borraron " + rowsDeleted + " registros");
    }

    public Cursor getElementoNuevoByGeo(double latitud, double longitud) {
        return null;
    }

    public void deletePreventivoTareasById(long fkId) {
        database.delete("PREVENTIVO_FORM_TAREAS","fk_id=?",new String[]{String.valueOf(fkId)});
    }

    /**
     * Deletes the image files of the form's photos that have a path, then the form row, with
     * foreign keys on so any declared child actions apply.
     */
    public void deletePreventivoFormById(long preventivoFormSelected) {
        database.execSQL("PRAGMA foreign_keys=ON");
        String fileName;
        File imageFile;
        Cursor fotosData = getPreventivoFormsFotosByFkIds(new String[]{String.valueOf(preventivoFormSelected)});
        if (fotosData.moveToFirst()) {
            do {
                fileName = fotosData.getString(fotosData.getColumnIndex("tx_path_completo"));
                Log.i(tag,"Borrando foto: "+fileName);
                imageFile = new File(fileName);
                if (imageFile.exists())
                    imageFile.delete();
            }
            while (fotosData.moveToNext());
        }
        database.delete("PREVENTIVO_FORM","_id=?",new String[]{String.valueOf(preventivoFormSelected)});
    }

    /**
     * Replaces the exchange list in two phases. On the calling thread, inside one transaction,
     * CENTRALES and its search table are cleared and each JSON object is inserted, and an object
     * that fails to parse is logged and skipped. A background thread then rebuilds
     * CENTRALES_SEARCH from CENTRALES and, after committing, saves the refresh time as
     * centrales_fotos_ts through the caller's editor. Null or empty input changes nothing beyond
     * opening the connection.
     */
    public void updateCentrales(JSONArray centrales, SharedPreferences.Editor editor) {
        openw();

        if (centrales != null && centrales.length() > 0) {

            database.beginTransaction();
            deleteCentrales();
            for (int i = 0; i < centrales.length(); i++) {
                try {

                    JSONObject activity = centrales.getJSONObject(i);
                    // optInt returns 0 for a missing or non-numeric cd_central, so such a central
                    // is stored with the code '0'.
                    insertCentrales(String.valueOf(activity.optInt("cd_central")),
                            activity.optString("tx_central"),
                            activity.optString("tx_prestador"),
                            activity.optString("nu_latitud"),
                            activity.optString("nu_longitud"),
                            activity.optString("tx_localidad"),
                            activity.optString("tx_provincia")
                    );


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            database.setTransactionSuccessful();
            database.endTransaction();
            // close() does not close the connection; the thread below calls openw() again and uses
            // the same database field.
            close();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    openw();
                    database.beginTransaction();

                    // Each central gets two suggestion rows, one for its name and one for its
                    // code, both pointing at its docid.
                    Cursor c = getCentrales();
                    if (c.moveToFirst()) {
                        int columnCentral = c.getColumnIndex("tx_central");
                        int columnCdCentral = c.getColumnIndex("cd_central");
                        int columnPrestador = c.getColumnIndex("tx_prestador");
                        int columId = c.getColumnIndex("_id");
                        do {
                            insertSearchCentrales(c.getString(columnCentral), c.getString(columId), c.getString(columnPrestador));
                            insertSearchCentrales(c.getString(columnCdCentral), c.getString(columId), c.getString(columnPrestador));
                        } while (c.moveToNext());
                    }

                    database.setTransactionSuccessful();
                    database.endTransaction();
                    c.close();
                    close();
                    // The timestamp is saved only after the search rebuild has committed.
                    editor.putLong("centrales_fotos_ts", Calendar.getInstance().getTimeInMillis());
                    editor.apply();
                }
            }).start();
        }
    }

}
