// Stand-in for the Facebook SDK's ShareLinkContent (the Facebook SDK can't be had here).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareModel {
    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        /** The link. */
        public Builder a(Uri contentUrl) {
            content.extras.putString("link", String.valueOf(contentUrl));
            return this;
        }

        /** The quote. */
        public Builder f(String quote) {
            content.extras.putString("quote", quote);
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            // Null throws here; the SDK's builder accepts null.
            content.extras.putString("hashtag", hashtag.hashtag);
            return this;
        }

        /** Builds the content. */
        public ShareLinkContent a() {
            return content;
        }
    }
}
