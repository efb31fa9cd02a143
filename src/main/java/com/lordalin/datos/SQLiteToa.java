/*
 * Opens the bundled toa.db through SQLiteAssetHelper at version 1, and publishes its
 * ACTIVIDADES_TOA table and column names as constants for queries elsewhere.
 */
package com.lordalin.datos;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class SQLiteToa extends SQLiteAssetHelper {
	
	public static final String T_ACTIVIDADES = "ACTIVIDADES_TOA";
	
	public static final String C_TIPO_ACTIVIDAD = "activity_type";
	public static final String C_LABEL_ACTIVIDAD = "activity_label";	
	public static final String C_ID = "_id";
	public static final String C_LABEL = "label";
	public static final String C_TIPO = "type";
	/**
	 * group is an SQL keyword, so queries that use this column name must quote it.
	 */
	public static final String C_GRUPO = "group";	
	
	
	private static final String DATABASE_NAME = "toa.db";
	private static final int DATABASE_VERSION = 1;
	
	public SQLiteToa(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
}
