/*
 * Bean for one download record, carrying its identifiers, URL, status, counters, picture URL and
 * package name. It has no logic of its own; whatever writes the record keeps status and counters
 * consistent. Being Serializable, it can be put into an Intent as an extra and read back as a
 * copy, not as the same object.
 */
package com.zallevan.officehelper.services.download.cons;

import java.io.Serializable;

/**
 * One download record, a row of the local_task table. It travels to DownloadListService as an
 * intent extra, so it is Serializable.
 * downLoadStatus: 0 new, 1 downloading, 2 paused or failed, 3 finished.
 */
public class LocalDownInfo implements Serializable {

	/**
	 * Fixed version id, so a serialized record stays readable after compatible changes to the
	 * class; change it only when old serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String fileId;
	private String fileName;
	private String fileUrl;
	private int downLoadStatus;
	/**
	 * Counters and positions are longs, so values above Integer.MAX_VALUE fit without overflow.
	 */
	private long progressSize;
	private long startPos;
	private long endPos;
	private String photourl;
	private String packageName;

	public void setId(int id) {
		this.id = id;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getDownLoadStatus() {
		return downLoadStatus;
	}

	public void setDownLoadStatus(int downLoadStatus) {
		this.downLoadStatus = downLoadStatus;
	}

	public long getProgressSize() {
		return progressSize;
	}

	public void setProgressSize(long progressSize) {
		this.progressSize = progressSize;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(long startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(long endPos) {
		this.endPos = endPos;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
