/*
 * Saves message images as JPEG files, turns a captured photo into a rotated upload-size copy plus
 * a thumbnail, and trims the cache folders. The Context supplies the app files and cache
 * directories that all paths are built from. saveLocalPhoto builds a path under getPath and hands
 * the write to saveImageFile. getSubnailPhoto uses computeInitialSampleSize to decode a smaller
 * bitmap, then scales it, applies the EXIF rotation and overwrites the source file. clearCacheFile
 * uses getCachePath and FileComparator to delete the oldest files beyond the per-folder limits.
 */
package com.zallevan.officehelper.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;

import com.zallevan.officehelper.constants.ClientConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class ImageManager {

    private Context mContext;
    public static final int THUMBNAIL_IMAGE_SIZE = 160;//缩小图长边大小
    public static final int MAX_UPLOAD_IMAGE_SIZE = 720;//最大上传图长边大小
    public static final int MAX_IMAGE_CACHE_COUNT = 100;//可缓存图片的最大数量
    public static final int MAX_WAV_CACHE_COUNT = 100;//可缓存语音文件的最大数量

    private SharedPreferences mSharedPreferences;

    /**
     * Subfolder names under getCachePath; clearCacheFile creates each one if absent and caps how
     * many files it holds.
     */
    public static final String MESSAGE_IMAGE_FLODER = "messageimage";
    public static final String MESSAGE_PREVIEW_FLODER = "messagepreviewimage";
    public static final String MESSAGE_WAV_FLODER = "messagewav";

    /**
     * Both constants hold the same folder name, so either one passed to saveLocalPhoto writes into
     * the same directory.
     */
    public static final String PERSONALFLODER = "contact";
    public static final String CONTACTFLODER = "contact";
    /**
     * Opens the private preference file "smartofficepreferences" once, at construction.
     */
    public ImageManager(Context context) {
        mContext = context;
        mSharedPreferences = mContext
                .getSharedPreferences("smartofficepreferences",
                        Context.MODE_PRIVATE);
    }

    /**
     * 拍照后,把图像保存到本地,返回图像全路径
     *
     * @param bitmap
     * @param imageName
     * @param personalFloder 本地目录名
     */
    public String saveLocalPhoto(Bitmap bitmap, String imageName,
                                 String personalFloder) {
        // The folder sits under the internal files directory, e.g. files/contact/ for
        // personalFloder "contact", and the result is that folder plus imageName.
        String saveDirString = getPath() + "/" + personalFloder + "/";
        boolean mark = saveImageFile(bitmap, saveDirString, imageName);
        // Returns null whenever saveImageFile reports false, so callers must check for null before
        // using the path.
        if (!mark) {
            return null;
        } else {
            return saveDirString + imageName;
        }
    }

    /**
     * 拍照后,把图像保存到本地
     *
     * @param bitmap
     * @param saveDirString
     * @param imageName
     */
    public boolean saveImageFile(Bitmap bitmap, String saveDirString,
                                 String imageName) {
        boolean result = false;
        File file = new File(saveDirString);
        // mkdirs also creates any missing parent folders; its return value is not checked, and a
        // missing folder shows up later as an IOException.
        if (!file.exists()) {
            file.mkdirs();
        }
        File mFile = new File(saveDirString, imageName);
        // An older file with the same name is removed first, so the new JPEG always replaces it
        // rather than being appended to it.
        if (mFile.exists()) {
            mFile.delete();
        }
        File myCaptureFile = new File(saveDirString, imageName);
        BufferedOutputStream bos = null;
        try {
            myCaptureFile.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bitmap.compress(Bitmap.CompressFormat.JPEG, ClientConfig.IMAGE_COMPRESS_RATE, bos);
            bos.flush();
            // Set only after flush returns without an IOException; any exception along the way
            // leaves result false.
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Errors while closing are ignored, so a close failure does not turn a true result
            // back to false.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /**
     * 删除本地图像文件
     *
     */
    public void deleteLocalImage(String fullImageName) {
        File imageFile = new File(fullImageName);
        // The boolean from delete is dropped, so a missing file or a failed delete passes
        // silently.
        imageFile.delete();
    }

    /**
     * Internal app storage; saveLocalPhoto builds every photo path from this.
     */
    public String getPath() {
        return mContext.getFilesDir().getPath();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public String getCachePath() {
        String cachePath = null;
        // Order of choice: the external cache dir when storage is mounted, then external root plus
        // "/.wsoh" if that dir is null or the API is older than FROYO, and otherwise the internal
        // cache dir. It can return null when storage is mounted but both external lookups give
        // null.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                File cacheFile = Environment.getExternalStorageDirectory();
                if (cacheFile != null) {
                    cachePath = cacheFile.getPath() + "/.wsoh";
                }
            } else {
                File cacheFile = mContext.getExternalCacheDir();
                if (cacheFile != null) {
                    cachePath = cacheFile.getPath();
                } else {
                    cacheFile = Environment.getExternalStorageDirectory();
                    if (cacheFile != null) {
                        cachePath = cacheFile.getPath() + "/.wsoh";
                    }
                }
            }
        } else {
            cachePath = mContext.getCacheDir().getPath();
        }

        return cachePath;
    }

    /**
     * Result of getSubnailPhoto; the fields are set only on success, and failure returns null
     * instead of an empty object.
     */
    public static class ThumbnailPhoto {
        /** 缩略图宽度 */
        public int thumbWidth;
        /** 缩略图高度 */
        public int thumbHeight;
        /** 旋转并缩小后的图片文件 */
        public File rotaedFile;
        /** 缩略图片文件 */
        public File thumbPictureFile;

    }

    /**
     * Rewrites photoFile in place as the rotated upload-size JPEG and writes the thumbnail to
     * thumbPhotoFile. Each null return before the file swap leaves both files untouched.
     */
    public ThumbnailPhoto getSubnailPhoto(File photoFile, File thumbPhotoFile) {
        ThumbnailPhoto thumbnailPhoto = new ThumbnailPhoto();
        if (!photoFile.exists()) {
            thumbnailPhoto = null;
            return null;
        }
        /* 获取原始图片 */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the bounds into opts.outWidth and outHeight without allocating
        // pixels, so the sample size can be chosen before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile.getPath(),opts);
        opts.inSampleSize = computeInitialSampleSize(opts, MAX_UPLOAD_IMAGE_SIZE, -1);
        opts.inJustDecodeBounds = false;
        Bitmap photoBitmap = BitmapFactory.decodeFile(photoFile.getPath(),opts);
        // Null when the file cannot be decoded as an image.
        if (photoBitmap == null) {
            return null;
        }
        /* 计算原始图片的宽高比 */
        float photoWHRatio = (float) photoBitmap.getWidth()
                / photoBitmap.getHeight();
        /* 计算缩小图图片尺寸 */
        /**
         * 如果原始图片的宽高比大于1,则原图为**横向图** 让最短边 THUMBNAIL_IMAGE_SIZE 等于, 原始图片短边
         */
        int maxUploudWidth = MAX_UPLOAD_IMAGE_SIZE;
        int maxUploadHeight = MAX_UPLOAD_IMAGE_SIZE;
        // Portrait case: a decoded 750x1000 has ratio 0.75, so the thumbnail is 160x213 and the
        // upload is 720x960.
        int uploadShortSide = Math.min(MAX_UPLOAD_IMAGE_SIZE,
                Math.min(photoBitmap.getWidth(), photoBitmap.getHeight()));
        // The short side becomes 160 for the thumbnail and at most 720 for the upload. A decoded
        // 1000x750 gives a 213x160 thumbnail and a 960x720 upload. A 640x480 source keeps its
        // size for the upload.
        if (photoWHRatio > 1) {
            thumbnailPhoto.thumbWidth = (int) (THUMBNAIL_IMAGE_SIZE * photoWHRatio);
            thumbnailPhoto.thumbHeight = THUMBNAIL_IMAGE_SIZE;
            maxUploudWidth = (int) (uploadShortSide * photoWHRatio);
            maxUploadHeight = uploadShortSide;
        } else {
            thumbnailPhoto.thumbWidth = THUMBNAIL_IMAGE_SIZE;
            thumbnailPhoto.thumbHeight = (int) (THUMBNAIL_IMAGE_SIZE / photoWHRatio);
            maxUploudWidth = uploadShortSide;
            maxUploadHeight = (int) (uploadShortSide / photoWHRatio);
        }

        /* 缩小图片并保存 */
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(photoBitmap,
                thumbnailPhoto.thumbWidth, thumbnailPhoto.thumbHeight, true);
        Bitmap uploadBitmap = Bitmap.createScaledBitmap(photoBitmap,
                maxUploudWidth, maxUploadHeight, true);

        // 按照片的EXIF方向信息旋转图片
        try {
            // The tag is read from photoFile, so this must stay before photoFile is moved aside and
            // rewritten below.
            ExifInterface exif = new ExifInterface(photoFile.getPath());
            // A missing tag yields ORIENTATION_UNDEFINED, which keeps degree 0 and makes the
            // rotation an identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            int degree = 0;
            switch (orientation) {
                // For 90 and 270 degrees the stored thumbnail width and height are swapped to
                // match the rotated bitmap. The upload size is not stored, so it needs no swap.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    // swap |thwidth| and |thheight|
                    int t;
                    t = thumbnailPhoto.thumbWidth;
                    thumbnailPhoto.thumbWidth = thumbnailPhoto.thumbHeight;
                    thumbnailPhoto.thumbHeight = t;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    // swap |thwidth| and |thheight|
                    t = thumbnailPhoto.thumbWidth;
                    thumbnailPhoto.thumbWidth = thumbnailPhoto.thumbHeight;
                    thumbnailPhoto.thumbHeight = t;
                    break;
            }
            Matrix m = new Matrix();
            m.postRotate(degree);
            thumbBitmap = Bitmap.createBitmap(thumbBitmap, 0, 0,
                    thumbBitmap.getWidth(), thumbBitmap.getHeight(), m, true);
            uploadBitmap = Bitmap.createBitmap(uploadBitmap, 0, 0,
                    uploadBitmap.getWidth(), uploadBitmap.getHeight(), m, true);
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to read EXIF returns null before photoFile is renamed, so the original
            // stays as it was.
            return null;
        }
        boolean result = true;
        BufferedOutputStream bos = null;
        // From here the original photo is replaced by the upload-size JPEG. It is kept aside until
        // both files are written; if a write fails, it is put back and null is returned.
        File originalFile = new File(photoFile.getPath() + ".orig");
        if (photoFile.exists()) {
            photoFile.renameTo(originalFile);
        }

        // The old thumbnail is deleted even though the original photo can be restored on failure,
        // so a failed run can leave no thumbnail at all.
        if (thumbPhotoFile.exists()) {
            thumbPhotoFile.delete();
        }
        try {

            photoFile.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(photoFile));
            uploadBitmap.compress(Bitmap.CompressFormat.JPEG, ClientConfig.IMAGE_COMPRESS_RATE, bos);
            bos.flush();
            // bos is reused for the thumbnail stream, so the first stream must be closed here; the
            // finally block only closes whichever stream bos holds last.
            bos.close();

            thumbPhotoFile.createNewFile();
            bos = new BufferedOutputStream(
                    new FileOutputStream(thumbPhotoFile));
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, ClientConfig.IMAGE_COMPRESS_RATE, bos);
            bos.flush();

        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
        }

        // On success the .orig backup is deleted; on failure it is renamed back over photoFile,
        // replacing any partly written upload file.
        if (result) {
            originalFile.delete();
            thumbnailPhoto.rotaedFile = photoFile;
            thumbnailPhoto.thumbPictureFile = thumbPhotoFile;
        } else {
            originalFile.renameTo(photoFile);
            thumbnailPhoto = null;
        }
        return thumbnailPhoto;
    }

    /**
     * Returns the largest whole factor that keeps both sides at or above minSideLength. With
     * getSubnailPhoto's (720, -1), a 4000x3000 bound gives min(5, 4) = 4, which decodes to
     * 1000x750. For a 640x480 bound, upperBound is 0, below lowerBound 1, so the method returns 1
     * and decodes at full size.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        // With minSideLength set to -1 the upper bound defaults to 128.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * 清理图片缓存
     */
    public void clearCacheFile() {
        String cachePath = getCachePath();
        String cachePathString = cachePath + "/" + MESSAGE_IMAGE_FLODER + "/";
        File imageCacheFloder = new File(cachePathString);
        if (!imageCacheFloder.exists()) {
            // mkdir creates only the last folder level, so the cache path itself must already
            // exist for these folders to appear.
            imageCacheFloder.mkdir();
        }
        String imagePreviewCacheFloderPath = cachePath + "/" + MESSAGE_PREVIEW_FLODER + "/";
        File imagePreviewCacheFloder = new File(imagePreviewCacheFloderPath);
        if (!imagePreviewCacheFloder.exists()) {
            imagePreviewCacheFloder.mkdir();
        }
        String wavCacheFloderPath = cachePath + "/" + MESSAGE_WAV_FLODER + "/";
        File wavCacheFloder = new File(wavCacheFloderPath);
        if (!wavCacheFloder.exists()) {
            wavCacheFloder.mkdir();
        }
        File[] imagefiles = imageCacheFloder.listFiles();
        // Files are sorted oldest first, and the first length minus 100 entries are deleted, e.g.
        // 130 files lose the 30 oldest and the 100 newest remain. A null listing or 100 files or
        // fewer leaves the folder untouched.
        if (null != imagefiles && imagefiles.length > MAX_IMAGE_CACHE_COUNT) {
            FileComparator cmp = new FileComparator();
            Arrays.sort(imagefiles, cmp);
            for (int i = 0; i < imagefiles.length - MAX_IMAGE_CACHE_COUNT; i++) {
                imagefiles[i].delete();
            }
        }

        // The preview folder shares the image limit, MAX_IMAGE_CACHE_COUNT.
        imagefiles = imagePreviewCacheFloder.listFiles();
        if (null != imagefiles && imagefiles.length > MAX_IMAGE_CACHE_COUNT) {
            FileComparator cmp = new FileComparator();
            Arrays.sort(imagefiles, cmp);
            for (int i = 0; i < imagefiles.length - MAX_IMAGE_CACHE_COUNT; i++) {
                imagefiles[i].delete();
            }
        }

        // The voice folder uses its own limit, MAX_WAV_CACHE_COUNT, with the same oldest-first
        // deletion.
        File[] wavFiles = wavCacheFloder.listFiles();
        if (null != wavFiles && wavFiles.length > MAX_WAV_CACHE_COUNT) {
            FileComparator cmp = new FileComparator();
            Arrays.sort(wavFiles, cmp);
            for (int i = 0; i < wavFiles.length - MAX_WAV_CACHE_COUNT; i++) {
                wavFiles[i].delete();
            }
        }
    }

    /**
     * 按最后修改时间从早到晚排列文件
     */
    public class FileComparator implements Comparator<File> {

        /**
         * Compares the "key" entries of two maps by Chinese-locale collation and gives -1, 1 or 0.
         */
        public int compare(Map<String, String> o1, Map<String, String> o2) {
            String name1 = o1.get("key");
            String name2 = o2.get("key");

            Comparator cmp = Collator.getInstance(Locale.CHINA);

            if (cmp.compare(name1, name2) < 0)
                return -1;
            else if (cmp.compare(name1, name2) > 0)
                return 1;
            return 0;
        }

        @Override
        public int compare(File lhs, File rhs) {
            // lastModified gives 0 for a file it cannot read, so such files sort as oldest and are
            // deleted first.
            long lCreateTime = lhs.lastModified();
            long rCreateTime = rhs.lastModified();
            if (lCreateTime < rCreateTime)
                return -1;
            else if (lCreateTime > rCreateTime)
                return 1;
            return 0;
        }
    }

}
