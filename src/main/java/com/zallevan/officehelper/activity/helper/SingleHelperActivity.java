/*
 * Shows one full-screen guide image and closes on tap. The image is a drawable resource id taken
 * from the intent extra and set as the view's background; tapping it finishes the activity with no
 * exit animation.
 */
package com.zallevan.officehelper.activity.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jw.cjzc.c.R;

/**
 * 图片查看
 */
public class SingleHelperActivity extends Activity {

    /**
     * Extra holding a drawable resource id; when it is absent, helper1 is shown.
     */
    public static final String EXT_INT_IMAGE_ID = "helperImageId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_helper);
        {
            ((ImageView) findViewById(R.id.helper_iv)).setBackgroundResource(getIntent().getIntExtra(EXT_INT_IMAGE_ID, R.drawable.helper1));
            findViewById(R.id.helper_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
        }
    }
}
