/*
 * Stores one token per MAC address in a local SQLite table, reached through one shared instance.
 * getInstance builds that instance on the first call that passes a non-null context and returns
 * null before then. The nested helper creates the table on first open; when the stored schema is
 * older than the version constant, it drops and recreates the table, discarding every saved token.
 * Each of insert, query and delete opens the database, runs one statement with bound arguments,
 * and closes it again.
 */
package com.brilalio.android.apps.tvremote;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class EPGAccountDatabase {

	static final String sDatabaseName = "epgaccount.db";

	static final String TABLE_NAME = "accounts";
	static final String COL_MAC = "macaddr";
	static final String COL_TOKEN = "token";

	private SQLiteOpenHelper mOpenHelper;

	static final String LOG_TAG = "EPGAccountDatabase";

	 
	private static final int DATABASE_VERSION =2;


	static class DatabaseHelper extends SQLiteOpenHelper {
		private Context mContext;

		public DatabaseHelper(Context context)
		{
			super(context, sDatabaseName, null, DATABASE_VERSION);
			mContext = context;
		}
		public void onCreate(SQLiteDatabase db)
		{
			// The MAC column is the primary key, so the table holds at most one token per MAC.
			String make_table = "CREATE TABLE " + TABLE_NAME  + "(" + COL_MAC + " TEXT primary key,"
					+ COL_TOKEN + " TEXT);";
			db.execSQL(make_table);	
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Log.w(LOG_TAG,"---------------------------onUpgrade");
			String query = "DROP TABLE " + TABLE_NAME;
			db.execSQL(query);
			String make_table = "CREATE TABLE " + TABLE_NAME  + "(" + COL_MAC + " TEXT primary key,"
					+ COL_TOKEN + " TEXT);";
			db.execSQL(make_table);
		}

	}
  private static EPGAccountDatabase mInstance = null;
	private EPGAccountDatabase(Context context)
	{
		mOpenHelper = new DatabaseHelper(context);
	}

	public static EPGAccountDatabase getInstance(Context context)
	{
		if (null == mInstance && null != context)
		{
			mInstance = new EPGAccountDatabase(context);
		}

		return mInstance;

	}
	
	
	public void insert(String mac,String token)
	{
		  Log.w(LOG_TAG,"-------------------------------token stored");
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// The MAC is the primary key: storing a MAC that is already stored replaces its token.
		String command = "insert or replace into "+TABLE_NAME+" (macaddr,token) values (?,?)";
		Object[] bindArgs={mac,token};
		db.execSQL(command,bindArgs);
		db.close();
		
		
	}
	/**
	 * Returns a two-element list, the MAC at index 0 and the token at index 1, following the
	 * column order of the table, or null when no row has that MAC.
	 */
	public ArrayList<String> query(String mac)
	{
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();  
		String command = "SELECT * FROM "+TABLE_NAME+" WHERE "+COL_MAC +" = ?";
		String[] selectionArgs={mac};
		Cursor corsor = db.rawQuery(command,selectionArgs);
		corsor.moveToFirst();
		// With no matching row moveToFirst finds nothing, isFirst is false, and the code falls
		// through to return null.
		if(corsor.isFirst())
		{
			ArrayList<String> node = new ArrayList();
			node.add(corsor.getString(0));
			node.add(corsor.getString(1));
			corsor.close();
			db.close();
			return node;
			
		}
		corsor.close();
		db.close();
		return null;

	}
	
	
	public boolean delete(String mac)
	{
		 Log.e(LOG_TAG,"did delete account of mac " + mac);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();  
		String command = "DELETE FROM "+TABLE_NAME+" WHERE "+COL_MAC+" = ?";
		Object[] bindArgs={mac};
		db.execSQL(command,bindArgs);
		db.close();
		// Returns true even when no row matched the MAC.
		return true;
		
		
	}
	

}
