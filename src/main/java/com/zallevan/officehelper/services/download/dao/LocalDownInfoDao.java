/*
 * Declares the storage operations for download records: list queries, a single lookup, an
 * existence check, an insert, updates of size, status and progress, a delete, and closing the
 * underlying connection. Only signatures are declared here, so the behaviour of each belongs to
 * the implementing class.
 */
package com.zallevan.officehelper.services.download.dao;

import com.zallevan.officehelper.services.download.cons.LocalDownInfo;

import java.util.List;

/**
 * Access to the download records (table local_task), keyed by the file URL.
 */
public interface LocalDownInfoDao {

	boolean hasNoInfo(String apkUrl);

	List<LocalDownInfo> getCompleteInfo();

	List<LocalDownInfo> getUnfinishedInfo();

	List<LocalDownInfo> getAllLocalResourceList();

	void insertDownLoadInfo(LocalDownInfo downLoadInfo);

	boolean updateCompeleteSize(LocalDownInfo info, String url);

	boolean updateDownLoadStatus(int status, String url);

	boolean updateFileSize(String url, long fileSize);

	LocalDownInfo getDownLoadInfo(String url);

	void closeConnection();

	boolean deleteDownLoadInfoByUrl(String url);
}
