/*
 * Shows a picture from a message full screen and lets the user pan it with one finger and
 * pinch-zoom it with two. The image comes either from the server, when the "flag" extra is true,
 * loaded through the Universal Image Loader from serverURL plus the given path, or from a local
 * file when the intent action is "-1". Touch handling moves and scales the image through matrix,
 * rebuilt from savedMatrix on each move using the shared mode, start, mid and oldDist fields. The
 * toolbar's save button copies the picture into the picture save directory: a local file is copied
 * at once, and a server picture is downloaded first and copied in the download callback.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jw.cjzc.c.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 消息中查看图片(拖动缩放)
 */
public class ViewPhotoActivity extends BaseActivityWithPattern {
    private static final String TAG = "Touch";

    private MessageDataUpdate mMessageDataUpdate;
    /**
     * Taken from the intent action; "-1" marks a local picture whose path is in the "localPicPath"
     * extra, and any other value takes the server path.
     */
    private String messageIdString;// message id
    private ImageView photoImageView;
    private ProgressBar loadPhotoProgressBar;
    private Bitmap bmp;
    // These matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix at the start of a drag or pinch. Each move rebuilds matrix from this
     * snapshot plus the total change since the start, so per-event changes do not compound.
     */
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    /**
     * Touch mode: DRAG after one finger goes down, ZOOM after a second finger goes down far enough
     * from the first, NONE once any extra finger lifts.
     */
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    /**
     * Midpoint between the two fingers when the pinch began; it is the pivot for every scale in
     * that pinch.
     */
    PointF mid = new PointF();
    /**
     * Finger distance when the pinch began; the scale on each move is the current distance divided
     * by this.
     */
    float oldDist;

    // zoom button
    private Button zoomIn;
    private Button zoomOut;

    // zoom matrix
    private float scaleWidth = 1.0f;
    private float scaleHeight = 1.0f;
    private int zoom_level = 0;
    // zoom in & out ratio
    private static final double ZOOM_IN_SCALE = 1.25;
    private static final double ZOOM_OUT_SCALE = 0.8;
    private Bitmap photoBitmap;
    private Bitmap zoomedBMP;
    private ImageView view;

    /**
     * True only when the "flag" extra is set; photoUrl then holds a path that is appended to the
     * server base URL.
     */
    boolean fromServer = false;
    String photoUrl = "";
    Bitmap bit = null;

    AsyncImageLoader imageLoader;
    ToolBar toolBar;
    /**
     * Server base URL from preferences, prefixed to photoUrl both for display and for saving.
     */
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_photo);

        // The action string is used as a message id here, not as an intent action to dispatch on.
        messageIdString = getIntent().getAction();

        try {
            fromServer = getIntent().getBooleanExtra("flag", false);
            if (fromServer) {
                photoUrl = getIntent().getStringExtra("photoUrl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty default means a relative photo path is used as it stands.
        url = MyApplication.getPref().getString("serverURL", "");

        ToolBar toolBar = new ToolBar(this);
        // The right image button is hidden and a text button labelled for saving takes its place.
        ToolBar.hideRightButton();
        toolBar.setToolbarCentreText("");
        toolBar.showRightTextButton();
        toolBar.setToolbarRightText("保存");
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name keeps the leading '/', so dir + name forms a path: "a/b/c.jpg"
                // gives "/c.jpg". A local picture ("-1") is saved from its own file.
                String path = "-1".equals(messageIdString) ? getIntent().getStringExtra("localPicPath") : photoUrl;
                saveMessagePic("-1".equals(messageIdString) ? path : url + photoUrl, path.substring(path.lastIndexOf("/")));
            }
        });

        imageLoader = new AsyncImageLoader();

        loadPhotoProgressBar = (ProgressBar) findViewById(R.id.view_message_view_photo_progress);
        photoImageView = (ImageView) findViewById(R.id.view_message_view_photo);
        // Closes the viewer on a tap; it fires only when the touch listener lets the up event
        // through, which it does for short taps.
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        photoImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                // Masking with ACTION_MASK strips the pointer index bits, so second-finger down
                // and up events match the POINTER cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // Returns false so the view's own touch handling still sees the press,
                        // which click detection needs.
                        savedMatrix.set(matrix);
                        start.set(event.getX(), event.getY());
                        Log.d(TAG, "mode=DRAG");
                        mode = DRAG;
                        return false;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        oldDist = spacing(event);
                        Log.d(TAG, "oldDist=" + oldDist);
                        // Pinches starting with fingers 10 px apart or less are ignored, which
                        // keeps oldDist away from values near zero that would blow up the scale.
                        if (oldDist > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, event);
                            mode = ZOOM;
                            Log.d(TAG, "mode=ZOOM");
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        float distance = event.getX(0) - start.x;
                        float distance2 = event.getY(0) - start.y;
                        float moveDistance = (float) Math.sqrt(distance
                                * distance + distance2 * distance2);
                        long durationTime = event.getEventTime()
                                - event.getDownTime();
                        // A tap is a release within 5 px and 100 ms of the press: moving 3 px in
                        // 80 ms returns false, the view handles the release and the click listener
                        // closes the viewer, while a longer or farther touch is consumed so a drag
                        // does not close it.
                        if (moveDistance < 5f && durationTime < 100) {
                            return false;
                        }
                        return true;

                    case MotionEvent.ACTION_POINTER_UP:
                        // After a finger lifts the mode stays NONE until the next first-finger
                        // press, so further moves leave the image where it is.
                        mode = NONE;
                        Log.d(TAG, "mode=NONE");
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        if (mode == DRAG) {
                            // Translates by the total offset since the press: pressing at
                            // (100,100) and moving to (130,90) shifts the snapshot by (30,-10).
                            matrix.set(savedMatrix);
                            matrix.postTranslate(event.getX() - start.x,
                                    event.getY() - start.y);
                        } else if (mode == ZOOM) {
                            float newDist = spacing(event);
                            Log.d(TAG, "newDist=" + newDist);
                            if (newDist > 10f) {
                                matrix.set(savedMatrix);
                                // If fingers 100 px apart move to 150 px, scale is 1.5, applied to
                                // the snapshot about the pinch midpoint.
                                float scale = newDist / oldDist;
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }

                        // Applied on every move, including in NONE mode, where matrix is
                        // unchanged.
                        view.setImageMatrix(matrix);
                        return true;

                    default:
                        return false;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so a local picture is fitted to the screen again and any earlier
        // pan or zoom is reset.
        if (fromServer) {
            ImageTool.drawableToBitmapByBD(getResources().getDrawable(R.drawable.view_message_image_loading));
            if (StringUtil.isNotBlank(photoUrl)) {
                // The load runs asynchronously; a blank path leaves the view as it is.
                ImageLoader.getInstance().displayImage(url + photoUrl, photoImageView);
            }

        } else {
            displayPreview(messageIdString);
            // Local pictures are decoded straight from the file. decodeStream returns null for an
            // unreadable image, and then nothing is shown.
            if ("-1".equals(messageIdString)) {
                // The stream is closed automatically; a missing or unreadable file is printed as
                // an IOException and the view stays empty.
                try (FileInputStream in = new FileInputStream(new File(
                        getIntent().getStringExtra("localPicPath")))) {
                    Bitmap localPic = BitmapFactory.decodeStream(in);
                    if (localPic != null) {
                        displayImageCenter(photoImageView, localPic);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void displayImageCenter(ImageView view, Bitmap bitmap) {
        float dispWidth;
        float dispHeight;
        // Display.getSize exists from API 13; older devices use the display's getWidth and
        // getHeight instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
            dispHeight = size.y;
            dispWidth = size.x;
        } else {
            dispWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            dispHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        }
        int sbar = 0;
        try {
            // The status bar height is read by reflection from the platform's internal dimension
            // resources; if any step fails, sbar stays 0 and the full screen height is used.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
        }
        dispHeight -= sbar;

        float imgHeight = bitmap.getHeight();
        float imgWidth = bitmap.getWidth();
        float scaleH = dispHeight / imgHeight;
        float scaleW = dispWidth / imgWidth;
        // Both factors become the smaller one, so the whole image fits: on a 1080 by 1860 area, a
        // 540 by 1240 image gives 2.0 across and 1.5 down, so 1.5 is used.
        if (scaleH > scaleW) {
            scaleH = scaleW;
        } else {
            scaleW = scaleH;
        }
        // 重置matrix，防止叠加
        matrix.reset();
        // Continuing the example, the offsets are ((1080 - 810) / 2, (1860 - 1860) / 2) = (135,
        // 0). Scaling about that same point keeps the top-left corner there, so the image covers x
        // 135 to 945 and y 0 to 1860.
        matrix.postTranslate(
                (dispWidth - imgWidth * scaleH) / 2,
                (dispHeight - imgHeight * scaleW) / 2);
        matrix.postScale(scaleH, scaleW, (dispWidth - imgWidth * scaleH) / 2,
                (dispHeight - imgHeight * scaleW) / 2);
        view.setImageMatrix(matrix);
        view.setImageBitmap(bitmap);
    }

    private void displayPreview(String messageIdString) {
        String picPathString = null;
        if (picPathString != null) {
            displayImageCenter(photoImageView, BitmapFactory.decodeFile(picPathString));
        }
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // Reads the first two pointers; it is called only on a second-finger press and on moves in
        // ZOOM mode, where at least two fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        // Fingers at (100,200) and (300,400) give a midpoint of (200,300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Shows a start toast, then fails early on a null URL or missing save directory. Otherwise it
     * downloads, copies the file into the save directory and reports the result by toast. fileName
     * must begin with a separator. For a local picture url is its file path, copied as it is.
     */
    protected void saveMessagePic(String url, String fileName) {
        Util.sendToast(getString(R.string.message_session_save_pic_start));
        if (url == null) {
            Util.sendToast(getString(R.string.message_session_save_pic_failed));
            return;
        } else {
            File dir = FileUtil.getPicSaveDir();
            if (dir == null) {
                Util.sendToast(getString(R.string.message_session_save_pic_failed));
                return;
            } else {
                // The path is built by string concatenation, so fileName supplies the separator
                // between the directory and the name.
                final File imageFile = new File(dir + fileName);
                // Progress reports are ignored. downloadFinish copies the received file to
                // imageFile and reports success or failure by toast.
                DownlaodFile.OnDownlaodUpdate copy = new DownlaodFile.OnDownlaodUpdate() {

                    @Override
                    public void progressUpdate(int progress, int totalSize, String url) {

                    }

                    @Override
                    public void downloadFinish(File file, String url) {
                        try {
                            FileUtil.copyFile(file, imageFile);
                            // Runs only if copyFile returned without an exception, so a failed
                            // copy is never announced as saved.
                            FileUtil.refreshImageFile(ViewPhotoActivity.this, imageFile);
                            Util.sendToast(getString(R.string.message_session_save_pic_success));
                        } catch (FileNotFoundException e) {
                            Util.sendToast(getString(R.string.message_session_save_pic_failed));
                            Util.print("ImageFileCache", "FileNotFoundException");
                        } catch (IOException e) {
                            Util.sendToast(getString(R.string.message_session_save_pic_failed));
                            Util.print("ImageFileCache", "IOException");
                        }
                    }
                };
                if ("-1".equals(messageIdString)) {
                    // A local picture needs no download: its own file is passed straight to the
                    // finish callback as the source of the copy.
                    copy.downloadFinish(new File(url), url);
                } else {
                    // The download is started and the callback is then registered under the same
                    // URL, so downloadFinish receives the downloaded file for copying.
                    DownlaodFile.downloadFile(url);
                    DownlaodFile.requestUpdateProgress(url, copy);
                }
            }
        }
    }

}
