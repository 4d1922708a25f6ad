/*
 * Gathers shared client settings: an image compression rate, request codes for taking or picking a
 * picture, message type codes, message action codes and the interval for showing message times.
 */
package com.zallevan.officehelper.constants;

/**
 * IMAGE_COMPRESS_RATE is the only field that is not final, so any code may change it for every
 * later reader. TIME_SLITE works out to 5 × 60 × 1000 = 300000 milliseconds.
 */
public class ClientConfig {
    /**
     * 图片压缩比例
     */
    public static int IMAGE_COMPRESS_RATE = 70;

    /**
     * 拍照选择
     */
    public static final int NEW_PICTURE_REQUEST = 0x01;

    /**
     * 图片选择
     */
    public static final int SELECT_PICTURE_REQUEST = 0x02;
    
    /**
     * 图片选择新版
     */
    public static final int SELECT_PICTURE_REQUEST_NEW = 0x03;

    /**
     * 消息分类
     */
    public static final String MESSAGE_TYPE_ALL = "0";

    /**
     * 内部消息
     */
    public static final String MESSAGE_TYPE_INTERNAL = "10";

    /**
     * 组提醒
     */
    public static final String MESSAGE_TYPE_GROUP = "61";

    /**
     * 定位
     */
    public static final int MESSAGE_LOCATION = 20172;
    
    /**
     * 多选
     */
    public static final int MESSAGE_COLLECT_SELECT = 40344;

    /**
     * 收藏
     */
    public static final int MESSAGE_COLLECT = 30258;

    /**
     * 时间间隔，超过5分钟显示一次
     */
    public static final long TIME_SLITE = 5 * 60 * 1000;
}
