/*
 * Creates and opens the cecs.db database at schema version 12. It holds tables CASOS, ELEMENTOS
 * that point to a case, FOTOS that point to an element, a SECTORES list, and two fts3 full-text
 * tables. getInstance hands out a single shared helper built on the application context. onCreate
 * builds every table, while onUpgrade drops only the two full-text tables and SECTORES and then
 * reruns onCreate, so CASOS, ELEMENTOS and FOTOS keep their rows across version changes.
 */
package com.lordalin.datos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

@SuppressWarnings("deprecation")
public class SQLiteCecs extends SQLiteOpenHelper {

  // Database Version
  private  static final int DATABASE_VERSION = 12;
  // Database Name
  public static final String DATABASE_NAME = "cecs.db";

  // Database table
  public static final String TABLE_CASOS = "CASOS";
  public static final String TABLE_FOTOS = "FOTOS";
  public static final String TABLE_ELEMENTOS_CASO = "ELEMENTOS";
  public static final String TABLE_SECTORES = "SECTORES";
  public static final String TABLE_VIRTUAL_CECS = "CECS";
  public static final String TABLE_VIRTUAL_SEARCH_CECS = "CECS_SEARCH";
  
  
  // Table columns  
  public static final String COLUMN_ID = "_id";
  /**
   * Column names shared by several tables; for example, id_caso appears in CASOS, ELEMENTOS and
   * FOTOS.
   */
  public static final String COLUMN_ID_CASO = "id_caso";
  public static final String COLUMN_CEC_NOMBRE = "tx_nombre_cec";
  public static final String COLUMN_CEC_ZONA = "tx_zona_cec";
  public static final String COLUMN_CREADO = "ts_creado";
  public static final String COLUMN_FECHA_ENVIO = "ts_envio"; 
  public static final String COLUMN_ESTADO = "tx_estado" ;

	public static final String COLUMN_NOMBRE_ARCHIVO = "tx_nombre_archivo";
	public static final String COLUMN_FECHA_FOTO = "ts_fecha";
	public static final String COLUMN_PATH = "tx_path_completo"; 
	/**
	 * fk_id links a photo to an element and also an element to a case.
	 */
	public static final String COLUMN_FK_ID = "fk_id";
	public static final String COLUMN_ID_ELEMENTO = "id_elemento";		
 
	public static final String COLUMN_CEC_SECTOR = "tx_sector_cec"; 
	public static final String COLUMN_CEC_ELEMENTO = "tx_elemento_cec"; 
	public static final String COLUMN_COMENTARIO = "tx_comentario"; 
	
	/**
	 * Integer flags of ELEMENTOS: fl_enviado defaults to 0 and fl_mostrar defaults to 1.
	 */
	public static final String COLUMN_FL_ENVIADO = "fl_enviado";
	public static final String COLUMN_FLAG_MOSTRAR = "fl_mostrar";
	
	public static final String COLUMN_NOMBRE_SECTOR = "tx_sector";
	public static final String COLUMN_NOMBRE_ELEMENTO = "tx_nombre_elemento"; 
	
	
	public static final String COLUMN_CANTIDAD_FOTOS = "nu_fotos";
	public static final String COLUMN_CANTIDAD_ELEMENTOS = "nu_elementos";  
	
  // Database creation sql statement
  private  final String DATABASE_CREATE_CASO = "CREATE TABLE IF NOT EXISTS "
      + TABLE_CASOS + "(" 
	  + COLUMN_ID + " INTEGER PRIMARY KEY NOT NULL, " 
      + COLUMN_ID_CASO + " TEXT" + ","
      + COLUMN_CEC_NOMBRE + " TEXT" + ","
      + COLUMN_CEC_ZONA + " TEXT" + ","
      + COLUMN_CREADO + " TEXT" + "," 
      + COLUMN_FECHA_ENVIO + " TEXT" + ","    
      + COLUMN_ESTADO  + " TEXT DEFAULT 'PENDIENTE' "
      + ");";		    
  
  /**
   * Each element row points at a CASOS row through fk_id. ON DELETE CASCADE removes an element
   * along with its case only while SQLite foreign-key enforcement is on for the connection, and it
   * is off by default.
   */
  private  final String DATABASE_CREATE_ELEMENTOS_CASO = "CREATE TABLE IF NOT EXISTS "
	      + TABLE_ELEMENTOS_CASO + "(" 
		  + COLUMN_ID + " INTEGER PRIMARY KEY NOT NULL, " 
	      + COLUMN_ID_ELEMENTO + " INTEGER" + ","
	      + COLUMN_ID_CASO + " TEXT" + ","
	      + COLUMN_CREADO + " TEXT" + ","
	      + COLUMN_CEC_SECTOR + " TEXT" + ","
	      + COLUMN_CEC_ELEMENTO + " TEXT" + "," 	      	      
	      + COLUMN_COMENTARIO + " TEXT" + ","
	      + COLUMN_FL_ENVIADO + " INTEGER DEFAULT 0" + ","
	      + COLUMN_FLAG_MOSTRAR + " INTEGER DEFAULT 1" + "," 
	      + COLUMN_FK_ID + " INTEGER"
	      + ", FOREIGN KEY("+COLUMN_FK_ID+") REFERENCES "+TABLE_CASOS+"("+COLUMN_ID+") ON DELETE CASCADE"
	      + ");";
  
  /**
   * Photos point at ELEMENTOS through fk_id with the same cascade rule, so with enforcement on,
   * deleting a case removes its elements and then their photos. tx_nombre_archivo and
   * tx_path_completo are NOT NULL, so an insert without either one fails.
   */
  private  final String DATABASE_CREATE_FOTOS = "CREATE  TABLE IF NOT EXISTS "+TABLE_FOTOS+" (" +
  											 "_id INTEGER PRIMARY KEY  NOT NULL , " +
  											 "tx_nombre_archivo TEXT NOT NULL , " +
  											 "tx_estado TEXT, " +
  											 "ts_fecha TEXT," +
  											 "ts_envio TEXT," +
  											 "tx_path_completo TEXT NOT NULL," +
  											 COLUMN_FK_ID+" INTEGER , id_caso TEXT , id_elemento TEXT" +
  											 ", FOREIGN KEY("+COLUMN_FK_ID+") REFERENCES "+TABLE_ELEMENTOS_CASO+"("+COLUMN_ID+") ON DELETE CASCADE" +  											 
  											 " )";

  private  final String DATABASE_CREATE_SECTORES = "CREATE  TABLE IF NOT EXISTS "+TABLE_SECTORES+" (" +
			 									   "_id INTEGER PRIMARY KEY  NOT NULL , " +
			 									   "tx_sector TEXT, " +
			 									   "tx_nombre_elemento TEXT " +
			 									   ");";
  
  /**
   * fts3 virtual table for full-text search over zone and name. Its statement has no IF NOT
   * EXISTS, so onCreate guards it with tableMissing.
   */
  private  final String DATABASE_CREATE_VIRTUAL_CECS = "CREATE  VIRTUAL TABLE "+TABLE_VIRTUAL_CECS+" USING fts3(" +
			   "_id INTEGER PRIMARY KEY  NOT NULL , " +
			   "tx_zona_cec TEXT, " +
			   "tx_nombre_cec TEXT " +
			   " )";
  
  /**
   * The column names match Android SearchManager suggestion columns such as suggest_text_1 and
   * suggest_intent_data, so rows can be returned as search suggestions.
   */
  private  final String DATABASE_CREATE_VIRTUAL_SEARCHABLE_CECS = "CREATE  VIRTUAL TABLE "+TABLE_VIRTUAL_SEARCH_CECS+" USING fts3(" +
			   "_id INTEGER PRIMARY KEY  NOT NULL , " +
			   "suggest_text_1 TEXT,"+
			   "suggest_intent_data_id TEXT,"+
			   "suggest_intent_data TEXT," +
			   "suggest_text_2 TEXT,"+
			   "suggest_icon_1 TEXT,"+
			   "suggest_intent_extra_data TEXT "+
			   " )";
  
  private static SQLiteCecs instance=null;
  
  private SQLiteCecs(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }
  
  /**
   * synchronized so that two threads cannot both see null and build separate helpers. Keeping the
   * application context means no Activity is held for the life of the process.
   */
  public static synchronized SQLiteCecs getInstance(Context ctx)
  {
	  if(instance==null)instance=new SQLiteCecs(ctx.getApplicationContext());
	  return instance;
  }
  
  
  @Override
  public void onCreate(SQLiteDatabase database) {
    // CASOS is created before ELEMENTOS and ELEMENTOS before FOTOS, following their foreign-key
    // references. The IF NOT EXISTS forms leave existing tables untouched when onUpgrade reruns
    // this method.
    database.execSQL(DATABASE_CREATE_CASO);  
    database.execSQL(DATABASE_CREATE_ELEMENTOS_CASO);
    database.execSQL(DATABASE_CREATE_FOTOS);
    database.execSQL(DATABASE_CREATE_SECTORES);
    // Each virtual table is created only when sqlite_master has no entry for it.
    if(tableMissing(TABLE_VIRTUAL_CECS,database)) database.execSQL(DATABASE_CREATE_VIRTUAL_CECS);
    if(tableMissing(TABLE_VIRTUAL_SEARCH_CECS,database))database.execSQL(DATABASE_CREATE_VIRTUAL_SEARCHABLE_CECS);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(SQLiteCecs.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    
    // Only these three tables are dropped, so search data and the sector list come back empty
    // while cases, elements and photos remain. The existing CASOS, ELEMENTOS and FOTOS tables keep
    // their old columns, because their CREATE statements are skipped.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIRTUAL_CECS);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIRTUAL_SEARCH_CECS);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_SECTORES);
    onCreate(db);
  }
  
  
  /**
   * Looks the name up in sqlite_master, where virtual tables are also listed with type 'table'.
   * Returns true when no row was found.
   */
  private boolean tableMissing(String tableName,SQLiteDatabase database)
  {
	  Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table' AND name =?",new String[] {tableName});
	   // The cursor is closed before branching, so it is released on both paths.
	   boolean exists = cursor.moveToFirst();
	   cursor.close();
	   if(exists)
	   {		
		   Log.v("SQLiteCecs",tableName+" ya existe");
		   return false;
		   	   
	   }else{
		   Log.v("SQLiteCecs",tableName+" ya existe");
		   return true;
	   }
  }


}
