// Plain stand-in for the Simple Facebook library (com.sromku:simple-fb), which no registry here serves.
// Only the members the app calls; nothing is sent to Facebook.
package com.sromku.simple.fb.entities;

public class Feed {
    private String name;
    private String description;
    private String link;

    public static class Builder {
        private final Feed feed = new Feed();

        public Builder setName(String name) {
            feed.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            feed.description = description;
            return this;
        }

        public Builder setLink(String link) {
            feed.link = link;
            return this;
        }

        public Feed build() {
            return feed;
        }
    }
}
