package com.zallevan.officehelper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 大图压缩
 */
public class BigImageFileUtil {

	/**
	 * Scales the image in file down to fit maxWidth x maxHeight (aspect kept) and writes it back
	 * to the same file as JPEG. A file that already fits, or that is not a readable image, is left
	 * as it is.
	 *
	 * @return file
	 */
	public static File resizeImageFile(File file, int maxWidth, int maxHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w <= 0 || h <= 0 || (w <= maxWidth && h <= maxHeight)) {
			return file;
		}
		// decode at the largest power-of-two reduction that still covers the target size
		opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		while (w / (opts.inSampleSize * 2) >= maxWidth && h / (opts.inSampleSize * 2) >= maxHeight) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
		if (bitmap == null) {
			return file;
		}
		float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
