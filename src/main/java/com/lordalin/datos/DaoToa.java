/*
 * Keeps one process-wide instance that holds an SQLiteToa helper and looks up rows of the
 * ACTIVIDADES_TOA table by their type or label column. The String methods return only
 * activity_type, while the ToaActivity methods copy the whole first matching row into a
 * ToaActivity. open() must run before any lookup, since each lookup queries the database field
 * that open() sets.
 */
package com.lordalin.datos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DaoToa {
	private static DaoToa instance;
	private SQLiteDatabase database;
	private SQLiteOpenHelper helper;
	
	private DaoToa(Context context) {
		helper = new SQLiteToa(context);
	}
	
	public static DaoToa getInstance(Context context) {
		// Only the context from the first call is used.
		if (instance==null)
			instance=new DaoToa(context);
		
		return instance;
	}
		
	/**
	 * Returns the activity_type of the first row with this type, or an empty string when there is
	 * none. A missing row and a stored empty value therefore give the same result.
	 */
	public String getActivityTypeByType(String type) {
		String result="";		
		Cursor c= database.query("ACTIVIDADES_TOA", new String[]{"activity_type"}, "type=?", new String[]{type}, null, null, null);
		if (c.moveToFirst()) result= c.getString(0);

		return result;
	}
	
	/**
	 * Same lookup as getActivityTypeByType, but matched on label.
	 */
	public String getActivityTypeByLabel(String label) {
		String result="";		
		Cursor c= database.query("ACTIVIDADES_TOA", new String[]{"activity_type"}, "label=?", new String[]{label}, null, null, null);
		if (c.moveToFirst()) result= c.getString(0);
		
		return result;
	}
	
	/**
	 * Returns null when no row has this type; otherwise a ToaActivity built from the first
	 * matching row.
	 */
	public ToaActivity getActivityByType(String type) {
		ToaActivity result = null;		
		Cursor c= database.query("ACTIVIDADES_TOA", null, "type=?", new String[]{type}, null, null, null);
		if (c.moveToFirst()) result= new ToaActivity(c);
		
		return result;
	}
	
	/**
	 * Label-matched counterpart of getActivityByType; returns null when nothing matches.
	 */
	public ToaActivity getActivityByLabel(String label) {
		ToaActivity result  = null;		
		Cursor c= database.query("ACTIVIDADES_TOA", null, "label=?", new String[]{label}, null, null, null);
		if (c.moveToFirst()) result= new ToaActivity(c);
		
		return result;
	}
	
	
	
	public void open() {
		database=helper.getWritableDatabase();
	}
	
	public void close() {
		if (database!=null) {
			database.close();
		}
	}
	
	/**
	 * An inner class, so it is created through a DaoToa instance. The constructor copies five
	 * columns from the cursor's current row, so the cursor must already be positioned on a row.
	 */
	public class ToaActivity
	{
		private String group;
		private String activityType;
		private String activityLabel;
		private String type;
		private String label;
		public ToaActivity(Cursor c) {
			group= c.getString(c.getColumnIndex("group"));
			activityType  = c.getString(c.getColumnIndex("activity_type"));
			activityLabel  = c.getString(c.getColumnIndex("activity_label"));
			type = c.getString(c.getColumnIndex("type"));
			label= c.getString(c.getColumnIndex("label"));
		}
		public String getGroup() {
			return group;
		}
		public String getActivity_type() {
			return activityType;
		}
		public String getActivity_label() {
			return activityLabel;
		}
		public String getType() {
			return type;
		}
		public String getLabel() {
			return label;
		}	
		
	}
	
}
