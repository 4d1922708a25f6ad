/*
 * Turns a picked Uri into a file-system path. Document Uris from the external-storage, downloads
 * and media providers are mapped through their document id, other content Uris are queried for
 * their data column, and file Uris give their own path. getPath chooses the branch, and every
 * content branch ends in getDataColumn's content-resolver query. A case that matches no branch
 * returns null.
 */
package com.zallevan.officehelper.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri（含 4.4 之后的文档 Uri）转文件路径
 */
public class GetImagePathUtil {

	/**
	 * @return the file path behind uri (a file, a content or a document Uri), null if unknown
	 */
	public static String getPath(Uri uri, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form "type:rest", e.g. "primary:DCIM/a.jpg" or "image:42";
			// split[0] is the volume or type and split[1] is the rest.
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped: "primary:Download/x.pdf" gives the external
				// storage directory plus "/Download/x.pdf". Other volumes fall through to the null
				// at the end of this branch.
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A "raw:" id already holds the path after its four-character prefix.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				// Any other download id must be a numeric row id; a non-numeric id makes parseLong
				// throw, and the method returns null.
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = null;
				// Only image, video and audio map to a media table; for any other type contentUri
				// stays null and the branch returns null.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				if (contentUri != null) {
					// The row is chosen by its _ID, e.g. "image:42" queries the Images table with
					// _ID=42.
					return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
							new String[] { split[1] });
				}
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Queries the DATA column of uri, filtered by selection and args, and returns the first row's
	 * value. It returns null when there is no cursor, no row or the query throws, and the cursor
	 * is closed on every path.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
