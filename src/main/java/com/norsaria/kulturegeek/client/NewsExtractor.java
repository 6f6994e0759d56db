package com.norsaria.kulturegeek.client;

import android.app.Activity;
import android.os.AsyncTask;

import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.model.Category;
import com.norsaria.kulturegeek.model.News;
import com.norsaria.utils.DateUtils;
import com.norsaria.utils.FileUtils;
import com.norsaria.utils.URLUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the news feed of a category, a zip holding one JSON file, as SpecialOffersExtractor
 * does for the special offers, and stores every news it holds.
 */
public class NewsExtractor {

	public final static String BASE_NEWS_URL = "http://newsportal.example";
	/** Followed by the category id and ".zip"; 123450 gives the news of every category. */
	public final static String CONTENT_NEWS_URL = "json/news-";
	public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private NewsExtractor(){
		
	}
	
	public static interface LoadNewsListener{
		public void loadSuccess();
		public void loadFailed();
	}
	
	/**
	 * Loads the news of a category in the background. The listener is called on the UI thread,
	 * and not at all once the task is cancelled.
	 */
	public static AsyncTask<?, ?, ?> loadNews(Activity activity, int category, LoadNewsListener listener){
		return new LoadNews(activity, category, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}
	
	private static class LoadNews extends AsyncTask<Void, Void, Void>{
		
		private String urlString = "";
		private boolean failed = false;
		private LoadNewsListener listener;
		private Activity activity;
		
		public LoadNews(Activity activity, int category, LoadNewsListener listener){
			super();
			this.activity = activity;
			this.listener = listener;
			urlString = BASE_NEWS_URL + "/" + CONTENT_NEWS_URL + category + ".zip";
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Download & Unzip into the news cache directory
			String zipFile = ZipManager.downloadZipFile(activity, urlString);
			if(zipFile == null || !ZipManager.unzip(activity, zipFile)){
				failed = true;
				return null;
			}
			String unzipFilePath = ZipManager.getCacheNewsDirectory(activity) + File.separator + URLUtils.getFileBaseName(urlString);
			try{
				JSONArray data = new JSONObject(FileUtils.getStringFromFile(unzipFilePath)).getJSONArray("posts");
				// One date for the whole batch, so the list can tell the news of the last update
				long getFromWebServerDate = System.currentTimeMillis();
				for(int i=0 ; i< data.length() && !isCancelled() ; i++){
					JSONObject post = data.getJSONObject(i);
					List<Integer> categories = new LinkedList<Integer>();
					JSONArray jsonCategories = post.getJSONArray("categories");
					for(int j=0 ; j< jsonCategories.length() ; j++){
						categories.add(jsonCategories.getInt(j));
					}
					News news = new News(post.getLong("id"), post.getString("url"), post.getString("title"),
							post.optString("content"),
							DateUtils.convertStringToDate(post.getString("date"), DATE_FORMAT).getTime(),
							DateUtils.convertStringToDate(post.getString("modified"), DATE_FORMAT).getTime(),
							post.optInt("comment_count"), post.optString("comment_status"), post.optString("thumbnail"),
							post.optString("type"), post.optString("author"), categories, getFromWebServerDate,
							true, false, categories.contains(Category.Z));
					DataManager.getInstance(activity).addNews(news);
				}
			}catch (Exception e){
				e.printStackTrace();
				failed = true;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(listener != null){
				if(failed)
					listener.loadFailed();
				else
					listener.loadSuccess();
			}
		}
	}
	
}
