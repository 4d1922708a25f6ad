/*
 * Opens the WSOH SQLite database at schema version 4. On first open it creates the contact,
 * message, cache, sort and unread-size tables, and onUpgrade migrates older files step by step.
 * Callers then use thin wrappers that each fetch the writable database and run raw SQL, inserts,
 * updates, deletes or a single-value count. findAll and findByObject map query rows onto plain
 * objects by reflection, matching column names to declared field names and calling the matching
 * setters. Each wrapper goes through getWritableDatabase, so whichever is called first triggers
 * creation or migration.
 */
package com.zallevan.officehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallevan.officehelper.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DataBase extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "WSOH";  
	public static final int DATABASE_VERSION = 4;
    private Context context;
	
	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * Opens the same file name and schema version as the one-argument constructor; only the cursor
	 * factory is taken from the arguments.
	 */
	public DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {  
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
        this.context = context;
    }  

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This column list matches what the version 4 upgrade step builds, so fresh installs and
		// upgraded installs end with the same contact_table.
		String contact_table_create = "create table contact_table(id TEXT, pId TEXT, ipPhone TEXT, mobileNumber TEXT, email TEXT, name TEXT, job TEXT, dept TEXT, photoUrl TEXT, type TEXT, "
				+ "selected INT, homePhone TEXT, focus TEXT, childCount INT, adType INT, isDelete INT DEFAULT 0, enName TXT, enJob TXT, isAdmin TXT, jobType INT, pinyin TXT,sex TEXT,loginEmail TEXT)";
		
		final String message_content_table_create = "create table message_content_table(id INT, type TEXT, content TEXT, " +
				"timeStamp TEXT, senderId TEXT, senderName TEXT, state TEXT, ext TEXT, " +
				"ownerId TEXT, recipients TEXT,groupId TEXT, isInsertMsg int,contentType TEXT)"; 
		
		final String message_status_table_create = "create table message_status_table(id INT,  type TEXT, senderId TEXT, state TEXT, ownerId TEXT)"; 
		
		// message_table is a view, not a table: each row pairs a message_content_table row with
		// the message_status_table row of the same id and takes state from the status table, so a
		// message with no status row is left out.
		final String message_view_create = "create view message_table as select message_content_table.id as id, message_content_table.type as type, message_content_table.content as content, " +
				"message_content_table.timeStamp as timeStamp, message_content_table.senderId as senderId, message_content_table.senderName as senderName, message_status_table.state as state, " +
				"message_content_table.ext as ext, message_content_table.ownerId as ownerId, message_content_table.recipients as recipients,message_content_table.groupId as groupId," +
				"message_content_table.isInsertMsg as isInsertMsg ,message_content_table.contentType as contentType from message_content_table, message_status_table " +
				"where message_content_table.id = message_status_table.id";
		
		final String message_cache_table = "create table message_cache(id INTEGER PRIMARY KEY AUTOINCREMENT,  type TEXT, content TEXT, state TEXT, ownerId TEXT)";
		
		String personal_contact_table_create = "create table personal_contact_table(id TEXT, pId TEXT, ipPhone TEXT, mobileNumber TEXT, email TEXT, name TEXT, job TEXT, dept TEXT, photoUrl TEXT, type TEXT, " +
				"selected INT, homePhone TEXT, focus TEXT, childCount INT, personalId TXT)";
		
		final String message_sort_table = 
				"create table message_sort(id INTEGER PRIMARY KEY AUTOINCREMENT,type TNT,groupId TEXT)";
		
		final String unread_size = "create table unread_size(uid TEXT INTEGER PRIMARY KEY ,name TEXT,icon TEXT,installType INT " +
				",installUrl TEXT,versionNo TEXT ,sourceType INT,schemaInfo TEXT,packageName TEXT,integrateType INT," +
				"isAuth INT,isDef INT,clientId TEXT,unreadSize INT,msgType TEXT,backkey TEXT)";
		
		db.execSQL(unread_size);
		db.execSQL(contact_table_create);
		db.execSQL(message_content_table_create);
		db.execSQL(message_status_table_create);
		// The view is created only after both tables it reads from exist.
		db.execSQL(message_view_create);
		db.execSQL(message_cache_table);
		db.execSQL(personal_contact_table_create);
		db.execSQL(message_sort_table);
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Each step runs when the stored version is at or below its starting point, so an upgrade
		// from 1 to 4 runs all three in order; each recreation drops the old table along with its
		// rows.
		if (oldVersion <= 1 && newVersion >= 2) {
			db.execSQL("drop table if exists contact_table");
			String contact_table_create = "create table contact_table(id TEXT, pId TEXT, ipPhone TEXT, mobileNumber TEXT, email TEXT, name TEXT, job TEXT, " +
					"dept TEXT, photoUrl TEXT, type TEXT, selected INT, homePhone TEXT, focus TEXT, childCount INT, adType INT, isDelete INT DEFAULT 0, enName TXT, enJob TXT, " +
					"isAdmin TXT, jobType INT, pinyin TXT,sex TEXT)";
			db.execSQL(contact_table_create);
		}
		if (oldVersion <= 2 && newVersion >= 3) {
			db.execSQL("drop table if exists unread_size");
			final String unread_size = "create table unread_size(uid TEXT INTEGER PRIMARY KEY ,name TEXT,icon TEXT,installType INT " +
					",installUrl TEXT,versionNo TEXT ,sourceType INT,schemaInfo TEXT,packageName TEXT,integrateType INT," +
					"isAuth INT,isDef INT,clientId TEXT,unreadSize INT,msgType TEXT)";
			db.execSQL(unread_size);
		}
		// An upgrade from 2 reaches here after the previous step built unread_size without
		// backkey, so the alter adds it; unread_size keeps its rows while contact_table is rebuilt
		// empty with loginEmail.
		if (oldVersion <= 3 && newVersion >= 4) {
			db.execSQL("drop table if exists contact_table");
			String contact_table_create = "create table contact_table(id TEXT, pId TEXT, ipPhone TEXT, mobileNumber TEXT, email TEXT, name TEXT, job TEXT, " +
					"dept TEXT, photoUrl TEXT, type TEXT, selected INT, homePhone TEXT, focus TEXT, childCount INT, adType INT, isDelete INT DEFAULT 0, enName TXT, enJob TXT, " +
					"isAdmin TXT, jobType INT, pinyin TXT,sex TEXT,loginEmail TEXT)";
			db.execSQL(contact_table_create);
			db.execSQL("alter table unread_size add column backkey TEXT");
		}
	}

	
	private void deleteDataBase(String dataBaseName){
		if(null != context){
			context.deleteDatabase(dataBaseName);
		}
	}
	
	
	/**
	 * Opening the writable database here forces onCreate or onUpgrade to run if needed; true is
	 * returned regardless.
	 */
	public boolean onCreate() {
		getWritableDatabase();
		return true;
	}
	
	public void execSQL(String sql, Object[] args){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql, args);
	}
	
	public Cursor rawQuery(String sql, String[] args){
		SQLiteDatabase db = getWritableDatabase();
		return db.rawQuery(sql, args);
	}
	
	public long insert(String tableName, String nullColumn, ContentValues values){
		return getWritableDatabase().insert(tableName, nullColumn, values);
	}
	
	/**
	 * Number of rows updated. An SQLException from the update is printed, not thrown to the
	 * caller, and 0 is returned.
	 */
	public int update(String tableName, ContentValues values, String selection, String[] selectionArgs){
		try{
		SQLiteDatabase db = getWritableDatabase();
		return db.update(tableName, values, selection, selectionArgs);
		} catch(SQLException e){
			e.printStackTrace();
		}
		return 0;
	}
	
	public int delete(String tableName, String selection, String[] selectionArgs){
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(tableName, selection, selectionArgs);
	}
	
	/**
	 * Returns the first column of the first row as a long, e.g. "select count(*) from
	 * contact_table" yields the row count; the query must produce at least one row, and the cursor
	 * is closed even when reading fails.
	 */
	public long getCount(String sql, String[] selectionArgs){
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try{
			cursor.moveToFirst();
			return cursor.getLong(0);
		}finally{
			cursor.close();
		}
		 
	}
	
	private void dropTable(String tableName){
		SQLiteDatabase db = getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS "+tableName;
		try{
			db.execSQL(sql);
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// Builds one object per row, filling fields through their setters where a column of the same name exists
	public List findAll(Class cls, String sql, String[] selectionArgs){
		List list = new ArrayList();
		SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        Field[] fields;
        Object obj;
        if(null != cursor){
        	try{
        		while(cursor.moveToNext()){
        			// A fresh object per row, so cls needs an accessible no-argument constructor.
        			obj = cls.newInstance();
        			// Only fields declared in cls itself are mapped; inherited fields are not set.
        			fields = cls.getDeclaredFields();
        			for(Field field : fields){
        				String fieldName = field.getName();
        				if(fieldName.equals("serialVersionUID")) continue;
        				// A field with no column of the same name keeps its default value.
        				if(cursor.getColumnIndex(fieldName) == -1) continue;
        				
        				// The setter is found by capitalising the field name, e.g. field ipPhone
        				// of type String needs setIpPhone(String) declared in cls.
        				Method method = cls.getDeclaredMethod("set"+fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1), field.getType());
        				Util.print("fieldType:"+field.getType().toString());
        				// The type is matched on its string form: int or Integer read with getInt,
        				// String with getString, arrays with getBlob, long or Long with getLong;
        				// any other field type is left unset.
        				if(field.getType().toString().equals("int") || field.getType().toString().endsWith("Integer")){
        					method.invoke(obj, cursor.getInt(cursor.getColumnIndex(fieldName)));
        				}else if(field.getType().toString().endsWith("String")) {
        					method.invoke(obj, cursor.getString(cursor.getColumnIndex(fieldName)));
        				}else if(field.getType().isArray()) {
        					method.invoke(obj, cursor.getBlob(cursor.getColumnIndex(fieldName)));
        				}else if(field.getType().toString().endsWith("Long") || field.getType().toString().endsWith("long")){
        					method.invoke(obj, cursor.getLong(cursor.getColumnIndex(fieldName)));
        					
        				}
        			}
        			list.add(obj);
        		}
        		
        	}catch (Exception e) {
        		// Any failure, such as a missing setter, ends the loop, and the list holds only
        		// the rows mapped before it.
        		e.printStackTrace();
			}finally{
				cursor.close();
			}
        }
        return list;
	}
	
	public Object findByObject(Class cls, String sql, String[] selectionArgs){
        Object obj = null;
        SQLiteDatabase db = getWritableDatabase();
        try {
			// A single object is created before the query; if creation fails obj stays null and is
			// what the method returns.
			obj = cls.newInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        Field[] fields;
        if(null != cursor){
        	try{
        		// Every row writes into the same object, so with several rows the last one's
        		// values remain; with no rows the default-constructed object is returned.
        		while(cursor.moveToNext()){
        			
        			fields = cls.getDeclaredFields();
        			for(Field field : fields){
        				String fieldName = field.getName();
        				if(fieldName.equals("serialVersionUID")) continue;
        				if(cursor.getColumnIndex(fieldName) == -1) continue;
        				Method method = cls.getDeclaredMethod("set"+fieldName.substring(0, 1).toUpperCase()+fieldName.substring(1), field.getType());
        				// Only int, Integer, long, Long and String fields are filled here; arrays
        				// are not read.
        				if(field.getType().toString().equals("int") || field.getType().toString().endsWith("Integer")){
        					method.invoke(obj, cursor.getInt(cursor.getColumnIndex(fieldName)));
        				}else if(field.getType().toString().endsWith("long") || field.getType().toString().endsWith("Long")){
        					method.invoke(obj, cursor.getLong(cursor.getColumnIndex(fieldName)));
        				}else if(field.getType().toString().endsWith("String")) {
        					method.invoke(obj, cursor.getString(cursor.getColumnIndex(fieldName)));
        				}
        			}
        		}
        		
        	}catch (Exception e) {
        		e.printStackTrace();
			}finally{
				cursor.close();
			}
        }
        return obj;
	}
	
}
