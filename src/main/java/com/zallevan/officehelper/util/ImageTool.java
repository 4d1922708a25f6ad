/*
 * Bitmap helpers: cutting a centred circle out of a picture with or without a white ring, removing
 * colour, drawing a Drawable into a bitmap, PNG encoding, and decoding an image read through the
 * content resolver. Both round-picture methods go through round. round and toGrayscale draw into a
 * fresh ARGB_8888 bitmap and leave their input unchanged.
 */
package com.zallevan.officehelper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zallevan.officehelper.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片处理：圆形头像、灰度、格式转换
 */
public class ImageTool {

	/**
	 * @return the centre square of bitmap cut to a circle
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		return round(bitmap, 0);
	}

	/**
	 * @return like getRoundedBitmap, with a bold white ring around the circle
	 */
	public static Bitmap getRoundedBlodBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// The ring is a sixteenth of the shorter side wide, but at least 2 px: a 100×80 bitmap
		// gives 80/16 = 5 px, and a 20×20 bitmap gives 2 px.
		return round(bitmap, Math.max(2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 16));
	}

	private static Bitmap round(Bitmap bitmap, int border) {
		if (bitmap == null) {
			return null;
		}
		// The output is a square of the shorter side, so a 200×100 bitmap gives a 100×100 circle.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix m = new Matrix();
		// Shifting the shader by half the cut-away length centres the square. For 200×100 the
		// shader moves 50 px left, so source columns 50–149 fill the circle.
		m.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(m);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		if (border > 0) {
			Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
			ring.setStyle(Paint.Style.STROKE);
			ring.setStrokeWidth(border);
			ring.setColor(Color.WHITE);
			// A stroke is centred on its path, so the radius is pulled in by half the stroke width
			// to keep the whole ring inside the bitmap edge.
			canvas.drawCircle(r, r, r - border / 2f, ring);
		}
		return out;
	}

	public static Bitmap toGrayscale(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to its grey level and leaves the alpha channel as it is.
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	public static Bitmap drawableToBitmapByBD(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// The drawable's own bitmap is returned, so the caller shares it with the drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no intrinsic size reports -1; clamping to 1 px keeps createBitmap's
		// sizes positive.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return out;
	}

	/**
	 * @return the bitmap as PNG bytes
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * @return the decoded image at uri, null when it cannot be read
	 */
	public static Bitmap getBitmapFromUri(Uri uri) {
		try {
			InputStream in = MyApplication.getContext().getContentResolver().openInputStream(uri);
			try {
				// decodeStream gives null when the data is not an image it can decode; an
				// exception thrown while opening or closing the stream ends in the catch, which
				// also returns null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
