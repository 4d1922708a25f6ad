/*
 * Defines the SQLite database that stores download tasks. The constructor names the file and
 * schema version, and onCreate builds the local_task table that DownLoadDBManager reads and
 * writes. When a device holds an older schema version, onUpgrade runs its drop statement and then
 * calls onCreate again.
 */
package com.zallevan.officehelper.services.download.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 * 下载的数据库帮助类 
 */  
public final class DBOpenHelper extends SQLiteOpenHelper {  
    private static final String DB_NAME = "downlod.db";  
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time a database is opened
     * on a device that stored a lower version.
     */
    private static final int DB_VERSION = 2;  
      
    public DBOpenHelper(Context context) {  
        super(context, DB_NAME, null, DB_VERSION);  
    }  
    /**   
     * 创建任务表   
     * task_id:自增长主键   
     * apk_id：任务id   
     * apk_name：任务名称   
     * apk_url：任务网络资源路径  
     * package_name: 包名 
     * download_status：任务状态  1：下载中、 2：下载完毕  
     * progress_size:任务完成的进度   
     * start_pos：下载的开始位置   
     * end_pos：下载的结束位置  
     * photo_url: 缩略图的路径
     */  
    @Override  
    public void onCreate(SQLiteDatabase db) {  
        // Under SQLite's type rules, CHAR columns get TEXT affinity and LONG columns get NUMERIC
        // affinity, so byte positions and sizes are still stored as integers.
        String sql = "CREATE TABLE local_task(task_id INTEGER PRIMARY KEY AUTOINCREMENT, apk_id CHAR, apk_name CHAR, package_name CHAR, apk_url CHAR, photo_url CHAR, download_status INTEGER, progress_size LONG, start_pos LONG, end_pos LONG)";  
        db.execSQL(sql);  
    }  
  
    @Override  
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
        db.execSQL("DROP TABLE IF EXISTS task_info");  
        this.onCreate(db);  
    }  
  
}
