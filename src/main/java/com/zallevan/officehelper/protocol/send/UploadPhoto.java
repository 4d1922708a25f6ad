/*
 * Avatar upload request. Sent through HttpRequest.uploadFile, photo becomes a JPEG part named
 * photo with file name photo.jpg, and because the bean has a token property, the stored token is
 * added only when token is null.
 */
package com.zallevan.officehelper.protocol.send;

import android.graphics.Bitmap;

/**
 * 上传头像：photo 以JPEG文件上传
 */
public class UploadPhoto {
    private String token;
    private Bitmap photo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
