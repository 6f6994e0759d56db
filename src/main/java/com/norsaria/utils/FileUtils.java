package com.norsaria.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * File helpers: download to a file, read a file as text.
 */
public class FileUtils {

	private FileUtils() {
		//not called
	}

	/**
	 * Downloads the url into dest, replacing its content. An HTTP error status throws an
	 * IOException and leaves dest untouched; a failure while copying may leave it partial.
	 */
	public static void downloadFile(String url, File dest) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream input = new BufferedInputStream(connection.getInputStream());
			OutputStream output = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
			} finally {
				output.close();
				input.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reads the whole file at path as UTF-8 text.
	 */
	public static String getStringFromFile(String path) throws IOException {
		InputStream input = new FileInputStream(path);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			input.close();
		}
	}
}
