/*
 * Downloads zip archives into a "zip" folder under the app's external cache and extracts them into
 * a sibling "news" folder. downloadZipFile returns the local path that unzip then takes as its
 * input, so callers run them in that order. Both report failure through their return value (null
 * or false) and do not throw. Each directory getter rebuilds its path from
 * Context.getExternalCacheDir() and creates the last folder if it is missing, so the getters can
 * be called in any order.
 */
package com.norsaria.kulturegeek.client;

import android.content.Context;
import android.util.Log;

import com.norsaria.utils.URLUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipManager {

	private static final String TAG = "ZipManager";

	public static final String CACHE_DIRECTORY_NEWS_ZIP = "zip";
	public static final String CACHE_DIRECTORY_NEWS = "news";
	/**
	 * Holds the same value as CACHE_DIRECTORY_NEWS_ZIP, so getCacheSpecialOffersDirectory and
	 * getCacheZipDirectory resolve to the same folder.
	 */
	public static final String CACHE_SPECIAL_OFFERS_ZIP = "zip";

	private ZipManager() {
	}

	public static String downloadZipFile(Context context, String url) {
		String zipPath = null;
		try {
			URL u = new URL(url);
			URLConnection conexion = u.openConnection();
			conexion.connect();
			InputStream input = new BufferedInputStream(u.openStream());
			String fileName = URLUtils.getFileBaseName(url);
			OutputStream output = new FileOutputStream(
					getCacheZipDirectory(context) + File.separator + fileName);
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			// The path is assigned only after the copy finishes and both streams close, so any
			// exception leaves zipPath null and the caller receives null.
			zipPath = getCacheZipDirectory(context) + File.separator + fileName;
		} catch (Exception e) {
		}
		return zipPath;
	}

	public static boolean unzip(Context context, String zipFile) {
		boolean unzipSuccessfully = false;
		int size;
		int BUFFER_SIZE = 8192;

		try {
			File f = new File(zipFile);

			FileInputStream fin = new FileInputStream(f);
			ZipInputStream zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v(TAG, "Unzipping " + ze.getName());

				File newsDir = getCacheNewsDirectory(context);
				File target = new File(newsDir + File.separator + ze.getName());
				// Each entry name is resolved against the news folder and checked before anything
				// is written. A rejected name throws, and the catch turns that into a false
				// result, while files from earlier entries stay extracted.
				if (!isInsideDirectory(newsDir, target)) {
					throw new IOException("Zip entry outside target directory: "
							+ ze.getName());
				}

				if (ze.isDirectory()) {
					dirChecker(context, ze.getName());
				} else {
					FileOutputStream fout = new FileOutputStream(
							getCacheNewsDirectory(context) + File.separator
									+ ze.getName());

					byte[] unzippedData = new byte[BUFFER_SIZE];

					while ((size = zin.read(unzippedData, 0,
							unzippedData.length)) != -1) {
						fout.write(unzippedData, 0, size);
					}

					fout.close();

					zin.closeEntry();

				}

			}
			zin.close();
			// Reached only when every entry was processed without an exception.
			unzipSuccessfully = true;
		} catch (Exception e) {
			Log.e(TAG, "unzip", e);
			unzipSuccessfully = false;

		}
		return unzipSuccessfully;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * separator is appended to the base so that, with base /cache/news, a target /cache/news2/a is
	 * rejected while /cache/news/a passes. A target equal to the base also passes.
	 */
	private static boolean isInsideDirectory(File base, File target)
			throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * mkdirs also creates missing parents, so a nested directory entry such as "a/b/" works
	 * whether or not "a/" came earlier.
	 */
	private static void dirChecker(Context context, String dir) {
		File f = new File(getCacheNewsDirectory(context) + File.separator + dir);

		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	public static File getCacheNewsDirectory(Context context) {
		File cacheDir = context.getExternalCacheDir();
		File newsCacheDir = new File(cacheDir.getPath() + File.separator
				+ ZipManager.CACHE_DIRECTORY_NEWS);
		if (!newsCacheDir.exists()) {
			newsCacheDir.mkdir();
		}
		return newsCacheDir;
	}

	public static File getCacheZipDirectory(Context context) {
		File cacheDir = context.getExternalCacheDir();
		File newsCacheDir = new File(cacheDir.getPath() + File.separator
				+ ZipManager.CACHE_DIRECTORY_NEWS_ZIP);
		if (!newsCacheDir.exists()) {
			newsCacheDir.mkdir();
		}
		return newsCacheDir;
	}

	public static File getCacheSpecialOffersDirectory(Context context) {
		File cacheDir = context.getExternalCacheDir();
		File newsCacheDir = new File(cacheDir.getPath() + File.separator
				+ ZipManager.CACHE_SPECIAL_OFFERS_ZIP);
		if (!newsCacheDir.exists()) {
			newsCacheDir.mkdir();
		}
		return newsCacheDir;
	}
}
