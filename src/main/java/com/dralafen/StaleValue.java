package com.dralafen;

/**
 * Used as a wrapper to return objects that were stale and their
 * contents will be refreshed.
 */

public final class StaleValue<T> {
    /**
     * The value can be null when the stored JSON was null.
     */
    T value;

    public StaleValue(T value) {
        this.value = value;
    }
}
