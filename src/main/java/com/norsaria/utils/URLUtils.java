package com.norsaria.utils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The purpose of this file is to gather all methods that can be used to process urls into a convenient set.
 */
public class URLUtils {

	/**
	 * Simple utility method used to extract the base file name from a full URL. Let's consider the following URL
	 * "http://files.example/my/file/path.txt". This method returns "path" as a name. The extension is not kept,
	 * there is a dedicated method for it.
	 * 
	 * @param url
	 *            The url to process as a string.
	 * 
	 * @return The last element of the URL path without its extension.
	 */
	public static String getFileBaseName(final String url) {
		// Extract last part of the url as the file name.
		// http://files.example/my/file/path.txt becomes path.txt
		final String filename = url.substring(url.lastIndexOf('/') + 1, url.length());

		// Remove the file extension, we get path. A name without a dot is returned whole.
		final int dot = filename.lastIndexOf('.');
		return dot < 0 ? filename : filename.substring(0, dot);
	}

	/**
	 * Simple utility method used to extract the extension of a given URL (that means basically the file extension
	 * located at the end of the URL).
	 * 
	 * @param url
	 *            The url to process as a string.
	 * 
	 * @return The extension including the dot for the specified URL, or an empty string when the file name has
	 *         no dot.
	 */
	public static String getExtension(final String url) {
		// Extract the part of the file name from the last dot.
		// http://files.example/my/file/path.txt becomes .txt
		final String filename = getFileName(url);
		final int dot = filename.lastIndexOf('.');
		return dot < 0 ? "" : filename.substring(dot);
	}

	/**
	 * Simple utility method used to extract the full file name from an URL. Let's consider the following URL
	 * "http://files.example/my/file/path.txt". This method returns "path.txt".
	 * 
	 * @param url
	 *            The url to process as a string.
	 * 
	 * @return The part of the URL that follows the last '/' character.
	 */
	public static String getFileName(final String url) {
		// Extract last part of the url as the file name.
		// http://files.example/my/file/path.txt becomes path.txt
		return url.substring(url.lastIndexOf('/') + 1, url.length());
	}

	/**
	 * This method allows to build the absolute URL corresponding to a initial URL provided as parameter. The
	 * resulting URL only keeps the protocol, the host and the path of the source URL (e.g. no parameters located
	 * after the '?' character).
	 * 
	 * @param url
	 *            The URL to convert.
	 * 
	 * @return The corresponding URL in string format from the source URL. <code>null</code> is
	 *         returned if the source URL is malformed.
	 */
	public static String getAbsoluteURL(String url) {
		try {
			// Generate a URL from the provided String.
			URL sourceUrl;
			// Throws MalformedURLException for a string with no protocol or an unknown protocol.
			// That exception is caught below.
			sourceUrl = new URL(url);

			return sourceUrl.getProtocol() + "://"
					+ sourceUrl.getHost() + sourceUrl.getPath();
		} catch (MalformedURLException e) {
			// The failure is only logged, so callers must handle the null returned below.
			e.printStackTrace();
		}
		return null;
	}

}
