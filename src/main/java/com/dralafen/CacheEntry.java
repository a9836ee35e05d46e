/*
 * Keeps a JSON string with an expiry time in whole epoch seconds; any non-positive ttl becomes -1
 * and never expires.
 */
package com.dralafen;

class CacheEntry {
	private int timestamp;
	private int ttl;
	private int expiresAt;
	private boolean stale;
	String data;

	public CacheEntry(String data, int ttl, boolean stale) {
		this.ttl = ttl;
		if (ttl <= 0) {
			this.ttl = -1;
		}
		timestamp = (int) (System.currentTimeMillis() / 1000);
		expiresAt = -1;
		if (ttl > 0) {
			expiresAt = this.ttl + timestamp;
		}
		this.data = data;
		this.stale = stale;
	}

	public final boolean isExpired() {
		// Example: ttl 60 created at second 1000 gives expiresAt 1060, so the entry is expired
		// from second 1061.
		return (ttl >= 0) && (expiresAt < (int) (System.currentTimeMillis() / 1000));
	}

	public final boolean isStale() {
		return isExpired() && stale;
	}
}
