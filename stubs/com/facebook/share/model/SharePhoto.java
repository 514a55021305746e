/*
 * Stand-in for the Facebook SDK (login and share), which needs the Facebook app or servers.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Holds only a bitmap and a caption, while the library's SharePhoto also carries an image URL.
 */
public final class SharePhoto {
    private final Bitmap mBitmap;
    private final String mCaption;

    private SharePhoto(Bitmap bitmap, String caption) {
        mBitmap = bitmap;
        mCaption = caption;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getCaption() {
        return mCaption;
    }

    public static final class Builder {
        private Bitmap mBitmap;
        private String mCaption;

        public Builder setBitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            mCaption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(mBitmap, mCaption);
        }
    }
}
