// Stand-in for the Facebook SDK's ShareHashtag (the Facebook SDK can't be had here).
package com.facebook.share.model;

public class ShareHashtag {
    final String hashtag;

    private ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        /** Builds the hashtag. */
        public ShareHashtag a() {
            return new ShareHashtag(hashtag);
        }
    }
}
