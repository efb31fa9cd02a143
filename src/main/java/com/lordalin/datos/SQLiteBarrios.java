/*
 * Opens the barrios.db file at schema version 2 and creates its single barrio table.
 * DaoSqliteBarrio reads and writes that table through the column-name constants here. Every column
 * except _id is TEXT, so numbers, coordinates and the fl_envio flag are all stored as text. Moving
 * to a new version drops the table and builds it again empty.
 */
package com.lordalin.datos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteBarrios extends SQLiteOpenHelper {

  // Database Version
  private static final int DATABASE_VERSION = 2;
  // Database Name
  private static final String DATABASE_NAME = "barrios.db";

  // Database table
  public static final String TABLE_BARRIOS = "barrio";
  // Table columns 
  public static final String COLUMN_ID = "_id";
  public static final String COLUMN_BARRIO = "barrio";
  public static final String COLUMN_TIPO = "tipo";
  public static final String COLUMN_NUM_TIPO = "numero";
  public static final String COLUMN_LATITUD = "latitud";
  public static final String COLUMN_LONGITUD = "longitud";
  public static final String COLUMN_ENVIO = "fl_envio";
  public static final String COLUMN_LOCALIDAD = "localidad";

  // Database creation sql statement
  private static final String DATABASE_CREATE = "create table "
      + TABLE_BARRIOS + "(" 
	  + COLUMN_ID + " INTEGER PRIMARY KEY, " 
      + COLUMN_BARRIO + " TEXT " + ","
      + COLUMN_TIPO + " TEXT" + ","
      + COLUMN_NUM_TIPO + " TEXT" + ","
      + COLUMN_LATITUD + " TEXT" + "," 
      + COLUMN_LONGITUD + " TEXT" + ","
      + COLUMN_ENVIO + " TEXT" + ","
      + COLUMN_LOCALIDAD + " TEXT"  
      + ")";

  public SQLiteBarrios(Context context) {
    // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade the next time the database is
    // opened.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // Because _id is declared INTEGER PRIMARY KEY, it is an alias of the SQLite rowid, so an
    // insert without _id gets one assigned.
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(SQLiteBarrios.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    // Every row is lost here, including rows whose fl_envio is still 0.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_BARRIOS);
    onCreate(db);
  }


}
