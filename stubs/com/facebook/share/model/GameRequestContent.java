// Stand-in for the Facebook SDK's GameRequestContent (the Facebook SDK can't be had here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class GameRequestContent extends ShareModel {
    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        /** The title. */
        public Builder c(String title) {
            content.extras.putString("title", title);
            return this;
        }

        /** The message. */
        public Builder a(String message) {
            content.extras.putString("message", message);
            return this;
        }

        /** The recipients. */
        public Builder a(List<String> recipients) {
            content.extras.putStringArrayList("to", new ArrayList<>(recipients));
            return this;
        }

        /** The data sent with the request. */
        public Builder b(String data) {
            content.extras.putString("data", data);
            return this;
        }

        /** Builds the content. */
        public GameRequestContent a() {
            // Returns one shared object, unlike the SDK, which builds a new one.
            return content;
        }
    }
}
