/*
 * Reads and writes whole text files as UTF-8 and deletes files, reporting failure through a
 * boolean or null result and logging it instead of throwing.
 */
package com.torrobex.sdk.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTool {

	public static boolean write(String path, String content) {
		boolean result = false;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			// A bare file name has no parent, so directory creation is skipped.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(content.getBytes("UTF-8"));
				result = true;
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// Any exception leaves result false, including a failed close after a successful
			// write.
			L.e("[FileTool] Failed to write %s : %s", path, e.toString());
		}
		return result;
	}

	public static String getContent(String path) {
		// Returns null for a null path, a missing file or a directory.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		String content = null;
		try {
			InputStream in = new FileInputStream(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// Decodes only after every chunk is collected, so a multibyte character split
				// across reads stays intact.
				content = out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			L.e("[FileTool] Failed to read %s : %s", path, e.toString());
		}
		return content;
	}

	public static boolean deleteFile(File file) {
		// Short-circuits, so null or missing files return false without deleting.
		return file != null && file.exists() && file.delete();
	}
}
