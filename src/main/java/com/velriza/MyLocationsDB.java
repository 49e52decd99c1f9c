/*
 * Wraps a SQLite database "find.db" with one table, "location", holding name, time and position as
 * text. Callers can list rows newest first by time, insert a row, or delete rows by an exact time
 * string, so the time value serves as the row key.
 */
package com.velriza;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyLocationsDB extends SQLiteOpenHelper{
	private Context context;
	private static final String Database_Name="find.db";
	private static final int Database_Version=1;
	private static final String Table_MyLocation="location";
	
	/**
	 * The table has no primary key, so duplicate times are allowed and a delete removes every row
	 * that matches.
	 */
	private static final String Table_MyLocation_Create="create table "+Table_MyLocation
	+" (location_name nvarchar(50), location_time nvarchar(50), location_position nvarchar(50));";
	
	
	public MyLocationsDB(Context context) {
		super(context, Database_Name, null, Database_Version);
		this.context=context;
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(Table_MyLocation_Create);
		
	}

	/**
	 * Does nothing, so raising Database_Version would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	public Cursor queryMyLocation(){
		SQLiteDatabase db=this.getReadableDatabase();
		// The sort on location_time compares text, so newest first holds only when time strings
		// sort lexically. The caller owns the returned cursor.
		return db.query(Table_MyLocation, null, null, null, null, null, "location_time desc");
	}
	
	public void addMyLocation(String location_name, String location_time, String location_position){
		SQLiteDatabase db=this.getReadableDatabase();
		// The values are positional, in column order: name, time, position, bound through the ?
		// placeholders.
		String sqlstr = "insert into " + Table_MyLocation + " values (?,?,?);";
		db.execSQL(sqlstr, new Object[] { location_name, location_time, location_position });
		db.close();
	}
	
	public void deleteMyLocation(String location_time){
		SQLiteDatabase db=this.getReadableDatabase();
		// Removes every row whose location_time equals the argument exactly.
		String sqlstr = "delete from " + Table_MyLocation + " where location_time=?;";
		db.execSQL(sqlstr, new Object[] { location_time });
		db.close();
	}
	
	
}
