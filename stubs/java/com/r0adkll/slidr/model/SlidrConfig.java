package com.r0adkll.slidr.model;

/**
 * Stand-in for the Slidr library's SlidrConfig (com.r0adkll:slidr is not served): the edge a
 * swipe-back starts from, the fling speed (px/s) and the share of the width that complete it.
 */
public final class SlidrConfig {
    private final SlidrPosition position;
    private final float velocityThreshold;
    private final float distanceThreshold;

    private SlidrConfig(Builder builder) {
        position = builder.position;
        velocityThreshold = builder.velocityThreshold;
        distanceThreshold = builder.distanceThreshold;
    }

    public SlidrPosition getPosition() {
        return position;
    }

    public float getVelocityThreshold() {
        return velocityThreshold;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }

    public static final class Builder {
        private SlidrPosition position = SlidrPosition.LEFT;
        private float velocityThreshold = 2400f;
        private float distanceThreshold = 0.25f;

        public Builder position(SlidrPosition position) {
            this.position = position;
            return this;
        }

        public Builder velocityThreshold(float velocityThreshold) {
            this.velocityThreshold = velocityThreshold;
            return this;
        }

        public Builder distanceThreshold(float distanceThreshold) {
            this.distanceThreshold = distanceThreshold;
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(this);
        }
    }
}
