package com.zallevan.officehelper.cache;

import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 语音文件缓存：one file per URL in getCacheFilePath()/voiceCache.
 */
public class VoiceFileCache {

	private final File dir;

	public VoiceFileCache() {
		dir = new File(FileUtil.getCacheFilePath(), "voiceCache");
	}

	/**
	 * @return the cached file of url, null when there is none
	 */
	public File getCacheFile(String url) {
		File file = new File(dir, ImageFileCache.cacheName(url));
		return file.isFile() ? file : null;
	}

	/**
	 * Saves the whole stream as the file of url and closes it. The file appears only once it is
	 * complete.
	 */
	public void saveWavFile(InputStream in, String url) throws IOException {
		dir.mkdirs();
		File file = new File(dir, ImageFileCache.cacheName(url));
		File part = new File(dir, file.getName() + ".part");
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("cannot save " + file);
		}
	}
}
