package com.norsaria.kulturegeek.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.norsaria.kulturegeek.R;
import com.norsaria.kulturegeek.preferences.PreferencesManager;
import com.norsaria.utils.FileUtils;
import com.norsaria.utils.SecureUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows images from the web in ImageViews. Each image is downloaded once into the "images" folder
 * of the app's cache directory (file name: the MD5 of its url, see getFile), decoded in the
 * background and kept in a memory cache; the view shows a placeholder until then. Each view is
 * mapped to the url it was last given, so a late image for a recycled view is dropped.
 * <p>
 * Modes: news (default), 1 Twitter, 2 special offers; the placeholder is the Twitter icon in
 * Twitter mode and the app icon otherwise. In news mode an article thumbnail (any category but -1)
 * is drawn as a circle, and is not downloaded at all while the thumbnails setting is off: the
 * placeholder stays. Category -1 (ads, tweet pictures) shows the image as it is.
 */
public class ImageLoader {

	private static final int MODE_NEWS = 0;
	public static final int MODE_TWITTER = 1;
	public static final int MODE_SPECIAL_OFFERS = 2;

	private static final String CACHE_DIRECTORY_IMAGES = "images";

	/**
	 * Shared by every loader, an eighth of the heap, counted in KB. Keys are the url, prefixed
	 * with "circle:" for the circle version.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount() / 1024;
		}
	};

	/**
	 * Largest width or height kept when decoding; bigger images are sampled down.
	 */
	private static final int MAX_SIZE = 1024;

	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Activity activity;
	private File cacheDir;
	private int mode = MODE_NEWS;

	/**
	 * Does no UI work, so it may be built on any thread.
	 */
	public ImageLoader(Activity activity) {
		this.activity = activity;
		this.cacheDir = new File(activity.getCacheDir(), CACHE_DIRECTORY_IMAGES);
	}

	/**
	 * @param mode MODE_TWITTER, MODE_SPECIAL_OFFERS, anything else news
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Shows the image of url in imageView, at once from the memory cache, else the placeholder
	 * then the image once it is loaded (on the UI thread).
	 *
	 * @param category category of the article, or -1 for an ad or a tweet picture
	 */
	public void DisplayImage(int category, String url, ImageView imageView) {
		boolean thumbnail = (mode != MODE_TWITTER && mode != MODE_SPECIAL_OFFERS && category != -1);
		String key = (thumbnail ? "circle:" : "") + url;
		imageViews.put(imageView, key);

		if (url == null || url.length() == 0
				|| (thumbnail && !PreferencesManager.getInstance(activity).isThumbnailNews())) {
			imageView.setImageResource(getPlaceholder());
			return;
		}
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(getPlaceholder());
			new LoadImageTask(imageView, url, key, thumbnail).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}

	/**
	 * The cache file of url (whether it was downloaded or not), or null for a null or empty url.
	 */
	public File getFile(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		return new File(cacheDir, SecureUtils.md5(url));
	}

	/**
	 * Returns a new square bitmap, the side of the smaller of the two sides, holding the centre of
	 * bitmap cut to a circle; outside the circle is transparent.
	 */
	public static Bitmap drawCircleImage(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	private int getPlaceholder() {
		return (mode == MODE_TWITTER) ? R.drawable.twitter_icon : R.drawable.ic_launcher;
	}

	/**
	 * Downloads the image into its cache file when it is not there yet (through a temporary file,
	 * so a failed download leaves no partial image), then decodes it.
	 */
	private Bitmap loadBitmap(String url, boolean circle) {
		File file = getFile(url);
		if (!file.exists()) {
			cacheDir.mkdirs();
			File tmp = new File(cacheDir, file.getName() + ".tmp");
			try {
				FileUtils.downloadFile(url, tmp);
			} catch (IOException e) {
				e.printStackTrace();
				tmp.delete();
				return null;
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sampleSize = 1;
		while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			// not an image: dropped so that the next display downloads it again
			file.delete();
			return null;
		}
		return circle ? drawCircleImage(bitmap) : bitmap;
	}

	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

		private ImageView imageView;
		private String url;
		private String key;
		private boolean circle;

		public LoadImageTask(ImageView imageView, String url, String key, boolean circle) {
			this.imageView = imageView;
			this.url = url;
			this.key = key;
			this.circle = circle;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = loadBitmap(url, circle);
			if (bitmap != null) {
				memoryCache.put(key, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// only if the view still waits for this image
			if (bitmap != null && key.equals(imageViews.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
