package com.zallevan.officehelper.cache;

import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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
		FileUtil.saveStream(in, part);
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("cannot save " + file);
		}
	}
}
