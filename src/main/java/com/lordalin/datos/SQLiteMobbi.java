/*
 * Opens mobbi227.db through SQLiteAssetHelper, which supplies a prebuilt database file from the
 * app's assets instead of building a schema in code.
 */
package com.lordalin.datos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class SQLiteMobbi extends SQLiteAssetHelper {
	
	public static final String DATABASE_NAME = "mobbi227.db";
	public static final int DATABASE_VERSION = 227;
	public static final String C_ID = "_id";	
	
	public SQLiteMobbi(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);		
	}
	
	/**
	 * This override only logs the version change: nothing is dropped or migrated here, whatever
	 * the message says.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	Log.w(SQLiteST.class.getName(),
	"Upgrading database from version " + oldVersion + " to "
	+ newVersion + ", which will destroy all old data");	
	}

}
