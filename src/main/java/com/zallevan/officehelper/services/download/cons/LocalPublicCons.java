package com.zallevan.officehelper.services.download.cons;

public final class LocalPublicCons {

	/**
	 * These are the codes from NetUtil.getNetWorkType. INVALID (0) makes a download pause its task
	 * and report an error.
	 */
	public static final class NetType {
		/** the network is invalid now */
		public static final int INVALID = 0;
		/** the network is wap */
		public static final int WAP = 1;
		/** the network is 2g */
		public static final int G2 = 2;
		/** the network is 3g */
		public static final int G3 = 3;
		/** the network is wifi */
		public static final int WIFI = 4;
		/** the network is no wifi */
		public static final int NO_WIFI = 5;
	}

	public static final class DBCons {
		/** name of task db table */
		public static final String TB_TASK = "local_task";

		public static final String TB_TASK_ID = "task_id";

		/** sql of creating task db table */
		public static final String TB_TASK_SQL_CREATE = "CREATE TABLE "
				+ "local_task(task_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "apk_id CHAR, " + "apk_name CHAR, "
				+ "package_name CHAR, "
				+ "apk_url CHAR, " + "photo_url CHAR, "
				+ "download_status INTEGER, " + "progress_size LONG, "
				+ "start_pos LONG, " + "end_pos LONG)"; 

		/** sql of dropping old task db table on upgrade */
		public static final String TB_TASK_SQL_UPGRADE = "DROP TABLE IF EXISTS task_info";

		public static final String TB_TASK_APK_ID = "apk_id";

		public static final String TB_TASK_APK_NAME = "apk_name";

		public static final String TB_TASK_APK_PHOTO_URL = "photo_url";

		public static final String TB_TASK_APK_URL = "apk_url";
		
		public static final String TB_TASK_APK_PACKAGENAME = "package_name";

		public static final String TB_TASK_DOWNLOAD_STATUS = "download_status";

		public static final String TB_TASK_PROGRESS = "progress_size";

		public static final String TB_TASK_START_POS = "start_pos";

		public static final String TB_TASK_STOP_POS = "end_pos";
	}

	/**
	 * These are RandomAccessFile mode strings. "rwd" writes file content to storage on every
	 * write, and "rws" also writes metadata.
	 */
	public static final class AccessModes {
		/** Access mode of read */
		public static final String ACCESS_MODE_R = "r";
		/** Access mode of read/write */
		public static final String ACCESS_MODE_RW = "rw";
		/** Access mode of read/write operate would be synchronize */
		public static final String ACCESS_MODE_RWS = "rws";
		/** Access mode of read/write synchronize data */
		public static final String ACCESS_MODE_RWD = "rwd";
	}

}
