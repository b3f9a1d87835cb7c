// Stand-in for the Facebook SDK's SharePhotoContent (the Facebook SDK can't be had here).
package com.facebook.share.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SharePhotoContent extends ShareModel {
    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();
        private final ArrayList<Bitmap> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo.bitmap);
            return this;
        }

        /** Builds the content. */
        public SharePhotoContent a() {
            content.extras.putParcelableArrayList("photos", photos);
            return content;
        }
    }
}
