/*
 * Defines and maintains the app's local SQLite schema in the file stmat.db at schema version 228.
 * The public constants hold the table and column names that the CREATE and DROP statements are
 * built from. getInstance hands out one shared helper. SQLiteOpenHelper calls onCreate for a new
 * file and onUpgrade when the stored version is lower. onUpgrade either drops the tables that
 * changed since the stored version or, for very old files, calls
 * LoginActivity.clearApplicationData. Both paths then rerun onCreate, whose IF NOT EXISTS clauses
 * and existence checks rebuild only the tables that are gone.
 */
package com.lordalin.datos;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lordalin.common.LogToFile;
import com.lordalin.mobbi.LoginActivity;
import com.lordalin.mobbi.MainActivity;

/**
 * SQLiteOpenHelper opens stmat.db lazily, on the first getReadableDatabase or getWritableDatabase
 * call. It then reads the stored version and runs onCreate when that version is 0, or onUpgrade
 * when it is below 228. The create or upgrade runs in one transaction together with writing 228
 * back. An exception from any execSQL in this class therefore rolls the whole step back and leaves
 * the stored version unchanged, so the same steps run again on the next open.
 */
public class SQLiteST extends SQLiteOpenHelper {

	// TABLAS

	public final static String TABLE_ESTADO_RED = "ESTADORED";

	public final static String TABLE_ACTUACION = "ACTUACION";
	public final static String TABLE_DATOS = "DATOS";
	public final static String TABLE_TWIT = "TWITS";
	public final static String TABLE_DOCUMENTOS = "DOCUMENTOS";
	public final static String TABLE_INCENTIVO = "INCENTIVO";
	public final static String TABLE_INCIDENCIA = "INCIDENCIA";

	public final static String TABLE_INDICADORES = "INDICADORES";

	public final static String TABLE_PRUEBA_PDLA = "PRUEBAPDLA";
	public final static String TABLE_PRUEBA_ADSL = "PRUEBAADSL";

	public final static String TABLE_LISTA_PRUEBA = "LISTA_PRUEBA";

	public final static String TABLE_QUIZ = "ENCUESTAS";
	public final static String TABLE_RESPUESTAS = "RESPUESTAS";
	public final static String TABLE_ENVIO_QUIZ = "ENVIOQUIZ";

	public final static String TABLE_POSTES = "POSTES";
	public final static String TABLE_ARMARIOS = "ARMARIOS";
	public final static String TABLE_CAJAS = "CAJAS";

	public final static String TABLE_TARJETA_ABONADO = "TARJETA_ABONADO";
	public final static String TABLE_DOCUMENTOS_REGISTRO = "DOCUMENTOS_REGISTRO";

	/**
	 * CONTACTOS is never built by onCreate; onUpgrade only drops it, and DROP TABLE IF EXISTS
	 * makes that a no-op on a file that never had it.
	 */
	public final static String TABLE_CONTACTOS = "CONTACTOS";

	public final static String TABLE_CASOS = "CASOS";
	public final static String TABLE_ELEMENTOS_CASO = "ELEMENTOS_CASO";
	public final static String TABLE_FOTOS = "FOTOS";

	public final static String TABLE_STOCK = "STOCK";
	public final static String TABLE_STOCK_AJUSTE = "STOCK_AJUSTE";
	public final static String TABLE_STOCK_MATERIALES = "STOCK_MATERIALES";
	public final static String TABLE_STOCK_MOTIVOS = "STOCK_MOTIVOS";

	public final static String TABLE_GT = "GT";
	public final static String TABLE_PRUEBA_ONT = "PRUEBA_ONT";

	public final static String TABLE_REPORTES = "REPORTES";
	public final static String TABLE_REPORTES_FOTOS = "REPORTE_FOTOS";

	public final static String TABLE_ASSIA = "ASSIA";

	public final static String TABLE_PREVENTIVO = "PREVENTIVO";
	public final static String TABLE_PREVENTIVO_FORM = "PREVENTIVO_FORM";
	public final static String TABLE_PREVENTIVO_FORM_TAREAS = "PREVENTIVO_FORM_TAREAS";
	public final static String TABLE_PREVENTIVO_FORM_FOTOS = "PREVENTIVO_FORM_FOTOS";
	public final static String TABLE_PREVENTIVO_ARBOL = "PREVENTIVO_ARBOL";
	public final static String TABLE_RIESGO_ARBOL = "RIESGO_ARBOL";

	public final static String TABLE_ARBOL_FOTOS = "ARBOLFOTOS";
	public final static String TABLE_MAIN = "MAIN";
	public final static String TABLE_NFC = "NFC";
	public final static String TABLE_CTO_CERTIFICA = "CTO_CERTIFICA";
	public final static String TABLE_ELEMENTO_RED_NUEVO = "ELEMENTO_NUEVO";
	/**
	 * This is the file name passed to SQLiteOpenHelper. Changing it would make the helper open a
	 * new, empty file with onCreate instead of upgrading the existing one, which would be left on
	 * disk as it is.
	 */
	public final static String DATABASE_NAME = "stmat.db";

	// Tablas virtuales (fts3)
	public final static String TABLE_VIRTUAL_CONTACTOS = "VIRTUAL_CONTACTOS";
	/**
	 * These values must equal the literal names used in onCreate's CREATE VIRTUAL TABLE statements
	 * and isTableMissing checks (VIRTUAL_CONTACTOS, CENTRALES, VIRTUAL_SEARCH_CONTACTOS,
	 * CENTRALES_SEARCH). onUpgrade drops the tables through the constants, while onCreate creates
	 * them through the literals.
	 */
	public final static String TABLE_VIRTUAL_CENTRALES = "CENTRALES";
	public final static String TABLE_VIRTUAL_SEARCH_CONTACTOS = "VIRTUAL_SEARCH_CONTACTOS";
	public final static String TABLE_VIRTUAL_SEARCH_CENTRALES = "CENTRALES_SEARCH";

	/**
	 * This literal CREATE statement lists the same columns that onCreate builds for CTO_CERTIFICA
	 * from the constants, from cd_ipid through tx_mensaje, with fl_enviado defaulting to 0.
	 * onCreate does not use this string, so a change to either definition has to be repeated in
	 * the other to keep both describing the same table.
	 */
	public static final String CREATE_TABLE_CTO_CERTIFICA = "CREATE TABLE IF NOT EXISTS CTO_CERTIFICA(_id INTEGER PRIMARY KEY NOT NULL, cd_ipid TEXT,cd_central TEXT,cd_manzana TEXT,cd_caja TEXT,cd_cto TEXT,cd_fibra TEXT,cd_pelo TEXT,nu_latitud TEXT,nu_longitud TEXT,tx_path_completo TEXT,nu_potencia TEXT,nu_potencia_rec TEXT,id_mensaje TEXT,id_operacion TEXT,fl_certifica TEXT,fl_enviado INTEGER DEFAULT 0,tx_mensaje TEXT) ;";

	/**
	 * Several column constants share one string value: for example, C_ESTADO and COLUMN_TX_ESTADO
	 * are both tx_estado. SQL built with either constant names the same column, so changing one
	 * value splits them, and statements using the other constant no longer match the tables
	 * onCreate makes.
	 */
	public static final String COLUMN_ID_OPERACION = "id_operacion";
	public static final String COLUMN_ID_CASO = "id_caso";
	public static final String COLUMN_CASO = "cd_caso";
	public static final String COLUMN_ID_ELEMENTO = "id_elemento";
	public static final String COLUMN_CD_INCIDENCIA = "cd_incidencia";

	/**
	 * Same value as C_CENTRAL_NOMBRE. CASOS declares its tx_central column through this constant,
	 * while ACTUACION, TARJETA_ABONADO and CENTRALES use the other one.
	 */
	public static final String COLUMN_NOMBRE_CENTRAL = "tx_central";
	/**
	 * nu_latitud is REAL in GT, CAJAS, ARMARIOS, POSTES and ELEMENTO_NUEVO, but TEXT in
	 * INCIDENCIA, FOTOS, CASOS, REPORTES, REPORTE_FOTOS, CTO_CERTIFICA and PREVENTIVO_FORM_FOTOS.
	 * The same number is therefore stored as a number in one table and as text in another, and
	 * nu_longitud follows the same split.
	 */
	public static final String C_LATITUD = "nu_latitud";
	public static final String C_LONGITUD = "nu_longitud";
	public static final String COLUMN_PRESTADOR = "tx_prestador";

	public static final String COLUMN_CD_SUCESO = "cd_suceso";
	public static final String COLUMN_CD_ELEMENTO = "cd_elemento";
	public static final String COLUMN_TX_ELEMENTO = "tx_elemento";
	public static final String COLUMN_CD_CLASIFICACION = "cd_clasificacion";
	public static final String COLUMN_TX_CLASIFICACION = "tx_clasificacion";

	public static final String COLUMN_NOMBRE_ARCHIVO = "tx_nombre_archivo";
	public static final String COLUMN_COMENTARIO = "tx_comentario";
	public static final String C_AZIMUTH = "nu_azimuth";
	public static final String C_PRECISION = "nu_precision";
	public static final String C_INCLINACION = "nu_inclinacion";
	public static final String C_ROTACION = "nu_rotacion";
	public static final String C_ORIENTACION = "cd_orientacion";
	public static final String C_PATH = "tx_path_completo";
	/**
	 * Same string, tx_nombre, as COLUMN_NOMBRE further down. DOCUMENTOS and DOCUMENTOS_REGISTRO
	 * declare it through this constant, and VIRTUAL_CONTACTOS through COLUMN_NOMBRE.
	 */
	public static final String COLUMN_NOMBRE_DOCUMENTO = "tx_nombre";

	public static final String COLUMN_CATEGORIA = "cd_categoria";

	public static final String COLUMN_EMPLEADO = "tx_empleado";

	public static final String COLUMN_AGRUPACION = "tx_agrupacion";
	public static final String COLUMN_FUNCION = "tx_funcion";

	public static final String COLUMN_SEXO = "tx_sexo";
	public static final String COLUMN_TELEFONO = "tx_telefono";
	public static final String COLUMN_DIRECCION = "tx_domicilio";

	public static final String COLUMN_CAJA_CUENTA = "tx_cuenta_caja";
	public static final String C_UNIDAD = "cd_unidad";
	public static final String C_CD_TIPO_TRABAJO = "cd_tipo_trabajo";
	public static final String C_TX_TIPO_TRABAJO = "tx_tipo_trabajo";
	public static final String C_CD_REPORTE = "cd_reporte";
	public static final String C_MENSAJE = "tx_mensaje";
	public static final String C_LOCK_CAMBIAR_ELEMENTO = "fl_cambiar_elemento";
	public static final String C_LABEL = "tx_label";
	public static final String C_LABEL_ELEMENTO = "tx_label_elemento";
	/**
	 * Holds fk_id, the same text as C_ID_PREVENTIVO_FORM and C_FK_ID. PREVENTIVO_FORM declares its
	 * link column to PREVENTIVO through this constant, but its FOREIGN KEY clause names the column
	 * through C_ID_PREVENTIVO_FORM. That clause refers to a real column only because both
	 * constants hold the same string.
	 */
	public static final String C_ID_PREVENTIVO = "fk_id";
	public static final String C_ESTADO = "tx_estado";
	public static final String C_TAREA_CANTIDAD = "nu_tarea";
	/**
	 * In PREVENTIVO_FORM_TAREAS and PREVENTIVO_FORM_FOTOS this fk_id column holds the _id of the
	 * owning PREVENTIVO_FORM row, and the tables declare ON DELETE CASCADE on that reference.
	 */
	public static final String C_ID_PREVENTIVO_FORM = "fk_id";
	public static final String C_ELEMENTO_REFERENCIA = "tx_referencia_elemento";
	public static final String C_ELEMENTO_RED = "tx_elemento_red";
	public static final String C_ACTUACION = "id_actuacion";
	public static final String C_TAREA = "tx_tarea";
	public static final String C_MAXIMA = "nu_maximo";
	public static final String C_EXTRA = "tx_extra";
	public static final String C_LOCK_AGREGAR = "fl_agregar";
	public static final String C_LOCK_AGREGAR_TAREA = "fl_agregar_tarea";
	public static final String C_FL_PRIMERO = "fl_primero";
	public static final String C_POSICION = "nu_posicion";
	public static final String C_CD_ARBOL = "cd_arbol";
	public static final String C_OBSERVACIONES = "tx_observaciones";
	
	public static final String C_CD_SIGEST = "cd_sigest";
	public static final String C_FL_RIESGO = "fl_riesgo";

	// actuacion
	public static final String C_TIPO_ELEMENTO = "tx_tipo_elemento";
	public static final String C_CENTRAL_NOMBRE = "tx_central";
	public static final String C_CENTRAL_COD = "cd_central";
	public static final String C_NUMERACION = "tx_numeracion_red";
	public static final String C_MANZANA = "cd_manzana";
	public static final String C_CABLE = "cd_cable";
	public static final String C_PARP = "cd_par_primario";
	public static final String C_PARS = "cd_par_secundario";
	public static final String C_ARMARIO = "cd_armario";
	public static final String C_DIRARMARIO = "tx_domicilio_armario";
	public static final String C_CAJA = "cd_caja";
	public static final String C_CAJA_DESDE = "nu_caja_desde";
	public static final String C_CAJA_HASTA = "nu_caja_hasta";
	public static final String C_DIRCAJA = "tx_domicilio_caja";
	public static final String C_BLOCK_ADSL = "cd_block_adsl";
	public static final String C_POS_ADSL = "nu_pos_adsl";
	public static final String C_BLOCK_POTS = "cd_block_pots";
	public static final String C_POS_POTS = "nu_pos_pots";
	public static final String C_SUBSEGMENTO = "cd_subsegmento";
	public static final String COLUMN_CDPREGUNTA = "cd_pregunta";
	/**
	 * Holds tx_tipo, shared with COLUMN_TIPO_DOC. ENCUESTAS and ENCUESTAS_ENVIADAS declare it
	 * through this constant, and DOCUMENTOS through the other one.
	 */
	public static final String COLUMN_TIPOQUIZ = "tx_tipo";
	public static final String C_PROVINCIA = "tx_provincia";
	public static final String C_LOCALIDAD = "tx_localidad";
	public static final String C_COORD_BASICA = "cd_equipo_abonado";
	public static final String C_EQUIPOS = "tx_desc_equipos";
	public static final String C_LAT = "nu_lat";
	public static final String C_LNG = "nu_lng";
	public static final String C_LNG_MNA = "nu_lng_manzana";
	public static final String C_LNG_ARMARIO = "nu_lng_armario";
	public static final String C_LNG_CAJA = "nu_lng_caja";
	public static final String C_LAT_MNA = "nu_lat_manzana";
	public static final String C_LAT_ARMARIO = "nu_lat_armario";
	public static final String C_LAT_CAJA = "nu_lat_caja";
	public static final String C_SEGMENTO = "cd_segmento";
	public static final String C_MNA_CAJA = "cd_manzana_caja";
	public static final String C_TIPO_CAJA = "tx_tipo_caja";
	public static final String COLUMN_CTO = "cd_cto";
	/**
	 * Holds cd_elemento, shared with COLUMN_CD_ELEMENTO. It is TEXT in ACTUACION, INCIDENCIA and
	 * REPORTE_FOTOS and INTEGER in ELEMENTO_NUEVO. ARBOLFOTOS declares it INTEGER through the
	 * other constant.
	 */
	public static final String C_ELEMENTO = "cd_elemento";
	public static final String C_COD_ELEMENTO_RED = "cd_elemento_red";
	public static final String C_DIRECCION = "tx_domicilio_elemento";

	public static final String C_NUM_ACTUACION = "cd_actuacion_num";
	/**
	 * Holds ts_actualizacion, also the value of COLUMN_MATERIAL_FECHA. ACTUACION and
	 * TARJETA_ABONADO declare it DATE, which SQLite maps to NUMERIC affinity. STOCK, STOCK_AJUSTE,
	 * PRUEBA_ONT, ASSIA and ELEMENTO_NUEVO declare it TEXT. A value that looks like a number is
	 * therefore kept as a number in the DATE tables and as text in the others.
	 */
	public static final String C_FECHA = "ts_actualizacion";
	public static final String C_NOTAS = "tx_notas";
	public static final String C_FLAG_ENVIO_NOTA = "fl_envio_nota";
	public static final String C_CRONICO = "fl_prioridad";
	public static final String C_ID_PDLA = "cd_pdla";
	public static final String C_ID_PDR = "cd_pdr";

	public static final String C_CD_TIPO_ACT = "cd_tipo_actuacion";
	/**
	 * _id is declared INTEGER PRIMARY KEY in every ordinary table onCreate builds, which makes it
	 * an alias of the rowid. An insert that leaves _id out gets one larger than the largest id
	 * present: for example, 8 after rows 3 and 7. In the fts3 tables it is only an ordinary
	 * column.
	 */
	public static final String C_ID = "_id";
	public static final String C_CD_ACTUACION = "cd_actuacion";
	public static final String C_ID_ACTIVIDAD = "cd_id_actividad";
	public static final String C_ACTUACION_ID = "cd_id_ot";
	public static final String C_TIPO_ACCESO = "cd_tipo_acceso";
	public static final String C_VELOCIDAD = "cd_velocidad";
	public static final String C_REITERADOS = "nu_reiterados";

	public static final String COLUMN_CANT_ACT = "nu_actuaciones";
	public static final String C_FLAG_ASOCIADO = "fl_anis_asociados";
	public static final String C_LOCK = "fl_lock";
	public static final String C_COORD_ADSL = "tx_datos_adsl";
	public static final String C_FLAG_CERRADO = "fl_cerrado";
	public static final String C_FLAG_SEND_GEO = "fl_send_geo";

	public static final String C_RAW_JSON = "tx_raw_json";
	public static final String C_TS_INICIO_CITA = "ts_inicio_cita";
	public static final String C_TS_INICIO = "ts_inicio_actuacion";
	public static final String C_TS_FIN_CITA = "ts_fin_cita";
	public static final String C_TX_CITA_DETALLE = "tx_cita_detalle";
	public static final String C_TIPO_PRODUCTO = "tx_tipo_producto";
	public static final String C_TIPO_RED = "tx_tipo_red";
	public static final String C_TIPO_CLIENTE = "tx_tipo_cliente";
	public static final String C_UNIDAD_NEGOCIO = "cd_unidad_negocios";
	public static final String C_TX_CATEGORIA = "tx_categoria";
	public static final String C_SERVICIO = "tx_servicio_mantenimiento";
	public static final String C_TECNOLOGIA_ACCESO = "tx_servicio_adsl";
	public static final String C_PRODUCTOS = "cd_productos";
	public static final String C_DSLAM_FABRICANTE = "cd_dslam_fabricante";
	public static final String C_DSLAM_MODELO = "cd_dslam_modelo";
	public static final String C_DSLAM_NOMBRE = "tx_dslam_nombre";
	public static final String C_ESTADO_PUERTO = "tx_estado_puerto";
	public static final String C_PORT = "nu_port";
	/**
	 * Holds tx_codigo_actuacion, the same value as COLUMN_CODIGO_ACTUACION. ACTUACION declares it
	 * through this constant, and TARJETA_ABONADO through the other one.
	 */
	public static final String C_TIPO_ACTUACION = "tx_codigo_actuacion";

	// actuacion fin

	public static final String C_SINPLEX = "tx_registro_planta";
	/**
	 * ts_envio is a TEXT column with no default in INCIDENCIA, FOTOS, ESTADORED, CASOS, REPORTES,
	 * REPORTE_FOTOS, ELEMENTO_NUEVO, PREVENTIVO and PREVENTIVO_FORM_FOTOS, so it is NULL on any
	 * row inserted without it.
	 */
	public static final String C_FECHA_ENVIO = "ts_envio";

	public static final String C_MATENIMIENTO = "fl_mant_domiciliario";

	public static final String C_LATITUD_ELEMENTO = "nu_latitud_elemento";
	public static final String C_LONGITUD_ELEMENTO = "nu_longitud_elemento";

	public static final String C_CREADO = "ts_creado";

	// nfc
	public static final String COLUMN_DROP_CALLE = "tx_drop_calle";
	public static final String COLUMN_DROP_NUMERACION = "nu_drop_numeracion";
	public static final String COLUMN_DROP_DISTANCIA = "nu_drop_distancia";
	public static final String COLUMN_DISTANCIA = "nu_distancia";
	public static final String COLUMN_DROP = "nu_drop";

	public static final String COLUMN_VL_COORDENADA = "vl_coordenada";
	public static final String COLUMN_EQ_AB_SW = "cd_equipo_abonado_switch";
	public static final String COLUMN_TITULAR = "tx_titular";
	public static final String COLUMN_TERRITORIO = "cd_territorio";

	public static final String COLUMN_URBANO = "cd_urbano";
	public static final String COLUMN_INTERURBANO = "cd_interurbano";
	public static final String COLUMN_LINEA = "cd_linea";

	/***************************** nro de eventos ****************************/
	public static final String COLUMN_CANTIDAD_NO_LEIDOS = "nu_no_leidos";
	/*************************************************************************/

	/***************************** mensaje ****************************/
	public static final String C_FK_ID = "fk_id";
	public static final String COLUMN_TS_LEIDO = "ts_leido";
	public static final String COLUMN_FLAG_LEIDO = "fl_leido";
	public static final String COLUMN_FLAG_BORRAR = "fl_borrar";
	public static final String COLUMN_FLAG_LOCAL = "fl_local";
	public static final String COLUMN_TX_TWIT = "tx_twit";
	public static final String COLUMN_ANTIGUEDAD = "tx_antiguedad";
	public static final String COLUMN_EXPIRACION = "ts_expiracion";
	public static final String COLUMN_CREACION = "ts_creacion";

	/*************************************************************************/

	/***************************** Documentos ****************************/
	public static final String COLUMN_TAMANO = "nu_tamano";
	public static final String COLUMN_TIPO_DOC = "tx_tipo";
	public static final String COLUMN_CARPETA = "tx_carpeta";
	public static final String COLUMN_DESCRIPCION = "tx_descripcion";
	public static final String COLUMN_DOCS = "js_documentos";
	/*************************************************************************/

	public static final String COLUMN_TIMESTAMP = "tx_timestamp";
	public static final String COLUMN_CD_ANI = "cd_ani";
	public static final String COLUMN_ANI = "tx_ani";

	public static final String COLUMN_TIPO_NAVEGACION = "tx_tipo_navegacion";
	public static final String COLUMN_DESCONEXIONES = "nu_desconexiones";
	public static final String COLUMN_ULTIMA_CONEXION = "tx_ultima_conexion";
	public static final String COLUMN_CONECTADO = "tx_conectado";
	public static final String COLUMN_TX_SUCESO = "tx_suceso";
	public static final String COLUMN_ID_MENSAJE = "id_mensaje";
	/*************************************************************************/

	public static final String COLUMN_USUARIO = "tx_usuario";
	public static final String COLUMN_CONTRASENA = "tx_contrasena";
	public static final String COLUMN_MODIFICADO = "ts_modificado";
	public static final String COLUMN_MODULO = "tx_modulo";
	public static final String COLUMN_DECIMALES1 = "nu_decimales1";
	public static final String COLUMN_DENOMINACION = "tx_denominacion";
	public static final String COLUMN_TIPO1 = "cd_tipo1";
	public static final String COLUMN_TIPO2 = "cd_tipo2";
	public static final String COLUMN_TIPO3 = "cd_tipo3";
	public static final String COLUMN_TIPO4 = "cd_tipo4";
	public static final String COLUMN_FACTOR = "nu_factor";
	public static final String COLUMN_FACTORM1 = "nu_factor_multiplicador1";
	public static final String COLUMN_FACTORM2 = "nu_factor_multiplicador2";
	public static final String COLUMN_FACTORM3 = "nu_factor_multiplicador3";
	public static final String COLUMN_HABILITADO = "fl_habilitado";
	/**
	 * These camelCase values, along with perfilCorrecto, srDownCorrecto and the other flag names
	 * further down, are the literal column names in PRUEBAADSL. There they are all declared TEXT,
	 * unlike the prefixed names around them.
	 */
	public static final String COLUMN_MASIVA_XDSL_FL = "masivaXDsl";
	public static final String COLUMN_MASIVA_TB_FL = "masivaTb";
	public static final String COLUMN_CRONICO_FL = "esCronico";
	public static final String COLUMN_SESION_TERMINACION = "sesionTerminacion";
	public static final String COLUMN_SESION_ESTADO = "sesionEstado";
	public static final String COLUMN_SINCRONISMO_UP_FL = "velocidadSincronizadaUpCorrecta";
	public static final String COLUMN_SINCRONISMO_DOWN_FL = "velocidadSincronizadaDownCorrecta";
	public static final String COLUMN_ESTADO_VEL_DW = "fl_vel_dw";
	public static final String COLUMN_ESTADO_VEL_UP = "fl_vel_up";
	public static final String COLUMN_ESTADO_PERFIL = "fl_perfil";
	public static final String COLUMN_PERFIL_FL = "perfilCorrecto";
	public static final String COLUMN_PERFIL = "tx_perfil";
	public static final String COLUMN_SINCRONIZADO = "tx_sincronizado";
	public static final String COLUMN_SINCRONISMO_UP = "nu_sincronismo_up";
	public static final String COLUMN_SINCRONISMO_DOWN = "nu_sincronismo_down";
	public static final String COLUMN_VELOCIDAD_CONTRATADA = "nu_velocidad_contratada";
	public static final String COLUMN_PRUEBA_ADSL_CONEC = "tx_prueba_adsl_conec";
	public static final String COLUMN_PRUEBA_ADSL_ANT = "tx_prueba_adsl_ant";
	public static final String COLUMN_PRUEBA_PDLA_ANT = "tx_prueba_pdla_ant";
	public static final String COLUMN_PRUEBA_ADSL = "tx_prueba_adsl";
	public static final String COLUMN_PRUEBA_PDLA = "tx_prueba_pdla";
	public static final String COLUMN_AISLACION_AB = "nu_aislacion_ab";
	public static final String COLUMN_CORRIENTE_AB = "nu_corriente_ab";
	public static final String COLUMN_CIRCULACION_LINEA_AT = "nu_circulacion_linea_at";
	public static final String COLUMN_LARGO_CABLE = "nu_largo_cable";
	public static final String COLUMN_AISLACION_AT = "nu_aislacion_at";
	public static final String COLUMN_AISLACION_BT = "nu_aislacion_bt";
	public static final String COLUMN_AISLACION_BA = "nu_aislacion_ba";
	public static final String COLUMN_AISLACION_AC = "nu_aislacion_ac";
	public static final String COLUMN_AISLACION_BC = "nu_aislacion_bc";
	public static final String COLUMN_CORRIENTE_BA = "nu_corriente_ba";
	public static final String COLUMN_CIRCULACION_LINEA_BT = "nu_circulacion_linea_bt";
	public static final String COLUMN_VOLTAJE_CC_AT = "nu_voltaje_cc_at";
	public static final String COLUMN_VOLTAJE_CC_BT = "nu_voltaje_cc_bt";
	public static final String COLUMN_VOLTAJE_CC_AB = "nu_voltaje_cc_ab";
	public static final String COLUMN_VOLTAJE_CC_BA = "nu_voltaje_cc_ba";
	public static final String COLUMN_VOLTAJE_CA_AT = "nu_voltaje_ca_at";
	public static final String COLUMN_VOLTAJE_CA_BT = "nu_voltaje_ca_bt";
	public static final String COLUMN_VOLTAJE_REFERENCIA = "nu_voltaje_referencia";
	public static final String COLUMN_PARASITAS_AT = "nu_parasitas_at";
	public static final String COLUMN_PARASITAS_BT = "nu_parasitas_bt";
	public static final String COLUMN_CAPACITANCIA_AT = "nu_capacitancia_at";
	public static final String COLUMN_CAPACITANCIA_BT = "nu_capacitancia_bt";
	public static final String COLUMN_CAPACITANCIA_CABLE = "nu_capacitancia_cable";
	public static final String COLUMN_CAPACITANCIA_MUTUA = "nu_capacitancia_mutua";
	public static final String COLUMN_DESBALANCE = "tx_desbalance";
	public static final String COLUMN_TERMINACION = "tx_terminacion";
	public static final String COLUMN_FECHA_PRUEBA = "tx_fecha_prueba";

	/*************************************************************************/

	/***************************** Common Columns ****************************/
	public static final String COLUMN_FECHAQUIZ = "fc_desde";
	public static final String COLUMN_FECHA_FIN = "fc_fin";
	public static final String COLUMN_RESULTADO = "nu_resultado";
	/**
	 * fl_enviado is INTEGER with no default in ESTADORED, ENVIOQUIZ, PRUEBAPDLA and PRUEBAADSL. It
	 * is INTEGER DEFAULT 0 in ELEMENTOS_CASO and CTO_CERTIFICA, and TEXT in NFC. A row inserted
	 * without it is therefore NULL in the first group and 0 in the second.
	 */
	public static final String COLUMN_FL_ENVIADO = "fl_enviado";

	public static final String COLUMN_IDQUIZ = "id_pregunta";
	public static final String COLUMN_IDRESPUESTA = "id_respuesta";
	public static final String COLUMN_CDQUIZ = "cd_encuesta";
	public static final String COLUMN_PREGUNTA = "tx_pregunta";

	public static final String COLUMN_RESPUESTA = "tx_respuesta";
	public static final String COLUMN_LEYENDA = "tx_leyenda";
	public static final String COLUMN_FL_CORRECTA = "fl_correcta";
	public static final String COLUMN_RANDOM = "nu_random";
	public static final String COLUMN_FL_CONTESTADA = "fl_contestada";

	public static final String COLUMN_CDRESPUESTA = "cd_respuesta";
	public static final String COLUMN_FECHARESPUESTA = "fc_respuesta";
	/***************************** GT ****************************/
	public static final String COLUMN_ID_GT = "nu_id_gt";
	/*************************************************************/
	public static final String COLUMN_SEARCH = "tx_search";
	public static final String COLUMN_AVEPEND = "cd_avepend";

	public static final String C_ACCESS_ID = "tx_alarma";
	public static final String COLUMN_IPIDS = "nu_ipids";
	public static final String COLUMN_JSON = "tx_json";
	public static final String COLUMN_JSON_OPTIMIZA = "tx_json_optimiza";
	public static final String COLUMN_JSON_VERIFICA = "tx_json_verifica";

	public static final String C_VECES_PRIORIDAD = "nu_veces_prioridad";

	public static final String C_OBSERVACIONES_ACT = "tx_observaciones_cota";
	public static final String COLUMN_FLEXIBLE = "fl_flexible";
	public static final String C_IPID = "cd_ipid";
	public static final String COLUMN_CTO_CALLE = "tx_cto_calle";
	public static final String COLUMN_CTO_NUMERACION = "nu_cto_numeracion";
	public static final String COLUMN_CD_TWIT = "cd_twit";

	// indicador

	public static final String COLUMN_YEAR = "nu_year";
	public static final String COLUMN_MONTH = "nu_month";
	public static final String COLUMN_VALOR1 = "nu_valor1";
	public static final String COLUMN_VALOR2 = "nu_valor2";
	public static final String COLUMN_VALOR3 = "nu_valor3";
	public static final String COLUMN_VALOR4 = "nu_valor4";
	public static final String COLUMN_NOMBRE1 = "tx_nombre1";
	public static final String C_SUBSCRIBER = "cd_subscriber";
	public static final String COLUMN_NOMBRE2 = "tx_nombre2";
	public static final String COLUMN_NOMBRE3 = "tx_nombre3";
	public static final String COLUMN_NOMBRE4 = "tx_nombre4";
	public static final String COLUMN_DECIMALES2 = "nu_decimales2";
	public static final String COLUMN_DECIMALES3 = "nu_decimales3";
	public static final String COLUMN_DECIMALES4 = "nu_decimales4";
	public static final String COLUMN_CUMPLE = "fl_cumple";
	public static final String COLUMN_ORDEN = "nu_orden";
	public static final String COLUMN_DESCRIPCION1 = "tx_descripcion1";
	public static final String COLUMN_DESCRIPCION2 = "tx_descripcion2";
	public static final String COLUMN_DESCRIPCION3 = "tx_descripcion3";
	public static final String COLUMN_UNIDAD1 = "cd_unidad_medida1";
	public static final String COLUMN_UNIDAD2 = "cd_unidad_medida2";
	public static final String COLUMN_UNIDAD3 = "cd_unidad_medida3";
	public static final String COLUMN_OBJETIVO = "tx_objetivo";
	public static final String COLUMN_CELULA = "tx_celula";
	public static final String COLUMN_PREMIO = "tx_premio";
	public static final String COLUMN_IMPORTE = "nu_importe";
	public static final String COLUMN_SUPERA_TOPE = "fl_supera_tope";

	public static final String COLUMN_NACIMIENTO = "fc_fecha_nacimiento";

	public static final String COLUMN_CERTIFICADO = "fl_certifica";
	public static final String COLUMN_FECHA_FOTO = "ts_fecha";
	public static final String COLUMN_CD_FOTO = "cd_foto";

	public static final String COLUMN_DESDE = "ts_desde";
	public static final String COLUMN_HASTA = "ts_hasta";

	// armarios
	public static final String COLUMN_TIPO_ARMARIO = "cd_tipo_armario";
	public static final String COLUMN_RELEVAMIENTO = "tx_relevamiento";
	public static final String COLUMN_CANTIDAD_DOCUMENTOS = "nu_cantidad";
	public static final String COLUMN_DESDE_PRI = "nu_desde_primario";
	public static final String COLUMN_HASTA_PRI = "nu_hasta_primario";
	public static final String COLUMN_DESDE_SEC = "nu_desde_secundario";
	public static final String COLUMN_HASTA_SEC = "nu_hasta_secundario";
	/**
	 * Holds ts_fecha, shared with COLUMN_FECHA_FOTO and COLUMN_FECHA_CAJA. POSTES declares its
	 * date column through this constant as well.
	 */
	public static final String COLUMN_FECHA_ARMARIO = "ts_fecha";

	// postes
	public static final String COLUMN_POSTE = "tx_poste";
	/**
	 * COLUMN_TIPO_POSTE and COLUMN_EXTRA_1 are both tx_extra_1. ELEMENTO_NUEVO declares that
	 * column through COLUMN_TIPO_POSTE, next to a literal tx_extra_2.
	 */
	public static final String COLUMN_TIPO_POSTE = "tx_extra_1";
	public static final String COLUMN_EXTRA_1 = "tx_extra_1";

	// cajas
	public static final String COLUMN_FECHA_CAJA = "ts_fecha";

	public static final String COLUMN_CANTIDAD_FOTOS = "nu_fotos";
	public static final String COLUMN_FECHA_CONSULTA = "ts_consulta";
	public static final String COLUMN_INGRESO_COTA = "ts_ingreso_cota";
	public static final String COLUMN_ACTUACIONES_FINALIZADAS = "nu_actuaciones_finalizadas";
	public static final String COLUMN_ACTUALIZACION = "ts_actualizacion_averia";
	/**
	 * Holds tx_estado, the same as C_ESTADO. CASOS declares it through this constant with DEFAULT
	 * 'PENDIENTE'.
	 */
	public static final String COLUMN_TX_ESTADO = "tx_estado";
	public static final String COLUMN_CANTIDAD_ELEMENTOS = "nu_elementos";
	public static final String COLUMN_NOTAS_ACUMULADO = "tx_notas_acumuladas";
	public static final String COLUMN_ICONOS = "cd_iconos";

	public static final String COLUMN_FALTA = "tx_falta";

	public static final String COLUMN_FIN_ACTUACION = "ts_fin_actuacion";
	public static final String COLUMN_CODIGO_ACTUACION = "tx_codigo_actuacion";

	public static final String COLUMN_CODIGO_ERROR = "nu_codigo_error";
	public static final String COLUMN_DIAGNOSTICO = "nu_diagnostico";

	public static final String COLUMN_CODIGO_RESULTADO = "nu_codigo_resultado";

	public static final String COLUMN_FIBRA = "cd_fibra";
	public static final String COLUMN_PELO = "cd_pelo";
	public static final String COLUMN_POTENCIA = "nu_potencia";
	public static final String COLUMN_POTENCIA_REC = "nu_potencia_rec";

	public static final String COLUMN_NUMERO_EDI = "tx_numero_edi";
	public static final String COLUMN_PISO_EDI = "tx_piso_edi";
	public static final String COLUMN_JEFATURA = "tx_jefatura";
	public static final String COLUMN_CELULAR = "tx_celular";
	public static final String COLUMN_IDSAP = "cd_idsap";
	public static final String COLUMN_APELLIDO = "tx_apellido";
	public static final String COLUMN_CALLE_EDI = "tx_calle_edi";
	public static final String COLUMN_LOCALIDAD_EDI = "tx_localidad_edi";
	public static final String COLUMN_PROVINCIA_EDI = "tx_provincia_edi";
	public static final String COLUMN_CORREO = "tx_correo_electronico";
	public static final String COLUMN_DNI = "cd_nro_doc";
	public static final String COLUMN_CALLE = "tx_calle";
	public static final String COLUMN_ALTITUD = "nu_altitud";
	public static final String COLUMN_SENAL_RUIDO_DOWN = "nu_senal_ruido_down";
	public static final String COLUMN_SENAL_RUIDO_DOWN_FL = "srDownCorrecto";
	public static final String COLUMN_SENAL_RUIDO_UP = "nu_senal_ruido_up";
	public static final String COLUMN_SENAL_RUIDO_UP_FL = "srUpCorrecto";
	public static final String COLUMN_OCUPACION_UP = "nu_ocupacion_up";
	public static final String COLUMN_OCUPACION_UP_FL = "ocupacionUpCorrecta";
	public static final String COLUMN_OCUPACION_DOWN = "nu_ocupacion_down";
	public static final String COLUMN_OCUPACION_DOWN_FL = "ocupacionDownCorrecta";
	public static final String COLUMN_RESINCRONISMO_DIA = "nu_resincronismo_por_dia";
	public static final String COLUMN_OPTIMIZADO = "tx_optimizado";
	public static final String COLUMN_VELOCIDAD_MAX_UP = "nu_velocidad_max_up";
	public static final String COLUMN_VELOCIDAD_MAX_DOWN = "nu_velocidad_max_down";
	public static final String COLUMN_ATENUACION_UP = "nu_atenuacion_up";
	public static final String COLUMN_ATENUACION_DOWN = "nu_atenuacion_down";

	public static final String COLUMN_INFO_EQUIPO = "tx_info_equipo";
	public static final String COLUMN_NOMBRE = "tx_nombre";
	/**
	 * Holds tx_path_completo, the same as C_PATH, which is the constant every CREATE statement in
	 * this class uses for that column.
	 */
	public static final String C_PATH_ELEMENTO = "tx_path_completo";
	public static final String COLUMN_IP_CLIENTE = "ip";
	public static final String COLUMN_FLAG_IP_CLIENTE = "esIpCliente";
	public static final String COLUMN_FLAG_MOSTRAR = "fl_mostrar";
	public static final String COLUMN_FOTO_UPDATE = "fl_foto_update";
	public static final String COLUMN_GCM = "fl_gcm";

	// stock
	public static final String COLUMN_MATERIAL_CODIGO = "cd_material";
	public static final String COLUMN_MATERIAL_NOMBRE = "tx_material";
	public static final String COLUMN_MATERIAL_LOTE = "tx_material_lote";
	public static final String COLUMN_MATERIAL_FECHA = "ts_actualizacion";
	/**
	 * Holds nu_cantidad, shared with COLUMN_CANTIDAD_DOCUMENTOS. It is INTEGER in STOCK and
	 * STOCK_AJUSTE.
	 */
	public static final String COLUMN_MATERIAL_CANTIDAD = "nu_cantidad";
	public static final String COLUMN_MATERIAL_CD_MOTIVO = "cd_motivo";
	public static final String COLUMN_MATERIAL_TX_MOTIVO = "tx_motivo";
	public static final String COLUMN_MATERIAL_TIPO_TOA = "tx_tipo_toa";

	/**
	 * A single helper for the whole process, created on the first getInstance call and then
	 * reused. The synchronized getInstance is the only code in this class that reads or sets it,
	 * so two threads cannot each build one.
	 */
	private static SQLiteST instance = null;
	/**
	 * Application context, kept for onUpgrade, which passes it to reiniciarSettings and
	 * LoginActivity.clearApplicationData. It comes from getApplicationContext in getInstance, so
	 * it does not hold on to an Activity.
	 */
	private Context context;

	/**
	 * Log writer created in the constructor. onUpgrade appends one entry per upgrade and commits
	 * it before any table is dropped.
	 */
	private LogToFile logFile;

	/**
	 * Builds the helper under the class lock on first use. Only the first call's Context matters:
	 * later calls return the same object without touching ctx, so a null ctx fails with a
	 * NullPointerException only on the very first call. Creating the helper does not open or
	 * upgrade the file; that happens on the first database access.
	 */
	public static synchronized SQLiteST getInstance(Context ctx) {
		// Use the application context so an Activity context is not leaked.

		if (instance == null) {
			instance = new SQLiteST(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to get a helper. The number passed to the superclass
	 * is the schema version that the helper compares with the one stored in the file to choose
	 * between onCreate, onUpgrade and no action.
	 */
	private SQLiteST(Context context) {
		// A file already at 228 never reaches onUpgrade, and the highest threshold there is
		// oldVersion < 228. A table change meant to reach existing files therefore needs this
		// number raised together with a matching step in onUpgrade. A file with a higher stored
		// number goes to onDowngrade, which this class leaves to SQLiteOpenHelper's default.
		super(context, DATABASE_NAME, null, 228);

		this.context = context;
		// Points the LogToFile writer at the absolute path of the app's internal files directory,
		// under the name DataBase. The context here is already the application context passed in
		// by getInstance.
		logFile = new LogToFile(context.getFilesDir().getAbsolutePath(),
				"DataBase");
	}

	/**
	 * Static, so it runs without a helper. It clears stored keys in three SharedPreferences files
	 * (Inicio, Documentos and actualizar) and records the current app version name in Inicio.
	 * onUpgrade calls it when the stored schema version is 121 to 131, the only range in which the
	 * oldVersion < 132 block runs.
	 */
	public static void reiniciarSettings(Context cnt) {
		SharedPreferences shared = cnt.getSharedPreferences("Inicio",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();

		// Removes the five refresh_*_ts keys and then the five plain *_ts keys. After this, any
		// read of these keys returns the default the caller supplies, as if nothing had ever been
		// stored.
		editor.remove("refresh_actuaciones_ts");

		editor.remove("refresh_mensajes_ts");
		editor.remove("refresh_documentos_ts");
		editor.remove("refresh_encuestas_ts");
		editor.remove("refresh_arbol_fotos_ts");

		editor.remove("documentos_ts");
		editor.remove("actuaciones_ts");
		editor.remove("mensajes_ts");
		editor.remove("encuestas_ts");
		editor.remove("arbol_fotos_ts");

		// Stores the version name from MainActivity.getAppVersionName under tx_version in the same
		// editor, so the single apply below writes it together with the removals.
		editor.putString(
				"tx_version",
				MainActivity.getAppVersionName(cnt));
		// apply returns at once and reports no failure. The in-memory preferences change
		// immediately, so readers in this process see the removals at once, while the disk write
		// happens in the background. The next two files get their own editors because an editor
		// belongs to one SharedPreferences file.
		editor.apply();

		// Removes primeravez from the Documentos file. Removing an absent key is a no-op, so
		// calling this method twice does no harm.
		shared = cnt.getSharedPreferences("Documentos", Context.MODE_PRIVATE);
		editor = shared.edit();
		editor.remove("primeravez");
		editor.apply();

		shared = cnt.getSharedPreferences("actualizar", Context.MODE_PRIVATE);
		editor = shared.edit();
		editor.remove("actualizar");
		editor.apply();
	}

	// CREATE TABLES

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs for a brand-new file and is also called at the end of onUpgrade. Ordinary tables
		// use CREATE TABLE IF NOT EXISTS and virtual tables are guarded by isTableMissing, so
		// after an upgrade only dropped or never-built tables are created. A kept table keeps its
		// old columns even if its statement here has changed. GT stores coordinates and altitude
		// as REAL and the timestamp as INTEGER.
		db.execSQL(

		"CREATE  TABLE IF NOT EXISTS " + TABLE_GT + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + COLUMN_ID_GT + " INTEGER, "
				+ C_LATITUD + " REAL, " + C_LONGITUD + " REAL, " + COLUMN_ALTITUD
				+ " REAL, " + COLUMN_TIMESTAMP + " INTEGER  " + ")");

		// ACTUACION is the widest table. Only fl_envio_nota and fl_send_geo have defaults, both 0;
		// every other column is NULL unless the insert sets it. ts_actualizacion and
		// ts_inicio_actuacion are DATE while the cita times are TEXT. onUpgrade drops this table
		// only for stored versions below 216, so files already at 216 or later keep whatever
		// layout they have.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ACTUACION + "("
				+ C_ID + " INTEGER PRIMARY KEY NOT NULL, " // AID
				+ C_ACTUACION_ID + " TEXT," + C_CRONICO + " BOOLEAN," // 1=true,
																		// 0=false
				+ C_CD_TIPO_ACT + " INTEGER," + C_TIPO_ACTUACION + " TEXT,"
				+ C_ESTADO + " TEXT," + C_ACCESS_ID + " TEXT,"
				+ C_OBSERVACIONES_ACT + " TEXT," + C_FECHA + " DATE,"
				+ C_NOTAS + " TEXT," + C_CD_ACTUACION + " TEXT,"
				+ C_NUM_ACTUACION + " TEXT," + C_ID_ACTIVIDAD + " TEXT,"
				+ C_ELEMENTO + " TEXT," + C_ELEMENTO_REFERENCIA + " TEXT,"
				+ C_VECES_PRIORIDAD + " INTEGER," + C_TS_INICIO + " DATE,"
				+ C_DIRECCION + " TEXT," + C_CABLE + " TEXT," + C_PARP
				+ " TEXT," + C_PARS + " TEXT," + C_ARMARIO + " TEXT,"
				+ C_DIRCAJA + " TEXT," + C_CENTRAL_NOMBRE + " TEXT,"
				+ C_CENTRAL_COD + " TEXT," + C_EQUIPOS + " TEXT,"
				+ C_NUMERACION + " TEXT," + C_COORD_ADSL + " TEXT,"
				+ C_COORD_BASICA + " TEXT," + C_MATENIMIENTO + " INTEGER,"
				+ C_PROVINCIA + " TEXT," + C_LOCALIDAD + " TEXT," + C_DIRARMARIO
				+ " TEXT," + C_LAT_MNA + " REAL," + C_LNG_MNA + " REAL,"
				+ C_LAT + " REAL," + C_LNG + " REAL," + C_LAT_CAJA + " REAL,"
				+ C_LNG_CAJA + " REAL," + C_LAT_ARMARIO + " REAL,"
				+ C_LNG_ARMARIO + " REAL," + C_MNA_CAJA + " TEXT,"
				+ C_TIPO_CAJA + " TEXT," + C_FLAG_ASOCIADO + " INTEGER,"
				+ C_FLAG_CERRADO + " INTEGER," + C_FLAG_ENVIO_NOTA
				+ " INTEGER DEFAULT 0," + C_TX_CITA_DETALLE + " TEXT,"
				+ C_TS_INICIO_CITA + " TEXT," + C_TS_FIN_CITA + " TEXT,"
				+ C_TIPO_PRODUCTO + " TEXT," + C_TIPO_CLIENTE + " TEXT,"
				+ C_UNIDAD_NEGOCIO + " TEXT," + C_SEGMENTO + " TEXT,"
				+ C_SUBSEGMENTO + " TEXT," + C_TX_CATEGORIA + " TEXT,"
				+ C_MANZANA + " TEXT," + C_CAJA + " TEXT," + C_CAJA_DESDE + " TEXT,"
				+ C_CAJA_HASTA + " TEXT," + C_SERVICIO + " TEXT," + C_TECNOLOGIA_ACCESO
				+ " TEXT," + C_PRODUCTOS + " TEXT," + C_BLOCK_ADSL + " TEXT,"
				+ C_BLOCK_POTS + " TEXT," + C_DSLAM_FABRICANTE + " TEXT,"
				+ C_DSLAM_MODELO + " TEXT," + C_DSLAM_NOMBRE + " TEXT,"
				+ C_ESTADO_PUERTO + " TEXT," + C_PORT + " TEXT," + C_POS_ADSL
				+ " TEXT," + C_POS_POTS + " TEXT," + C_TIPO_ACCESO + " TEXT,"
				+ C_VELOCIDAD + " TEXT," + C_REITERADOS + " INTEGER,"
				+ C_RAW_JSON + " TEXT," + C_FLAG_SEND_GEO
				+ " INTEGER  DEFAULT 0) ;");


		// DATOS has a cd_twit INTEGER column, as TWITS does, but declares no foreign key, so rows
		// in one table are not tied to rows in the other. onUpgrade never drops DATOS, so files
		// upgraded from versions above 120 keep it as first created.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATOS + "("
				+ C_ID + " INTEGER PRIMARY KEY NOT NULL, " // AID
				+ COLUMN_CD_TWIT + " INTEGER," + COLUMN_ANI + " TEXT," + C_CABLE + " TEXT," + C_PARP
				+ " TEXT," + C_PARS + " TEXT," + C_DIRECCION + " TEXT,"
				+ C_CENTRAL_COD + " TEXT);");



		// New TWITS rows start with fl_borrar and fl_leido at 0. ts_expiracion and ts_creacion are
		// TEXT, so ordering or comparing on them is done on the stored text. onUpgrade drops this
		// table for stored versions below 145.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TWIT + "("
				+ C_ID + " INTEGER PRIMARY KEY NOT NULL, " // MID
				+ COLUMN_CD_TWIT + " INTEGER," + COLUMN_TX_TWIT + " TEXT,"
				+ COLUMN_ANTIGUEDAD + " TEXT," + COLUMN_EMPLEADO + " TEXT,"
				+ COLUMN_FUNCION + " TEXT," + COLUMN_AGRUPACION + " TEXT, "
				+ COLUMN_FLAG_BORRAR + " INTEGER  DEFAULT 0," + COLUMN_FLAG_LEIDO
				+ " INTEGER  DEFAULT 0, " + COLUMN_EXPIRACION + " TEXT, "
				+ COLUMN_CREACION + " TEXT) ;");



		// fl_local defaults to 0. ts_modificado, ts_hasta and ts_leido are TEXT and nu_tamano is
		// INTEGER. onUpgrade drops this table in the first block, for stored versions below 123.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_DOCUMENTOS + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " // DID
				+ COLUMN_NOMBRE_DOCUMENTO + " TEXT," + COLUMN_MODIFICADO
				+ " TEXT," + COLUMN_HASTA + " TEXT," + COLUMN_TAMANO
				+ " INTEGER," + COLUMN_TIPO_DOC + " TEXT," + COLUMN_CARPETA + " TEXT,"
				+ C_TX_CATEGORIA + " TEXT," + COLUMN_DESCRIPCION + " TEXT,"
				+ COLUMN_TS_LEIDO + " TEXT," + COLUMN_FLAG_LOCAL + " INTEGER  DEFAULT 0);");

		// INCENTIVO has three groups of description, unit, decimals, value and multiplier columns.
		// The third group's value is held in nu_resultado rather than a nu_valor3 column, and
		// fl_habilitado is TEXT here. onUpgrade never drops this table.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_INCENTIVO + "("
				+ C_ID + " INTEGER PRIMARY KEY NOT NULL, " // IID
				+ COLUMN_OBJETIVO + " TEXT," + COLUMN_CELULA + " TEXT,"
				+ COLUMN_DESCRIPCION1 + " TEXT," + COLUMN_UNIDAD1 + " TEXT,"
				+ COLUMN_DECIMALES1 + " INTEGER," + COLUMN_VALOR1 + " REAL,"
				+ COLUMN_FACTORM1 + " INTEGER," + COLUMN_DESCRIPCION2 + " TEXT,"
				+ COLUMN_UNIDAD2 + " TEXT," + COLUMN_DECIMALES2 + " INTEGER,"
				+ COLUMN_VALOR2 + " REAL," + COLUMN_FACTORM2 + " INTEGER,"
				+ COLUMN_DESCRIPCION3 + " TEXT," + COLUMN_UNIDAD3 + " TEXT,"
				+ COLUMN_DECIMALES3 + " INTEGER," + COLUMN_RESULTADO + " REAL,"
				+ COLUMN_FACTORM3 + " INTEGER," + COLUMN_PREMIO + " TEXT,"
				+ COLUMN_IMPORTE + " REAL," + COLUMN_FACTOR + " INTEGER,"
				+ COLUMN_SUPERA_TOPE + " INTEGER," + COLUMN_HABILITADO
				+ " TEXT);");


		// ENCUESTAS stores cd_encuesta and tx_pregunta with fc_desde and fc_fin as TEXT. Its
		// fl_leido has no default here, so it starts NULL, unlike the same column in TWITS.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_QUIZ + "("
				+ C_ID + " INTEGER PRIMARY KEY NOT NULL, " // QID
				+ COLUMN_CDQUIZ + " INTEGER, " + COLUMN_PREGUNTA + " TEXT,"
				+ COLUMN_FLAG_LEIDO + " INTEGER," + COLUMN_FECHAQUIZ + " TEXT,"
				+ COLUMN_FECHA_FIN + " TEXT," + COLUMN_CATEGORIA + " INTEGER,"
				+ COLUMN_TIPOQUIZ + " TEXT);");

		// ENCUESTAS_ENVIADAS is named by a literal, not a constant, and repeats the ENCUESTAS
		// column list exactly. onUpgrade drops neither table, so both keep the layout they were
		// first created with, and any column change has to be written into both statements.
		db.execSQL("CREATE TABLE IF NOT EXISTS ENCUESTAS_ENVIADAS("
				+ C_ID + " INTEGER PRIMARY KEY NOT NULL, " // QID
				+ COLUMN_CDQUIZ + " INTEGER, " + COLUMN_PREGUNTA + " TEXT,"
				+ COLUMN_FLAG_LEIDO + " INTEGER," + COLUMN_FECHAQUIZ + " TEXT,"
				+ COLUMN_FECHA_FIN + " TEXT," + COLUMN_CATEGORIA + " INTEGER,"
				+ COLUMN_TIPOQUIZ + " TEXT);");

		// id_pregunta and id_respuesta are plain INTEGER columns with no foreign key to ENCUESTAS,
		// so deleting a question leaves its answer rows in place. nu_random and fl_contestada have
		// no defaults.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_RESPUESTAS + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " // RID
				+ COLUMN_RESPUESTA + " TEXT," + COLUMN_LEYENDA + " TEXT,"
				+ COLUMN_FL_CORRECTA + " INTEGER," + COLUMN_IDQUIZ + " INTEGER,"
				+ COLUMN_IDRESPUESTA + " INTEGER," + COLUMN_RANDOM + " INTEGER, "
				+ COLUMN_FL_CONTESTADA + " INTEGER);");

		// cd_pregunta is TEXT here, so an integer inserted into it is stored as text: for example,
		// 12 becomes '12'. cd_respuesta and fl_enviado are INTEGER with no default.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_ENVIO_QUIZ + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " // EID
				+ COLUMN_CDPREGUNTA + " TEXT," + COLUMN_CDRESPUESTA + " INTEGER,"
				+ COLUMN_FECHARESPUESTA + " TEXT, " + COLUMN_FL_ENVIADO
				+ " INTEGER);");

		// tx_nombre_archivo and tx_path_completo are NOT NULL, so an insert without either one
		// fails with a constraint error. nu_azimuth through cd_orientacion are TEXT, while the
		// central, manzana, caja, armario and cd_arbol codes are INTEGER. onUpgrade drops this
		// table for stored versions 121 to 131.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_INCIDENCIA + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + COLUMN_NOMBRE_ARCHIVO + " TEXT NOT NULL , "
				+ C_LATITUD + " TEXT, " + C_LONGITUD + " TEXT, " + C_AZIMUTH
				+ " TEXT, " + C_PRECISION + " TEXT, " + C_INCLINACION + " TEXT, "
				+ C_ROTACION + " TEXT, " + C_ORIENTACION + " TEXT, "
				+ COLUMN_COMENTARIO + " TEXT, " + C_ACTUACION_ID + " TEXT, "
				+ C_ESTADO + " TEXT, " + COLUMN_CD_INCIDENCIA + " INTEGER, "
				+ C_FECHA_ENVIO + " TEXT," + C_PATH + " TEXT NOT NULL,"
				+ C_ELEMENTO + " TEXT, " + C_CD_ARBOL + " INTEGER , " + C_CENTRAL_COD
				+ " INTEGER , " + C_MANZANA + " INTEGER , " + C_CAJA + " INTEGER , "
				+ C_ARMARIO + " INTEGER , " + C_IPID + " TEXT )");

		// Each photo's fk_id points at an ELEMENTOS_CASO row with ON DELETE CASCADE. SQLite
		// accepts the reference although ELEMENTOS_CASO is created further down, because foreign
		// keys are checked when used, not when declared. The cascade runs only while foreign key
		// enforcement is on for the connection. As in INCIDENCIA, the file name and full path are
		// NOT NULL.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_FOTOS + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + COLUMN_NOMBRE_ARCHIVO + " TEXT NOT NULL , "
				+ C_LATITUD + " TEXT, " + C_LONGITUD + " TEXT, " + C_AZIMUTH
				+ " TEXT, " + C_PRECISION + " TEXT, " + C_INCLINACION + " TEXT, "
				+ C_ROTACION + " TEXT, " + C_ORIENTACION + " TEXT, " + C_ESTADO
				+ " TEXT, " + COLUMN_FECHA_FOTO + " TEXT," + C_FECHA_ENVIO
				+ " TEXT," + C_PATH + " TEXT NOT NULL,"
				+ C_FK_ID + " INTEGER , "
				+ COLUMN_ID_CASO + " TEXT , " + COLUMN_ID_ELEMENTO + " TEXT, "
				+ "FOREIGN KEY(" + C_FK_ID + ") REFERENCES " + TABLE_ELEMENTOS_CASO
				+ "(" + C_ID + ") ON DELETE CASCADE )");

		// ARBOLFOTOS pairs the INTEGER codes cd_arbol, cd_clasificacion, cd_elemento and cd_suceso
		// with their TEXT counterparts. It has no defaults and no key besides _id, and onUpgrade
		// never drops it.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_ARBOL_FOTOS + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + C_CD_ARBOL + " INTEGER , "
				+ COLUMN_CD_CLASIFICACION + " INTEGER, " + COLUMN_CD_ELEMENTO
				+ " INTEGER, " + COLUMN_CD_SUCESO + " INTEGER, "
				+ COLUMN_TX_CLASIFICACION + " TEXT, " + COLUMN_TX_ELEMENTO
				+ " TEXT, " + COLUMN_TX_SUCESO + " TEXT  )");

		// ESTADORED holds tx_elemento and tx_estado per cd_id_ot, along with a file name,
		// fl_enviado with no default, and ts_envio. onUpgrade never drops it.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_ESTADO_RED + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + C_ACTUACION_ID + " TEXT,"
				+ COLUMN_TX_ELEMENTO + " TEXT , " + C_ESTADO + " TEXT, " + COLUMN_NOMBRE_ARCHIVO
				+ " TEXT, " + COLUMN_FL_ENVIADO + " INTEGER, " + C_FECHA_ENVIO
				+ " TEXT  )");

		// cd_subscriber and tx_tipo_red default to an empty string and fl_send_geo to 0; every
		// other column starts NULL. ts_actualizacion is DATE while the other time columns, such as
		// ts_desde and ts_fin_actuacion, are TEXT. onUpgrade drops this table below 123 and again
		// below 228, so it is rebuilt on every upgrade from 121 to 227.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_TARJETA_ABONADO + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " // AID
				+ COLUMN_CD_ANI + " TEXT,"
				+ COLUMN_TITULAR + " TEXT," + COLUMN_DIRECCION + " TEXT,"
				+ C_TIPO_PRODUCTO + " TEXT," + C_TIPO_CLIENTE + " TEXT,"
				+ C_UNIDAD_NEGOCIO + " TEXT," + C_SEGMENTO + " TEXT,"
				+ C_SUBSEGMENTO + " TEXT," + C_TX_CATEGORIA + " TEXT,"
				+ C_CENTRAL_NOMBRE + " TEXT," + COLUMN_JEFATURA + " TEXT,"
				+ COLUMN_CELULA + " TEXT," + COLUMN_TERRITORIO + " TEXT," + C_MANZANA
				+ " TEXT," + C_CAJA + " TEXT," + C_CABLE + " TEXT," + C_PARP
				+ " TEXT," + C_ARMARIO + " TEXT," + C_PARS + " TEXT,"
				+ C_DIRARMARIO + " TEXT," + C_DIRCAJA + " TEXT,"
				+ C_COORD_BASICA + " TEXT," + COLUMN_VL_COORDENADA + " TEXT,"
				+ COLUMN_EQ_AB_SW + " TEXT," + C_SERVICIO + " TEXT,"
				+ C_TECNOLOGIA_ACCESO + " TEXT," + C_VELOCIDAD + " TEXT,"
				+ COLUMN_INTERURBANO + " TEXT," + COLUMN_URBANO + " TEXT,"
				+ COLUMN_LINEA + " TEXT," + C_FECHA + " DATE,"
				+ C_NOTAS + " TEXT," + C_FLAG_ENVIO_NOTA + " INTEGER,"
				+ C_LAT_MNA + " REAL," + C_LNG_MNA + " REAL," + C_LAT
				+ " REAL," + C_LNG + " REAL," + COLUMN_PRUEBA_ADSL
				+ " TEXT," + COLUMN_PRUEBA_PDLA + " TEXT,"
				+ C_LAT_CAJA + " REAL," + C_LNG_CAJA + " REAL," + C_LAT_ARMARIO
				+ " REAL," + C_LNG_ARMARIO + " REAL," + C_BLOCK_ADSL
				+ " TEXT," + C_BLOCK_POTS + " TEXT," + C_DSLAM_FABRICANTE
				+ " TEXT," + C_DSLAM_MODELO + " TEXT," + C_DSLAM_NOMBRE
				+ " TEXT," + C_ESTADO_PUERTO + " TEXT," + C_PORT + " TEXT,"
				+ C_POS_ADSL + " TEXT," + C_POS_POTS + " TEXT,"
				+ C_TIPO_ACCESO + " TEXT," + COLUMN_PRUEBA_ADSL_ANT
				+ " TEXT," + COLUMN_PRUEBA_ADSL_CONEC + " TEXT,"
				+ COLUMN_PRUEBA_PDLA_ANT + " TEXT,"
				+ C_CAJA_DESDE + " TEXT," + C_CAJA_HASTA + " TEXT,"
				+ COLUMN_INGRESO_COTA + " TEXT," + COLUMN_ACTUALIZACION
				+ " TEXT," + COLUMN_DESDE + " TEXT," + COLUMN_FALTA
				+ " TEXT," + COLUMN_AVEPEND + " TEXT,"
				+ C_ACTUACION_ID + " TEXT," + C_ESTADO
				+ " TEXT," + COLUMN_FIN_ACTUACION + " TEXT,"
				+ COLUMN_FECHA_CONSULTA + " TEXT," + COLUMN_CODIGO_ACTUACION
				+ " TEXT," + C_SUBSCRIBER + " TEXT DEFAULT ''," + C_TIPO_RED
				+ " TEXT DEFAULT ''," + COLUMN_ACTUACIONES_FINALIZADAS + " INTEGER,"
				+ C_FLAG_SEND_GEO + " INTEGER  DEFAULT 0) ;");


		/**
		 * TABLAS NUEVAS
		 */

		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_PRUEBA_PDLA + " (" + C_ID + " INTEGER PRIMARY KEY  NOT NULL , "
				+ COLUMN_ANI + " TEXT, "
				+ C_ESTADO + " TEXT, "
				+ COLUMN_CODIGO_RESULTADO + " TEXT, "
				+ COLUMN_CODIGO_ERROR + " TEXT, "
				+ COLUMN_DIAGNOSTICO + " TEXT, "
				+ COLUMN_LARGO_CABLE + " TEXT, "
				+ COLUMN_AISLACION_AT + " TEXT, "
				+ COLUMN_AISLACION_BT + " TEXT, "
				+ COLUMN_AISLACION_AB + " TEXT, "
				+ COLUMN_AISLACION_BA + " TEXT, "
				+ COLUMN_AISLACION_AC + " TEXT, "
				+ COLUMN_AISLACION_BC + " TEXT, "
				+ COLUMN_CORRIENTE_AB + " TEXT, "
				+ COLUMN_CORRIENTE_BA + " TEXT, "
				+ COLUMN_CIRCULACION_LINEA_AT + " TEXT, "
				+ COLUMN_CIRCULACION_LINEA_BT + " TEXT, "
				+ COLUMN_VOLTAJE_CC_AT + " TEXT, "
				+ COLUMN_VOLTAJE_CC_BT + " TEXT, "
				+ COLUMN_VOLTAJE_CC_AB + " TEXT, "
				+ COLUMN_VOLTAJE_CC_BA + " TEXT, "
				+ COLUMN_VOLTAJE_CA_AT + " TEXT, "
				+ COLUMN_VOLTAJE_CA_BT + " TEXT, "
				+ COLUMN_VOLTAJE_REFERENCIA + " TEXT, "
				+ COLUMN_PARASITAS_AT + " TEXT, "
				+ COLUMN_PARASITAS_BT + " TEXT, "
				+ COLUMN_CAPACITANCIA_AT + " TEXT, "
				+ COLUMN_CAPACITANCIA_BT + " TEXT, "
				+ COLUMN_CAPACITANCIA_CABLE + " TEXT, "
				+ COLUMN_CAPACITANCIA_MUTUA + " TEXT, "
				+ COLUMN_DESBALANCE + " TEXT, "
				+ COLUMN_TERMINACION + " TEXT, "
				+ COLUMN_JSON + " TEXT, "
				+ COLUMN_FL_ENVIADO +" INTEGER, "
				+ COLUMN_FECHA_PRUEBA +" TEXT  )");

		// The numeric readings are INTEGER, while their paired camelCase flag columns are TEXT, so
		// those flags hold whatever text the writer stores. esIpCliente is INTEGER and ip is TEXT.
		// onUpgrade drops this table below 123 and again below 227.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_PRUEBA_ADSL + " (" + C_ID + " INTEGER PRIMARY KEY  NOT NULL , "
				+ COLUMN_ANI + " TEXT, "
				+ COLUMN_DISTANCIA + " INTEGER, "
				+ COLUMN_VELOCIDAD_CONTRATADA + " INTEGER, " //Velocidad Contratada
				+ COLUMN_SINCRONIZADO + " TEXT, " //Estado del servicio
				+ COLUMN_PERFIL + " TEXT, " //Perfil de servicio
				+ COLUMN_PERFIL_FL + " TEXT, " //perfilCorrecto
				+ COLUMN_SINCRONISMO_DOWN + " INTEGER, " //Velocidad Sincronizada DownStream
				+ COLUMN_SINCRONISMO_DOWN_FL + " TEXT, " //velocidadSincronizadaDownCorrecta
				+ COLUMN_SINCRONISMO_UP + " INTEGER, "   //Velocidad Sincronizada UpStream
				+ COLUMN_SINCRONISMO_UP_FL + " TEXT, "   //velocidadSincronizadaUpCorrecta
				+ COLUMN_VELOCIDAD_MAX_DOWN + " INTEGER, " //Maxima Velocidad Permitida DownStream
				+ COLUMN_VELOCIDAD_MAX_UP + " INTEGER, "   //Maxima Velocidad Permitida UpStream
				+ COLUMN_ATENUACION_DOWN + " INTEGER, " //Atenuacion Velocidad DownStream
				+ COLUMN_ATENUACION_UP + " INTEGER, "   //Atenuacion Velocidad UpStream
				+ COLUMN_SENAL_RUIDO_DOWN + " INTEGER, " //Señal/ Ruido DownStream
				+ COLUMN_SENAL_RUIDO_DOWN_FL + " TEXT, " //srDownCorrecto
				+ COLUMN_SENAL_RUIDO_UP + " INTEGER, "   //Señal/ Ruido UpStream
				+ COLUMN_SENAL_RUIDO_UP_FL + " TEXT, "   //srUpCorrecto
				+ COLUMN_OCUPACION_DOWN + " INTEGER, "   //Ocupación DownStream
				+ COLUMN_OCUPACION_DOWN_FL + " TEXT, "   //ocupacionDownCorrecta
				+ COLUMN_OCUPACION_UP + " INTEGER, "     //Ocupación UpStream
				+ COLUMN_OCUPACION_UP_FL + " TEXT, "     //ocupacionUpCorrecta
				+ COLUMN_RESINCRONISMO_DIA + " INTEGER, "   //Resincronismos por día
				+ COLUMN_OPTIMIZADO + " TEXT, "             //Optimiza por Aumento S/R
				+ COLUMN_CONECTADO + " TEXT, "             //Conectado
				+ COLUMN_USUARIO + " TEXT, "               //Usuario
				+ COLUMN_CONTRASENA + " TEXT, "            //Password
				+ COLUMN_ULTIMA_CONEXION + " TEXT, "       //Última Conexión
				+ COLUMN_TIPO_NAVEGACION + " TEXT, "       //Tipo de Navegación
				+ COLUMN_ESTADO_PERFIL + " TEXT, " //Estado perfil
				+ COLUMN_ESTADO_VEL_DW + " TEXT, " //Estado Veloc Down
				+ COLUMN_ESTADO_VEL_UP + " TEXT, " //Estado Veloc Up
				+ C_ESTADO +" TEXT, "       //Estado
				+ COLUMN_DESCONEXIONES +" INTEGER, "   //Desconexiones
				+ COLUMN_SESION_ESTADO +" TEXT, " //Estado Sesion
				+ COLUMN_SESION_TERMINACION +" TEXT, "  //Terminacion Sesion
				+ COLUMN_CRONICO_FL + " TEXT, "    //Esta Crónico
				+ COLUMN_MASIVA_TB_FL + " TEXT, "   //Es masiva telabierta
				+ COLUMN_MASIVA_XDSL_FL + " TEXT, " //Es masiva Xdsl
				+ COLUMN_JSON + " TEXT, "          //Raw JSON de respuesta
				+ COLUMN_FL_ENVIADO +" INTEGER, "
				+ COLUMN_FLAG_IP_CLIENTE + " INTEGER, "
				+ COLUMN_IP_CLIENTE + " TEXT, "
				+ COLUMN_INFO_EQUIPO +" TEXT, "   //Informacion sobre equipo
				+ COLUMN_FECHA_PRUEBA +" TEXT  )"); //Fecha de última actualización

		// The central, manzana, caja and cd_elemento_red codes and fl_flexible are INTEGER here,
		// and cd_ipid is TEXT. nu_caja_desde and nu_caja_hasta are INTEGER here but TEXT in
		// ACTUACION and TARJETA_ABONADO. onUpgrade drops this table below 123.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_CAJAS + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " // AID
				+ C_CENTRAL_COD + " INTEGER, " + C_MANZANA + " INTEGER, "
				+ C_CAJA + " INTEGER, " + C_COD_ELEMENTO_RED + " INTEGER, "
				+ COLUMN_FLEXIBLE + " INTEGER, " + C_DIRCAJA + " TEXT, "
				+ C_TIPO_CAJA + " TEXT, " + C_CAJA_DESDE + " INTEGER, "
				+ C_CAJA_HASTA + " INTEGER, " + C_IPID + " TEXT, "
				+ C_LATITUD + " REAL, " + C_LONGITUD + " REAL, "
				+ COLUMN_FECHA_CAJA + " TEXT  )");

		// INDICADORES has four slots, each holding a REAL value with a name, a type code and a
		// decimals count, plus fl_cumple and nu_orden. nu_year and nu_month are INTEGER. onUpgrade
		// never drops it.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_INDICADORES + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + COLUMN_YEAR + " INTEGER, "
				+ COLUMN_MONTH + " INTEGER, " + COLUMN_MODULO + " TEXT, "
				+ COLUMN_VALOR1 + " REAL, " + COLUMN_NOMBRE1 + " TEXT, "
				+ COLUMN_TIPO1 + " TEXT, " + COLUMN_DECIMALES1 + " INTEGER, "
				+ COLUMN_VALOR2 + " REAL, " + COLUMN_NOMBRE2 + " TEXT, "
				+ COLUMN_TIPO2 + " TEXT, " + COLUMN_DECIMALES2 + " INTEGER, "
				+ COLUMN_VALOR3 + " REAL, " + COLUMN_NOMBRE3 + " TEXT, "
				+ COLUMN_TIPO3 + " TEXT, " + COLUMN_DECIMALES3 + " INTEGER, "
				+ COLUMN_VALOR4 + " REAL, " + COLUMN_NOMBRE4 + " TEXT, "
				+ COLUMN_TIPO4 + " TEXT, " + COLUMN_DECIMALES4 + " INTEGER, "
				+ COLUMN_CUMPLE + " INTEGER, " + COLUMN_ORDEN + " INTEGER  )");

		// cd_armario is TEXT here, while cd_cable and the nu_desde/nu_hasta primary and secondary
		// ranges are INTEGER and the coordinates are REAL. onUpgrade drops this table below 123.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_ARMARIOS + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + C_CENTRAL_COD + " INTEGER, "
				+ C_ARMARIO + " TEXT, " + C_DIRARMARIO + " TEXT, "
				+ COLUMN_TIPO_ARMARIO + " TEXT, " + COLUMN_RELEVAMIENTO + " TEXT, "
				+ C_CABLE + " INTEGER, " + COLUMN_DESDE_PRI + " INTEGER, "
				+ COLUMN_HASTA_PRI + " INTEGER, " + COLUMN_DESDE_SEC + " INTEGER, "
				+ COLUMN_HASTA_SEC + " INTEGER, " + C_LATITUD + " REAL, "
				+ C_LONGITUD + " REAL, " + C_IPID + " TEXT, "
				+ COLUMN_FECHA_ARMARIO + " TEXT  )");

		// POSTES has only the central code, REAL coordinates, cd_ipid and a ts_fecha date;
		// tx_poste and tx_extra_1 from the postes constants are not among its columns. onUpgrade
		// drops it below 123.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_POSTES + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + C_CENTRAL_COD + " INTEGER, "
				+ C_LATITUD + " REAL, " + C_LONGITUD + " REAL, " + C_IPID + " TEXT, "
				+ COLUMN_FECHA_ARMARIO + " TEXT  )");

		// A new case gets tx_estado 'PENDIENTE' unless the insert supplies a value, and its
		// coordinates are TEXT. With foreign key enforcement on, deleting a case cascades to its
		// ELEMENTOS_CASO rows and from those to their FOTOS rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_CASOS + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " // AID
				+ COLUMN_ID_CASO + " TEXT," + COLUMN_NOMBRE_CENTRAL + " TEXT,"
				+ C_LOCALIDAD + " TEXT," + C_PROVINCIA + " TEXT,"
				+ C_LATITUD + " TEXT, " + C_LONGITUD + " TEXT, " + COLUMN_PRESTADOR
				+ " TEXT, " + C_CREADO + " TEXT," + C_FECHA_ENVIO + " TEXT,"
				+ COLUMN_TX_ESTADO + " TEXT DEFAULT 'PENDIENTE' );");

		// ELEMENTOS_CASO has both id_caso (TEXT) and fk_id (INTEGER, the parent CASOS _id), and
		// only fk_id carries the cascading reference. fl_enviado starts at 0 and fl_mostrar at 1.
		// onUpgrade drops this table with CASOS and FOTOS below 139 and again below 142.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_ELEMENTOS_CASO + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + COLUMN_ID_ELEMENTO + " INTEGER,"
				+ COLUMN_ID_CASO + " TEXT," + C_CREADO + " TEXT," + COLUMN_DIRECCION
				+ " TEXT," + C_CENTRAL_COD + " TEXT," + C_MANZANA + " TEXT,"
				+ C_CAJA + " TEXT," + C_ARMARIO + " TEXT," + C_IPID
				+ " TEXT," + C_CD_ARBOL + " INTEGER," + COLUMN_FL_ENVIADO
				+ " INTEGER DEFAULT 0," + COLUMN_FLAG_MOSTRAR
				+ " INTEGER DEFAULT 1," + C_FK_ID + " INTEGER,"
				+ C_COD_ELEMENTO_RED + " TEXT, "
				+ "FOREIGN KEY(" + C_FK_ID + ") REFERENCES " + TABLE_CASOS
				+ "(" + C_ID + ") ON DELETE CASCADE);");

		// ts_actualizacion is TEXT here and nu_cantidad is INTEGER. onUpgrade drops STOCK together
		// with STOCK_AJUSTE for stored versions below 152.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_STOCK + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + COLUMN_MATERIAL_CODIGO + " TEXT,"
				+ COLUMN_MATERIAL_NOMBRE + " TEXT," + COLUMN_MATERIAL_LOTE + " TEXT,"
				+ C_FECHA + " TEXT," + COLUMN_MATERIAL_CANTIDAD + " INTEGER) ;");

		// Same columns as STOCK plus cd_motivo and tx_motivo. onUpgrade drops this table under
		// three thresholds, 147, 149 and 152. DROP TABLE IF EXISTS turns the repeats into no-ops,
		// so a file at 146 loses the table once and onCreate builds it once.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_STOCK_AJUSTE + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + COLUMN_MATERIAL_CODIGO + " TEXT,"
				+ COLUMN_MATERIAL_NOMBRE + " TEXT," + COLUMN_MATERIAL_LOTE + " TEXT,"
				+ COLUMN_MATERIAL_CD_MOTIVO + " TEXT," + COLUMN_MATERIAL_TX_MOTIVO + " TEXT,"
				+ C_FECHA + " TEXT," + COLUMN_MATERIAL_CANTIDAD + " INTEGER) ;");

		// onUpgrade never drops STOCK_MATERIALES, so its three columns stay as first created.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_STOCK_MATERIALES + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + COLUMN_MATERIAL_CODIGO + " TEXT,"
				+ COLUMN_MATERIAL_NOMBRE + " TEXT," + COLUMN_MATERIAL_TIPO_TOA + " TEXT) ;");

		// onUpgrade drops this table for stored versions below 149.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_STOCK_MOTIVOS + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + COLUMN_MATERIAL_CD_MOTIVO + " TEXT,"
				+ COLUMN_MATERIAL_TX_MOTIVO + " TEXT) ;");

		// Built from the constants, with the same columns as the literal
		// CREATE_TABLE_CTO_CERTIFICA. fl_enviado starts at 0. onUpgrade drops this table below
		// 157.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_CTO_CERTIFICA + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + C_IPID + " TEXT,"
				+ C_CENTRAL_COD + " TEXT," + C_MANZANA + " TEXT,"
				+ C_CAJA + " TEXT," + COLUMN_CTO + " TEXT,"
				+ COLUMN_FIBRA + " TEXT," + COLUMN_PELO + " TEXT,"
				+ C_LATITUD + " TEXT," + C_LONGITUD + " TEXT,"
				+ C_PATH + " TEXT," + COLUMN_POTENCIA + " TEXT,"
				+ COLUMN_POTENCIA_REC + " TEXT," + COLUMN_ID_MENSAJE + " TEXT,"
				+ COLUMN_ID_OPERACION + " TEXT," + COLUMN_CERTIFICADO + " TEXT,"
				+ COLUMN_FL_ENVIADO + " INTEGER DEFAULT 0," + C_MENSAJE
				+ " TEXT) ;");

		// fl_enviado is TEXT here, unlike the INTEGER columns of the same name elsewhere, so a 0
		// written to it is stored as '0'. onUpgrade drops NFC below 160 and again below 174.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_NFC + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + COLUMN_CTO
				+ " TEXT," + COLUMN_CTO_CALLE + " TEXT,"
				+ COLUMN_CTO_NUMERACION + " TEXT," + COLUMN_ANI + " TEXT,"
				+ COLUMN_DROP_DISTANCIA + " TEXT," + COLUMN_DROP_CALLE + " TEXT,"
				+ COLUMN_DROP_NUMERACION + " TEXT," + COLUMN_DROP + " TEXT,"
				+ COLUMN_FL_ENVIADO + " TEXT) ;");

		// PRUEBA_ONT stores a JSON text per ANI with a TEXT ts_actualizacion. onUpgrade drops it
		// below 161.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_PRUEBA_ONT + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + COLUMN_ANI + " TEXT,"
				+ C_FECHA + " TEXT," + COLUMN_JSON + " TEXT) ;");

		// tx_path_completo is NOT NULL and tx_estado defaults to 'PENDIENTE'. REPORTE_FOTOS rows
		// point at a report through fk_id with a cascading delete.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_REPORTES + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, "
				+ COLUMN_CD_CLASIFICACION + " TEXT," + COLUMN_TX_CLASIFICACION
				+ " TEXT," + C_CD_REPORTE + " TEXT, " + C_LATITUD + " TEXT, "
				+ C_LONGITUD + " TEXT, " + COLUMN_ANI + " TEXT, " + C_OBSERVACIONES
				+ " TEXT," + C_PATH + " TEXT NOT NULL," + C_CREADO + " TEXT,"
				+ C_FECHA_ENVIO + " TEXT," + C_ESTADO
				+ " TEXT DEFAULT 'PENDIENTE' );");

		// Each row holds the photo file and its readings plus the element codes and
		// nu_latitud_elemento and nu_longitud_elemento. A row starts with estado 'PENDIENTE' and
		// fl_mostrar 1 and points at its REPORTES row through fk_id. onUpgrade drops both report
		// tables together below 173.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_REPORTES_FOTOS + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + COLUMN_NOMBRE_ARCHIVO + " TEXT NOT NULL , "
				+ C_LATITUD + " TEXT, " + C_LONGITUD + " TEXT, " + C_AZIMUTH
				+ " TEXT, " + C_PRECISION + " TEXT, " + C_INCLINACION + " TEXT, "
				+ C_ROTACION + " TEXT, " + C_ORIENTACION + " TEXT, " + C_CENTRAL_COD
				+ " TEXT , " + C_MANZANA + " TEXT , " + C_CAJA + " TEXT , " + C_ARMARIO
				+ " TEXT , " + C_IPID + " TEXT, " + C_LATITUD_ELEMENTO + " TEXT, "
				+ C_LONGITUD_ELEMENTO + " TEXT, " + C_ELEMENTO + " TEXT, " + C_ESTADO
				+ " TEXT DEFAULT 'PENDIENTE'," + COLUMN_FECHA_FOTO + " TEXT,"
				+ C_FECHA_ENVIO + " TEXT," + COLUMN_FLAG_MOSTRAR
				+ " INTEGER DEFAULT 1," + C_PATH + " TEXT NOT NULL,"
				+ COLUMN_CD_FOTO + " INTEGER, " + C_FK_ID + " INTEGER ,  " + "FOREIGN KEY("
				+ C_FK_ID + ") REFERENCES " + TABLE_REPORTES + "(" + C_ID
				+ ") ON DELETE CASCADE )");

		// DOCUMENTOS_REGISTRO has only a document name and a TEXT read time. onUpgrade drops it
		// below 175, separately from DOCUMENTOS.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_DOCUMENTOS_REGISTRO + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " // DID
				+ COLUMN_NOMBRE_DOCUMENTO + " TEXT," + COLUMN_TS_LEIDO + " TEXT);");

		// ASSIA has two JSON text columns per ANI and ts_actualizacion. onUpgrade never drops it.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ASSIA
				+ "(" + C_ID + " INTEGER PRIMARY KEY NOT NULL, " + COLUMN_ANI
				+ " TEXT," + C_FECHA + " TEXT," + COLUMN_JSON_OPTIMIZA + " TEXT,"
				+ COLUMN_JSON_VERIFICA + " TEXT) ;");

		// tx_extra_1 is declared through COLUMN_TIPO_POSTE and tx_extra_2 through a literal. The
		// central and manzana codes and cd_elemento are INTEGER and the coordinates are REAL.
		// onUpgrade drops this table below 178.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_ELEMENTO_RED_NUEVO + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + C_TIPO_ELEMENTO + " TEXT,"
				+ C_CENTRAL_COD + " INTEGER, " + C_MANZANA + " INTEGER, " + COLUMN_CALLE
				+ " TEXT," + C_NUMERACION + " TEXT," + C_LOCALIDAD + " TEXT," + C_LATITUD
				+ " REAL, " + C_LONGITUD + " REAL, " + COLUMN_TIPO_POSTE + " TEXT,"
				+ "tx_extra_2 TEXT," + C_ELEMENTO + " INTEGER," + C_FECHA_ENVIO
				+ " TEXT," + C_FECHA + " TEXT) ;");

		// PREVENTIVO is the root of a three-level tree: PREVENTIVO_FORM rows point here, and task
		// and photo rows point at forms, each link with ON DELETE CASCADE. With foreign key
		// enforcement on, one delete here clears the whole tree. fl_agregar starts at 0, cd_sigest
		// at an empty string, fl_riesgo at 0 and tx_estado at 'PENDIENTE'. onUpgrade drops all
		// four tables together below 215.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_PREVENTIVO + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + C_CD_REPORTE + " TEXT, "
				+ C_TX_TIPO_TRABAJO + " TEXT," + C_CD_TIPO_TRABAJO + " TEXT,"
				+ C_OBSERVACIONES + " TEXT," + C_MENSAJE + " TEXT," + C_LOCK_AGREGAR
				+ " INTEGER DEFAULT 0," + C_PATH + " TEXT NOT NULL," + C_CD_SIGEST
				+ " TEXT DEFAULT ''," + C_FL_RIESGO + " INTEGER DEFAULT 0," + C_CREADO
				+ " TEXT," + C_FECHA_ENVIO + " TEXT," + C_ESTADO
				+ " TEXT DEFAULT 'PENDIENTE' );");

		// The lock flags default to 0, fl_primero is declared with DEFAULT FALSE, and tx_estado
		// starts at 'PENDIENTE'. cd_sigest starts as an empty string. nu_latitud_elemento and
		// nu_longitud_elemento are REAL here.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_PREVENTIVO_FORM + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + C_ID_PREVENTIVO + " INTEGER, "
				+ C_TIPO_ELEMENTO + " TEXT," + C_LABEL_ELEMENTO + " TEXT,"
				+ C_FL_PRIMERO + " BOOLEAN DEFAULT FALSE,"
				+ C_LOCK_AGREGAR_TAREA + " INTEGER DEFAULT 0,"
				+ C_LOCK_CAMBIAR_ELEMENTO + " INTEGER DEFAULT 0," + C_SINPLEX
				+ " TEXT," + C_MENSAJE + " TEXT," + C_DIRECCION + " TEXT,"
				+ C_IPID + " TEXT, " + C_LATITUD_ELEMENTO + " REAL, "
				+ C_LONGITUD_ELEMENTO + " REAL, "
				+ C_ESTADO + " TEXT DEFAULT 'PENDIENTE', " + C_CD_SIGEST + " TEXT DEFAULT '', "
				+ "FOREIGN KEY(" + C_ID_PREVENTIVO_FORM + ") REFERENCES "
				+ TABLE_PREVENTIVO + "(" + C_ID + ") ON DELETE CASCADE )");

		// Each task belongs to a form through fk_id. fl_lock is declared DEFAULT FALSE and
		// nu_tarea defaults to 1, so a task inserted without a count holds 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_PREVENTIVO_FORM_TAREAS + "(" + C_ID
				+ " INTEGER PRIMARY KEY NOT NULL, " + C_ID_PREVENTIVO_FORM
				+ " INTEGER, " + C_CD_ARBOL + " INTEGER, " + C_LOCK
				+ " BOOLEAN DEFAULT FALSE," + C_TAREA_CANTIDAD
				+ " INTEGER DEFAULT 1, " + "FOREIGN KEY(" + C_ID_PREVENTIVO_FORM
				+ ") REFERENCES " + TABLE_PREVENTIVO_FORM + "(" + C_ID
				+ ") ON DELETE CASCADE )");

		// tx_path_completo is NOT NULL. tx_label defaults to an empty string, fl_lock to FALSE and
		// tx_estado to 'PENDIENTE'. nu_posicion has no default, so it is NULL unless the insert
		// sets it.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_PREVENTIVO_FORM_FOTOS + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + C_ID_PREVENTIVO_FORM
				+ " INTEGER , " + C_PATH + " TEXT NOT NULL," + C_LABEL
				+ " TEXT DEFAULT ''," + C_LOCK + " BOOLEAN DEFAULT FALSE,"
				+ C_POSICION + " INTEGER, " + C_LATITUD + " TEXT, " + C_LONGITUD
				+ " TEXT, " + C_ORIENTACION + " TEXT, " + C_AZIMUTH + " TEXT, "
				+ C_PRECISION + " TEXT, " + C_INCLINACION + " TEXT, " + C_ROTACION
				+ " TEXT, " + C_ESTADO + " TEXT DEFAULT 'PENDIENTE',"
				+ C_FECHA_ENVIO + " TEXT, " + "FOREIGN KEY(" + C_ID_PREVENTIVO_FORM
				+ ") REFERENCES " + TABLE_PREVENTIVO_FORM + "(" + C_ID
				+ ") ON DELETE CASCADE )");

		// PREVENTIVO_ARBOL and RIESGO_ARBOL have identical column lists. onUpgrade drops neither,
		// so a change to either statement does not reach files that already have the table.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_PREVENTIVO_ARBOL + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + C_CD_ARBOL + " INTEGER, "
				+ C_ELEMENTO_RED + " TEXT, " + C_TAREA + " TEXT, " + C_UNIDAD
				+ " TEXT, " + C_MAXIMA + " INTEGER, " + C_EXTRA + " TEXT  );");

		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_RIESGO_ARBOL + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + C_CD_ARBOL + " INTEGER, "
				+ C_ELEMENTO_RED + " TEXT, " + C_TAREA + " TEXT, " + C_UNIDAD
				+ " TEXT, " + C_MAXIMA + " INTEGER, " + C_EXTRA + " TEXT  );");

		// tx_tipo_producto is INTEGER here but TEXT in ACTUACION and TARJETA_ABONADO. onUpgrade
		// never drops LISTA_PRUEBA.
		db.execSQL("CREATE  TABLE IF NOT EXISTS "
				+ TABLE_LISTA_PRUEBA + " (" + C_ID
				+ " INTEGER PRIMARY KEY  NOT NULL , " + C_ID_PDLA + " TEXT, "
				+ C_ID_PDR + " TEXT," + C_TIPO_PRODUCTO + " INTEGER );");

		// Las tablas virtuales solo se crean si todavia no existen
		if (isTableMissing("VIRTUAL_CONTACTOS", db)) {
			// fts3 ignores declared types and constraints, so INTEGER PRIMARY KEY NOT NULL and
			// DEFAULT 1 have no effect here. _id is an ordinary searchable column beside the
			// table's own rowid. The statement has no IF NOT EXISTS, so without the isTableMissing
			// check, rerunning onCreate after an upgrade that kept this table would fail with
			// "table already exists".
			db.execSQL("CREATE "
					+ " VIRTUAL TABLE VIRTUAL_CONTACTOS USING fts3(" + C_ID
					+ " INTEGER PRIMARY KEY  NOT NULL , " + COLUMN_FUNCION + " TEXT, "
					+ COLUMN_IDSAP + " TEXT, " + COLUMN_APELLIDO + " TEXT, "
					+ COLUMN_NOMBRE + " TEXT, " + COLUMN_DENOMINACION + " TEXT, "
					+ COLUMN_CELULAR + " TEXT, " + COLUMN_TELEFONO + " TEXT, "
					+ COLUMN_CALLE_EDI + " TEXT, " + COLUMN_NUMERO_EDI + " TEXT, "
					+ COLUMN_PISO_EDI + " TEXT, " + COLUMN_LOCALIDAD_EDI + " TEXT, "
					+ COLUMN_PROVINCIA_EDI + " TEXT, " + COLUMN_CORREO + " TEXT, "
					+ COLUMN_NACIMIENTO + " TEXT, " + COLUMN_SEXO + " TEXT, "
					+ COLUMN_DNI + " TEXT, " + C_UNIDAD + " TEXT, "
					+ COLUMN_FOTO_UPDATE + " INTEGER DEFAULT 1, " + COLUMN_GCM
					+ " INTEGER  )");
		}

		if (isTableMissing("VIRTUAL_SEARCH_CONTACTOS", db)) {
			// The columns are named with SearchManager's suggestion constants, so a query over
			// this table returns a cursor with the column names Android's search suggestions read.
			// It has the text, second text, icon, intent data id and extra data columns, but not
			// the intent data column that CENTRALES_SEARCH adds.
			db.execSQL("CREATE "
					+ " VIRTUAL TABLE VIRTUAL_SEARCH_CONTACTOS USING fts3(" + C_ID
					+ " INTEGER PRIMARY KEY  NOT NULL , " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_TEXT_2 + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_ICON_1 + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA + " TEXT  )");
		}

		// CENTRALES holds central codes and names, the provider, coordinates and place names. The
		// REAL declarations on nu_latitud and nu_longitud are not enforced by fts3. onUpgrade
		// drops this table below 142.
		if (isTableMissing("CENTRALES", db)) {
			db.execSQL("CREATE "
					+ " VIRTUAL TABLE CENTRALES USING fts3(" + C_ID
					+ " INTEGER PRIMARY KEY  NOT NULL , " + C_CENTRAL_COD + " TEXT, "
					+ C_CENTRAL_NOMBRE + " TEXT, " + COLUMN_PRESTADOR + " TEXT, " + C_LATITUD
					+ " REAL, " + C_LONGITUD + " REAL, " + C_LOCALIDAD + " TEXT, "
					+ C_PROVINCIA + " TEXT )");
		}

		// Same suggestion layout as VIRTUAL_SEARCH_CONTACTOS plus SUGGEST_COLUMN_INTENT_DATA.
		// onUpgrade drops it together with CENTRALES for stored versions below 142.
		if (isTableMissing("CENTRALES_SEARCH", db)) {
			db.execSQL("CREATE "
					+ " VIRTUAL TABLE CENTRALES_SEARCH USING fts3(" + C_ID
					+ " INTEGER PRIMARY KEY  NOT NULL , " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_INTENT_DATA + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_TEXT_2 + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_ICON_1 + " TEXT,"
					+ SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA + " TEXT  )");
		}

	}

	/**
	 * Returns true when sqlite_master has no row of type 'table' with exactly this name. Virtual
	 * tables are also listed there with type 'table', which is what lets onCreate use this check
	 * for the fts3 tables. An index or view with that name would not count.
	 */
	private boolean isTableMissing(String tableName, SQLiteDatabase db) {
		boolean res = false;
		Cursor cursor;
		// The name is bound as a parameter and compared with = under SQLite's default binary
		// collation, so case must match: 'centrales' would not find CENTRALES, even though SQLite
		// itself treats table names case-insensitively.
		cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[]{tableName});

		// Any row at all means the table is present. The cursor is closed before returning on both
		// paths, and the verbose log line records which case was taken.
		if (cursor.moveToFirst()) {
			Log.v("SQLiteST", tableName + " ya existe");
		} else {
			Log.v("SQLiteST", tableName + " no existe");
			res = true;
		}
		cursor.close();
		return res;
	}

	/**
	 * Runs when the stored version is below 228. For stored versions 121 and up, every if block
	 * whose threshold exceeds oldVersion runs, in order. For example, oldVersion 210 runs the
	 * blocks for 215, 216, 227 and 228, dropping the four PREVENTIVO tables, ACTUACION, PRUEBAADSL
	 * and TARJETA_ABONADO. onCreate then rebuilds those seven empty, and every other table keeps
	 * its rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The same warning text is logged for every upgrade, whichever blocks run below.
		Log.w(SQLiteST.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// The entry is appended and committed before the first DROP, so the log call happens even
		// when a later statement throws and the upgrade is rolled back.
		logFile.appendLog(
				SQLiteST.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		logFile.commit();

		// 121 is the lowest stored version this chain handles; anything at or below 120 takes the
		// else branch instead.
		if (oldVersion > 120) {

			// First block: it drops the original data tables. CONTACTOS is not built by onCreate,
			// so after this block it is simply absent.
			if (oldVersion < 123) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRUEBA_ADSL);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_TARJETA_ABONADO);

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCUMENTOS);

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTOS);

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CAJAS);

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARMARIOS);

				db.execSQL("DROP TABLE IF EXISTS " + TABLE_POSTES);
			}

			// Dropping these makes isTableMissing report them missing, so onCreate recreates both
			// contact fts3 tables empty with the current column lists.
			if (oldVersion < 128) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIRTUAL_CONTACTOS);
				db.execSQL("DROP TABLE IF EXISTS "
						+ TABLE_VIRTUAL_SEARCH_CONTACTOS);
			}

			if (oldVersion < 132) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_INCIDENCIA);
				// reiniciarSettings uses the application context kept in the field, not the
				// database, so its preference changes are not part of the upgrade transaction.
				reiniciarSettings(context);
			}

			if (oldVersion < 139) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ELEMENTOS_CASO);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASOS);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOTOS);
			}

			// The 139 and 142 blocks drop the same three case tables. For oldVersion 135 both
			// blocks run and the second set of drops is a no-op; oldVersion 140 or 141 reaches
			// only this block.
			if (oldVersion < 142) {
				db.execSQL("DROP TABLE IF EXISTS "
						+ TABLE_VIRTUAL_CENTRALES);
				db.execSQL("DROP TABLE IF EXISTS "
						+ TABLE_VIRTUAL_SEARCH_CENTRALES);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ELEMENTOS_CASO);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASOS);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_FOTOS);
			}

			if (oldVersion < 145) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_TWIT);
			}

			if (oldVersion < 147) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOCK_AJUSTE);
			}

			if (oldVersion < 149) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOCK_MOTIVOS);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOCK_AJUSTE);
			}

			if (oldVersion < 152) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOCK_AJUSTE);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_STOCK);
			}

			if (oldVersion < 157) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CTO_CERTIFICA);
			}

			if (oldVersion < 160) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NFC);
			}

			if (oldVersion < 161) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRUEBA_ONT);
			}

			if (oldVersion < 173) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTES);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORTES_FOTOS);
			}

			if (oldVersion < 174) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NFC);
			}

			if (oldVersion < 175) {
				db.execSQL("DROP TABLE IF EXISTS "
						+ TABLE_DOCUMENTOS_REGISTRO);
			}

			if (oldVersion < 178) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ELEMENTO_RED_NUEVO);
			}

			// ACTUACION has two thresholds, 208 and 216. A file at 207 loses it in this block and
			// the later drop is a no-op, while a file at 210 is caught only by the second.
			if (oldVersion < 208) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTUACION);
			}

			if (oldVersion < 215) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREVENTIVO);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREVENTIVO_FORM);
				db.execSQL("DROP TABLE IF EXISTS "
						+ TABLE_PREVENTIVO_FORM_TAREAS);
				db.execSQL("DROP TABLE IF EXISTS "
						+ TABLE_PREVENTIVO_FORM_FOTOS);
			}

			if (oldVersion < 216) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACTUACION);
			}

			// The two newest thresholds: a file at 226 loses PRUEBAADSL and TARJETA_ABONADO, and a
			// file at 227 loses only TARJETA_ABONADO.
			if (oldVersion < 227) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRUEBA_ADSL);
			}

			if (oldVersion < 228) {
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_TARJETA_ABONADO);
			}
		} else {
			// For stored versions up to 120, no table is dropped here. The method instead calls
			// LoginActivity.clearApplicationData with the application context and true, and
			// onCreate below builds whatever tables are absent afterwards.
			LoginActivity.clearApplicationData(context, true);
		}
		// Runs after either branch, so every dropped or absent table is built again with the
		// current definitions. Because onCreate creates only what is missing, tables kept through
		// the upgrade are left as they are.
		onCreate(db);
	}

}
