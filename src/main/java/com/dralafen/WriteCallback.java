package com.dralafen;

/**
 * Handed to a cache write; CacheManager keeps it with the write and calls nothing on it.
 */
public interface WriteCallback {
}
