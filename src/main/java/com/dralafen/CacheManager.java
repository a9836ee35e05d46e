/*
 * Two-level cache of values serialized to JSON with Gson: a HashMap in memory sits in front of
 * DiskCache, and each value is wrapped in a CacheEntry that is itself stored on disk as JSON.
 * Writes run on an AsyncTask that updates memory first and disk second. Reads try memory, then
 * disk, copying live disk entries back into memory. Every access to the map synchronizes on the
 * map itself, since background writes and callers reach it from different threads.
 */
package com.dralafen;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

public final class CacheManager {
    DiskCache diskCache;
    @SuppressWarnings("rawtypes")
    HashMap<String, CacheEntry> memoryCache;

    public static CacheManager instance;

    public CacheManager(DiskCache diskCache) {
        this.diskCache = diskCache;
        this.memoryCache = new HashMap<String, CacheEntry>();
    }

    private void writeAsync(String key, Object value, int TTL, WriteCallback completion) {
        new WriteTask(key, value, TTL, completion).execute();
    }

    @SuppressWarnings("rawtypes")
	private final class WriteTask extends AsyncTask {
        private final String key;
        private Exception error;
        private final Object value;
        private final int ttl;
        private final WriteCallback listener;
        private final boolean stale;

        private WriteTask(String key, Object value, int ttl, WriteCallback listener) {
            super();
            this.key = key;
            this.listener = listener;
            this.value = value;
            this.ttl = ttl;
            this.stale = false;
        }

        private Void writeEntry() {
            try {
                final String val = new Gson().toJson(value);
                final CacheEntry entry = new CacheEntry(val, ttl, stale);
                String toWrite = new Gson().toJson(entry);
                // Memory is updated before the disk write, so get can see the entry even if the
                // disk write then fails.
                synchronized (CacheManager.this.memoryCache) {
                    CacheManager.this.memoryCache.put(key, entry);
                }
                CacheManager.this.diskCache.write(key, toWrite);
            } catch (Exception e) {
                // Any failure, from Gson or from the disk, is kept in error rather than thrown out
                // of the background thread.
                this.error = e;
            }
            return null;
        }

        @Override
		protected final Object doInBackground(Object[] params) {
            return writeEntry();
        }

        @Override
        protected final void onPostExecute(Object result) {
        }
    }
    
    public final Object get(String key, Type type) {
        Object result = null;
        CacheEntry memCacheObject;
        synchronized (memoryCache) {
            memCacheObject = memoryCache.get(key);
        }
        // Returns the deserialized value, a StaleValue wrapper, or null; an expired memory entry
        // that is not stale falls through to the disk read.
        if (memCacheObject == null || memCacheObject.isExpired()) {
            if (memCacheObject != null && memCacheObject.isStale()) {
                result = new StaleValue(new Gson().fromJson(memCacheObject.data, type));
            } else {
                try {
                    String cacheString = this.diskCache.read(key);
                    if (cacheString != null) {
                        Gson g = new Gson();

                        memCacheObject = g.fromJson(cacheString, CacheEntry.class);

                        // A live disk entry is cached in memory and returned at once, skipping the
                        // rewrite below.
                        if (!memCacheObject.isExpired()) {
                            synchronized (memoryCache) {
                                memoryCache.put(key, memCacheObject);
                            }
                            return new Gson().fromJson(memCacheObject.data, type);
                        } else if (memCacheObject.isStale()) {
                            result = new StaleValue(new Gson().fromJson(memCacheObject.data, type));
                        }

                        // expired entry: rewrite it with a 120 second lifetime
                        Object value = g.fromJson(memCacheObject.data, type);
                        writeAsync(key, value, 120, new WriteCallback() {});
                    }
                } catch (Exception e) {
                    // Read errors are printed and swallowed, so the caller gets null or whatever
                    // stale value was already set.
                    e.printStackTrace();
                }
            }
        } else {
            Gson g = new Gson();
            result = g.fromJson(memCacheObject.data, type);
        }
        return result;
    }

    public final void put(String key, Object value) {
        // A TTL of -1 stores the value with no expiry and no callback.
        writeAsync(key, value, -1, null);
    }

    /**
     * Add an entry to cache where the value is null
     */
    @SuppressWarnings("unchecked")
	public final boolean putNull(String key) {
        try {
            Gson g = new Gson();
            String gson = g.toJson((Object) null);
            // Unlike put, this writes synchronously on the caller's thread and reports failure by
            // returning false.
            CacheEntry entry = new CacheEntry(gson, -1, false);
            String toWrite = g.toJson(entry);
            synchronized (memoryCache) {
                memoryCache.put(key, entry);
            }
            diskCache.write(key, toWrite);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
