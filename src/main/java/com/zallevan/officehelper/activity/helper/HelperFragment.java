/*
 * Shows one page of a step-by-step guide inside a pager-style host. The host creates it with an
 * arguments Bundle holding a page index and a flag; onCreateView picks one of four guide images
 * from the index and, when the flag is set, shows an end button that closes the host activity with
 * no transition animation.
 */
package com.zallevan.officehelper.activity.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jw.cjzc.c.R;

/**
 * 新手引导内部fragment
 */
public class HelperFragment extends Fragment {

    /**
     * Argument keys a host must put in the fragment's Bundle: the index selects guide image 1 to 4
     * and the flag shows the end button.
     */
    public static final String ARG_INT_HELPER_INDEX = "index";
    public static final String ARG_BOOL_SHOW_BUTTON = "showButton";
    private static final String BG_DRAWABLE_NAME = "helper";
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_helper, container, false);
        // getArguments() must return a Bundle, or this line throws a NullPointerException. Missing
        // keys read as 0 and false, so no guide image is set and the end button keeps its layout
        // visibility.
        int helperIndex = getArguments().getInt(ARG_INT_HELPER_INDEX);
        boolean showEndButton = getArguments().getBoolean(ARG_BOOL_SHOW_BUTTON);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.helper_fragment_iv);

        // Indexes outside 1 to 4 leave the ImageView with whatever the layout gives it.
        if (helperIndex == 1) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.helper_image_1));
        } else if (helperIndex == 2) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.helper_image_2));
        } else if (helperIndex == 3) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.helper_image_3));
        } else if (helperIndex == 4) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.helper_image_4));
        }

        if (showEndButton) {
            Button endButton = (Button) rootView.findViewById(R.id.helper_fragment_end_bt);
            endButton.setVisibility(View.VISIBLE);
            endButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    // Called right after finish so the closing screen leaves without the default
                    // animation.
                    getActivity().overridePendingTransition(0, 0);
                }
            });
        }
        return rootView;
    }
}
