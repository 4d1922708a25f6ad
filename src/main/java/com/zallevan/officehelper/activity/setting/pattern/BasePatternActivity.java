/*
 * Provides the shared screen for drawing an unlock pattern, which the setup, change and unlock
 * screens build on. onCreate loads the layout, binds the views, shows the user's photo, sets a
 * minimum pattern length of 5 and installs a touch listener on the pattern view. Subclasses use
 * setTip, setError and hidTip to drive the single message line, setComplateCallback to receive
 * each finished drawing, and resetView to clear it. The hasError flag links setError to that touch
 * listener, so an error message stays on screen until the user next touches the pattern.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveza.locus.LocusPassWordView;
import com.jw.cjzc.c.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

public class BasePatternActivity extends BaseActivity {
    /**
     * Passed to the pattern view in onCreate as its minimum pattern length.
     */
    private static final int MIN_PASSWD_LENGTH = 5;
    private TextView forgotView;

    private TextView tipView;

    private TextView skipView;

    private LocusPassWordView patternView;

    /**
     * Set to true by setError and set back to false by the touch listener, which hides the tip on
     * the first touch after an error.
     */
    private boolean hasError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView, so these two
        // lines must stay in this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_pattern);
        initViews();
        initPhoto();
        // setMinLength and setOnTouchListener work on patternView, so they must come after
        // initViews has bound it.
        setMinLength(MIN_PASSWD_LENGTH);
        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false does not consume the event, so the pattern view still handles
                // the same touch. A view holds only one touch listener, so a subclass that calls
                // setOnTouchListener replaces this hide-on-touch behaviour.
                if (hasError) {
                    hasError = false;
                    hidTip();
                }
                return false;
            }
        });
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.pattern_tip);
        skipView = (TextView) findViewById(R.id.pattern_skip);
        forgotView = (TextView) findViewById(R.id.pattern_forgot_tv);
        patternView = (LocusPassWordView) findViewById(R.id.pattern_view);
    }

    /**
     * Reads the photo URL from the "userphotoweb" preference, with an empty default. A non-null
     * bitmap returned by loadDrawable is shown at once through getRoundedBitmap, and a bitmap
     * delivered later to the callback is shown through getRoundedBlodBitmap.
     */
    private void initPhoto() {
        final ImageView photoView = (ImageView) findViewById(R.id.pattern_logo_iv);
        AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
                photoView.setImageBitmap(ImageTool.getRoundedBlodBitmap(bitmap));
            }
        };

        String photoUrl = MyApplication.getPref().getString("userphotoweb", "");

        Bitmap bitmap = new AsyncImageLoader().loadDrawable(photoUrl, callback);
        if (bitmap != null) {
            photoView.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
        }
    }

    protected void setTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
        tipView.setTextColor(Color.WHITE);
    }

    /**
     * Same as setTip, but it also marks hasError and uses red text, so the next touch on the
     * pattern hides the message.
     */
    protected void setError(String error) {
        hasError = true;
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(error);
        tipView.setTextColor(Color.parseColor("#cf2424"));
    }

    protected void hidTip() {
        tipView.setVisibility(View.INVISIBLE);
    }

    /**
     * Tapping skip turns off the pattern feature for the whole app, opens MainActivity with no
     * transition animation and closes this screen.
     */
    protected void showSkip() {
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PatternUtil.setPatternEnableStatus(false);
                startActivity(new Intent(BasePatternActivity.this, MainActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }

        });
    }

    /**
     * Makes the link visible and returns it, so the subclass can attach its own click handler.
     */
    protected TextView enableForgotView() {
        forgotView.setVisibility(View.VISIBLE);
        return (TextView) findViewById(R.id.pattern_forgot_tv);
    }

    /**
     * Each call replaces the previous listener. PatternModifyActivity relies on this to switch
     * between its first and second drawing steps.
     */
    protected void setComplateCallback(LocusPassWordView.OnCompleteListener listener) {
        patternView.setOnCompleteListener(listener);
    }

    protected void setOnTouchListener(View.OnTouchListener listener) {
        patternView.setOnTouchListener(listener);
    }

    protected void resetView() {
        patternView.clearPassword();
    }

    protected void setMinLength(int length) {
        patternView.setPasswordMinLength(length);
    }
}
