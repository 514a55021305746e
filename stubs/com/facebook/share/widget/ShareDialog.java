/*
 * Stand-in for the Facebook SDK (login and share), which needs the Facebook app or servers.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

/**
 * The share screen is whatever activity takes ACTION_SHARE, with the photos in EXTRA_PHOTOS and
 * their captions in EXTRA_CAPTIONS.
 */
public final class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final String EXTRA_PHOTOS = "photos";
    public static final String EXTRA_CAPTIONS = "captions";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Always true here, while the Facebook SDK answers false for content it has no way to show,
     * such as photos without the Facebook app installed.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE, callback,
                new CallbackManagerImpl.ResultParser<Sharer.Result>() {
                    @Override
                    public Sharer.Result parse(Intent data) {
                        return new Sharer.Result();
                    }
                });
    }

    public void show(SharePhotoContent content) {
        ArrayList<Bitmap> photos = new ArrayList<>();
        ArrayList<String> captions = new ArrayList<>();
        for (SharePhoto photo : content.getPhotos()) {
            photos.add(photo.getBitmap());
            captions.add(photo.getCaption());
        }
        Intent intent = new Intent(ACTION_SHARE)
                .putParcelableArrayListExtra(EXTRA_PHOTOS, photos)
                .putStringArrayListExtra(EXTRA_CAPTIONS, captions);
        mActivity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
