package com.dalvoro.frameworkxt.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying streams and files.
 */
public class UtilFile {

	private static UtilFile instance;

	public UtilFile() {
	}

	public static synchronized UtilFile getInstance() {
		if (instance == null) {
			instance = new UtilFile();
		}
		return instance;
	}

	/**
	 * Copies everything from in to out and flushes out; neither stream is closed.
	 */
	public void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.flush();
	}

	/**
	 * Copies everything from in into the file, which is closed again; in is not closed.
	 */
	public void copyStream(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			copyStream(in, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies a file; an existing target is replaced only when overwrite is set. Returns whether
	 * the copy was made.
	 */
	public boolean copyFile(File from, File to, boolean overwrite) {
		if (!from.isFile() || (to.exists() && !overwrite)) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			copyStream(in, out);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
