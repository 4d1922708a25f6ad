/*
 * Gives the download code a single synchronized entry point to the local_task table. Each public
 * method builds its own DBOpenHelper, opens a writable database, runs one statement inside a
 * transaction and closes the database in finally, so no connection survives between calls.
 * Lookups, updates and one delete match rows on apk_url, and the other delete matches on
 * package_name. Reads turn each row into a LocalDownInfo through getInfo. Exceptions inside the
 * try blocks are printed and end in an empty list, null, false, or, for hasNoInfo, true.
 */
package com.zallevan.officehelper.services.download.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.services.download.cons.LocalDownInfo;

import java.util.ArrayList;
import java.util.List;

/** 
 * 下载的数据库管理类. 
 */  
public final class DownLoadDBManager implements LocalDownInfoDao {  
	
	/**
	 * 单例模式用于存放资源
	 */
	private static class DownLoadDBManagerSingleon {
		/**
		 * The holder class is initialised on the first getInstance call, and JVM class
		 * initialisation creates this instance exactly once.
		 */
		private static final DownLoadDBManager INSTANCE = new DownLoadDBManager();
	}
	
	/**
	 * The private constructor makes getInstance the only way to get a manager.
	 */
	private DownLoadDBManager(){
        
    }  
    public static synchronized DownLoadDBManager getInstance(){  
        return DownLoadDBManagerSingleon.INSTANCE;
    }  

	/**
	 * Returns true when no row has this apk_url. For example, two rows with the URL give count 2,
	 * so the result is false. If the query throws, count stays 0 and the method still answers
	 * true.
	 */
	@Override
	public synchronized boolean hasNoInfo(String apkUrl) {  
	    boolean b = true;  
	    long count=0;
	    SQLiteDatabase database = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
		try{
			String sql = "select count(1) from local_task where apk_url = ?";  
	        database.beginTransaction();  
	        Cursor cursor = database.rawQuery(sql, new String[]{apkUrl});  
	        // A count query returns exactly one row, so this loop runs once.
	        while (cursor.moveToNext()) {  
	        	count = cursor.getLong(0);
	        }
	        cursor.close();
	        database.setTransactionSuccessful(); 
		}catch(Exception e){
			e.printStackTrace();
		}finally{
	        // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
	        // rolls back. It must run before close.
	        database.endTransaction();  
	        database.close();  
		}
        if (count != 0)  
            b = false;  
        return b;  
	}
    @Override  
    public synchronized List<LocalDownInfo> getCompleteInfo() {  
        List<LocalDownInfo> list = new ArrayList<LocalDownInfo>();  
        SQLiteDatabase database = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	String sql = "select * from local_task where download_status = 2";  
            database.beginTransaction();  
            Cursor cursor = database.rawQuery(sql, null);  
            while (cursor.moveToNext()) {  
                LocalDownInfo downLoadInfo = getInfo(cursor); 
                list.add(downLoadInfo);  
            }  
            cursor.close();
            database.setTransactionSuccessful();  
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
            database.endTransaction();  
            database.close();  
        }
        return list;  
    }  
	/**
	 * Columns are looked up by name, so the column order of select * does not matter. All ten
	 * table columns are copied into the new object.
	 */
	private LocalDownInfo getInfo(Cursor cursor){  
        LocalDownInfo info = new LocalDownInfo();  
        info.setId(cursor.getInt(cursor.getColumnIndex("task_id")));  
        info.setFileId(cursor.getString(cursor.getColumnIndex("apk_id")));  
        info.setFileName(cursor.getString(cursor.getColumnIndex("apk_name")));  
        info.setFileUrl(cursor.getString(cursor.getColumnIndex("apk_url")));  
        info.setDownLoadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));  
        info.setProgressSize(cursor.getLong(cursor.getColumnIndex("progress_size")));  
        info.setStartPos(cursor.getLong(cursor.getColumnIndex("start_pos")));   
        info.setEndPos(cursor.getLong(cursor.getColumnIndex("end_pos")));
        info.setPhotourl(cursor.getString(cursor.getColumnIndex("photo_url")));
        info.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        return info;  
    }  
  
  
	@Override
    public synchronized List<LocalDownInfo> getUnfinishedInfo() {  
        List<LocalDownInfo> list = new ArrayList<LocalDownInfo>();  
        SQLiteDatabase database = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	String sql = "select * from local_task where download_status = 1";  
            database.beginTransaction();  
            Cursor cursor = database.rawQuery(sql, null);  
            while (cursor.moveToNext()) {  
                LocalDownInfo downLoadInfo = getInfo(cursor);  
                list.add(downLoadInfo);  
            }  
            cursor.close();
            database.setTransactionSuccessful();  
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
            database.endTransaction();  
            database.close();  
        }
        return list;  
    }  
    @Override
    public synchronized List<LocalDownInfo> getAllLocalResourceList() {  
    	List<LocalDownInfo> list = new ArrayList<LocalDownInfo>();  
        SQLiteDatabase database = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	String sql = "select * from local_task";  
            database.beginTransaction();  
            Cursor cursor = database.rawQuery(sql, null);  
            while (cursor.moveToNext()) {  
            	LocalDownInfo downLoadInfo = getInfo(cursor);  
                list.add(downLoadInfo);  
            }  
            cursor.close();
            database.setTransactionSuccessful();  
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
            database.endTransaction();  
            database.close();  
        }
        return list;  
    }  
    @Override
    public synchronized void insertDownLoadInfo(LocalDownInfo downLoadInfo) {  
        SQLiteDatabase database = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	ContentValues cv = new ContentValues();  
            cv.put("apk_id", downLoadInfo.getFileId());  
            cv.put("apk_name", downLoadInfo.getFileName());  
            cv.put("apk_url", downLoadInfo.getFileUrl());  
            cv.put("download_status", downLoadInfo.getDownLoadStatus());  
            cv.put("progress_size", downLoadInfo.getProgressSize());  
            cv.put("apk_id", downLoadInfo.getFileId());  
            cv.put("start_pos", downLoadInfo.getStartPos());  
            cv.put("photo_url", downLoadInfo.getPhotourl()); 
            cv.put("package_name", downLoadInfo.getPackageName());
            database.beginTransaction();  
            // Nothing here stops a second row with the same apk_url; hasNoInfo is the check for
            // that.
            database.insert("local_task", null, cv);  
            database.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
            database.endTransaction();  
            database.close();  
        }
    }  
    @Override
    public synchronized boolean updateCompeleteSize(LocalDownInfo info, String url) {
        SQLiteDatabase sqLiteDatabase = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	 ContentValues cv = new ContentValues();  
             cv.put("apk_id", info.getFileId());  
             cv.put("apk_name", info.getFileName());  
             cv.put("apk_url", info.getFileUrl());  
             cv.put("download_status", info.getDownLoadStatus());  
             cv.put("progress_size", info.getProgressSize());
             cv.put("apk_id", info.getFileId());  
             cv.put("start_pos", info.getStartPos());  
             cv.put("package_name", info.getPackageName());
             sqLiteDatabase.beginTransaction();  
             sqLiteDatabase.update("local_task", cv, "apk_url=?", new String[]{url});  
             sqLiteDatabase.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        	// The finally block still runs before this return, so the uncommitted transaction is
        	// rolled back and the database is closed.
        	return false;
        }finally{
             sqLiteDatabase.endTransaction();  
             sqLiteDatabase.close();  
        }        
       return true;
    }  
    @Override
    public synchronized boolean updateDownLoadStatus(int status, String url) {  
        SQLiteDatabase sqLiteDatabase = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	ContentValues cv = new ContentValues();  
        	cv.put("download_status", status);  
        	sqLiteDatabase.beginTransaction();  
        	sqLiteDatabase.update("local_task", cv, "apk_url=?", new String[]{url});  
        	sqLiteDatabase.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }finally{
        	sqLiteDatabase.endTransaction();  
        	sqLiteDatabase.close();  
        }
        return true;
    }  
    @Override
    public synchronized boolean updateFileSize(String url, long fileSize) {  
    	SQLiteDatabase sqLiteDatabase = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase(); 
    	try{
    		ContentValues cv = new ContentValues();  
    		cv.put("end_pos", fileSize);  
    		sqLiteDatabase.beginTransaction();  
    		sqLiteDatabase.update("local_task", cv, "apk_url=?", new String[]{url});  
    		sqLiteDatabase.setTransactionSuccessful();
    	}catch(Exception e){
    		e.printStackTrace();
    		return false;
    	}finally{
    		sqLiteDatabase.endTransaction();  
    		sqLiteDatabase.close();  
    	}
    	return true;
    }  
    @Override
   public synchronized LocalDownInfo getDownLoadInfo(String url) {
        LocalDownInfo downLoadInfo=null;  
        SQLiteDatabase database = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	String sql = "select * from local_task where apk_url = ?";  
            database.beginTransaction();  
            Cursor cursor = database.rawQuery(sql, new String[]{url});   
            while (cursor.moveToNext()) {  
                downLoadInfo = getInfo(cursor);   
            }  
            cursor.close();
            database.setTransactionSuccessful();  
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
            database.endTransaction();  
            database.close();  
        }
        return downLoadInfo;  
    }  
    @Override
    public void closeConnection() {
        //nothing to do
    }
 
	/**
	 * Deletes every row with this package name. It returns true even when nothing was deleted.
	 */
	public synchronized boolean deleteDownLoadInfoByPackageName(String pkName) {
		SQLiteDatabase database = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	database.beginTransaction();  
            database.delete("local_task", "package_name = ?", new String[]{pkName});  
            database.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }finally{
            database.endTransaction();  
            database.close();  
        }
        return true;
    }

	@Override
	public synchronized boolean deleteDownLoadInfoByUrl(String url) {
		SQLiteDatabase database = new DBOpenHelper(MyApplication.getContext()).getWritableDatabase();  
        try{
        	database.beginTransaction();  
            database.delete("local_task", "apk_url = ?", new String[]{url});  
            database.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        	return false;
        }finally{
            database.endTransaction();  
            database.close();  
        }
        return true;
    }
}
