/*
 * Pairs a picture's time value with its URL.
 */
package com.zallevan.officehelper.activity.message;

/**
 * 图片的时间及地址
 */
public class ImageItem {

    public long time;
    public String url;

    public ImageItem(long t, String u) {
        time = t;
        url = u;
    }
}
