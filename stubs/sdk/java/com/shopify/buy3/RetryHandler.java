// Stand-in for the storefront SDK: repeats a call with exponential backoff while a condition holds.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

public final class RetryHandler {
    final long delayNanos;
    final float multiplier;
    final int maxCount;
    final Condition<GraphResponse<?>> condition;

    private RetryHandler(Builder b) {
        delayNanos = b.delayNanos;
        multiplier = b.multiplier;
        maxCount = b.maxCount;
        condition = b.condition;
    }

    public static Builder exponentialBackoff(long delay, TimeUnit unit, float multiplier) {
        return new Builder(unit.toNanos(delay), multiplier);
    }

    boolean retry(GraphResponse<?> response) {
        try {
            return condition != null && condition.check(response);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static final class Builder {
        private final long delayNanos;
        private final float multiplier;
        private int maxCount = 1;
        private Condition<GraphResponse<?>> condition;

        private Builder(long delayNanos, float multiplier) {
            this.delayNanos = delayNanos;
            this.multiplier = multiplier;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> Builder whenResponse(Condition<GraphResponse<T>> condition) {
            this.condition = (Condition) condition;
            return this;
        }

        public Builder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public RetryHandler build() { return new RetryHandler(this); }
    }
}
