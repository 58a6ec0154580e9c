// Stand-in for the GDT ads SDK's video options, which no registry serves.
// The options are ignored: the stand-in never delivers a video ad.
package com.qq.e.ads.cfg;

public class VideoOption {
    private VideoOption(Builder builder) {
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
