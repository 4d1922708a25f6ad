package com.zallevan.officehelper.util;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 解压
 */
public class ZipUtils {

	/**
	 * Extracts every entry of zipFile into folderPath (created if missing), keeping the entries'
	 * relative paths.
	 *
	 * @throws ZipException when zipFile is not a zip, or an entry would land outside folderPath
	 */
	public static void upZipFile(File zipFile, String folderPath) throws IOException {
		File root = new File(folderPath);
		root.mkdirs();
		String rootPath = root.getCanonicalPath() + File.separator;
		ZipFile zf = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(root, entry.getName());
				if (!out.getCanonicalPath().startsWith(rootPath)) {
					throw new ZipException("entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				FileUtil.saveStream(zf.getInputStream(entry), out);
			}
		} finally {
			zf.close();
		}
	}
}
