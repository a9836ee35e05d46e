/*
 * Persists one UTF-8 string per key in a DiskLruCache, naming each entry by the hex MD5 of the
 * key. read returns null on a miss and always closes the snapshot; write opens an edit, writes,
 * flushes and commits, and aborts the edit on an IOException before rethrowing it.
 */
package com.dralafen;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DiskCache {

	private final String digestAlgorithm = "MD5";
	private final String encoding = "UTF-8";
	private final int defaultMaxSize = 10 * 1024 * 1024;
	/**
	 * One value slot per entry; read and write both use index 0.
	 */
	private final int valueCount = 1;

	private File directory;
	private int maxSize;
	private int appVersion;

	private DiskLruCache cache;

	public DiskCache(File theDirectory, int theVersion) throws IOException {
		directory = theDirectory;
		appVersion = theVersion;
		maxSize = 8 * 1024 * 1024;
		// maxSize is fixed at 8 MiB here, so the cap handed to DiskLruCache is 8388608 bytes.
		long size = (maxSize <= 0) ? defaultMaxSize : maxSize;
		cache = DiskLruCache.open(directory, appVersion, valueCount, size);
	}

	private static boolean writeString(String value, DiskLruCache.Editor editor) throws IOException {
		boolean returnValue = true;

		OutputStream out = null;

		try {
			out = new BufferedOutputStream(editor.newOutputStream(0));
			out.write(value.getBytes("UTF-8"));
		} finally {
			if (out != null) {
				out.close();
			}
		}
		return returnValue;
	}

	private static String md5(String key) throws UnsupportedEncodingException {
		String cacheKey;

		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");

			mDigest.update(key.getBytes("UTF-8"));
			final byte[] md5 = mDigest.digest();

			final BigInteger bi = new BigInteger(1, md5);
			// Signum 1 keeps the number positive; leading zero nibbles are dropped, so a digest
			// whose first byte is 0x0A yields a name starting with "a" and shorter than 32
			// characters.
			cacheKey = bi.toString(16);
		} catch (NoSuchAlgorithmException e) {
			// Without MD5 available, the raw key is used as the entry name.
			cacheKey = key;
		}

		return cacheKey;
	}

	public final String read(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = cache.get(md5(key));

			if (snapshot == null) {
				return null;
			}

			return snapshot.getString(0);
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
	}

	public final void write(String key, String value) throws IOException {
		DiskLruCache.Editor editor = null;
		try {
			editor = cache.edit(md5(key));

			if (editor == null) {
				// DiskLruCache returns null while another edit of the same entry is open; the
				// write is then skipped without any error.
				return;
			}

			writeString(value, editor);

			cache.flush();
			// commit the edit; an edit with errors is discarded and its entry removed
			editor.commit();
		} catch (IOException e) {
			// On an I/O failure, editor.abort() is called before the exception propagates.
			if (editor != null) {
				editor.abort();
			}
			throw e;
		}
	}


}
