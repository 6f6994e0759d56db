/*
 * Downloads a zipped JSON list of special offers from a fixed address, unzips it through
 * ZipManager, and adds one SpecialOffer per entry to the DataManager instance. The work runs in a
 * LoadSpecialOffers task started with execute(), so it uses AsyncTask's default serial executor
 * rather than the thread pool used elsewhere. Afterwards the listener hears loadSuccess or
 * loadFailed on the activity's UI thread.
 */
package com.norsaria.kulturegeek.client;

import android.app.Activity;
import android.os.AsyncTask;

import com.norsaria.kulturegeek.data.DataManager;
import com.norsaria.kulturegeek.model.SpecialOffer;
import com.norsaria.utils.FileUtils;
import com.norsaria.utils.URLUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialOffersExtractor {

	public final static String CONTENT_SPECIAL_OFFERS_URL = "wp-content/uploads/json-bons-plans-ipad.zip";
	public final static String BASE_IADDICT_URL = "http://offersportal.example";
	
	private SpecialOffersExtractor(){
		
	}
	
	public static interface LoadSpecialOffersListener{
		public void loadSuccess();
		public void loadFailed();
	}
	
	public static AsyncTask<?, ?, ?> loadSpecialOffers(Activity activity, int category, LoadSpecialOffersListener listener){
		return new LoadSpecialOffers(activity, category, listener).execute();
	}
	
	private static class LoadSpecialOffers extends AsyncTask<Void, Void, Void>{
		
		private String urlString = "";
		private boolean failed = false;
		private LoadSpecialOffersListener listener;
		private Activity activity;
		
		public LoadSpecialOffers(Activity activity, int category, LoadSpecialOffersListener listener){
			super();
			this.activity = activity;
			this.listener = listener;
			// The URL is built by joining the base and the path with File.separator, which is "/"
			// on Android.
			urlString = BASE_IADDICT_URL + File.separator + 
					CONTENT_SPECIAL_OFFERS_URL; 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Download & Unzip
			String zipFile = ZipManager.downloadZipFile(activity, urlString);
			// A null path from the download, false from unzip, or a missing extracted file each
			// set failed. No partial parse is tried in these cases.
			if(zipFile != null){
				boolean unzip =  ZipManager.unzip(activity, zipFile);
				if(unzip){
					// Extract information from unzipped file
					String baseName = URLUtils.getFileBaseName(urlString);
					String unzipFilePath = ZipManager.getCacheNewsDirectory(activity) + File.separator + baseName;
					File unzipFile = new File(unzipFilePath);
					if(unzipFile.exists()){
						try{
							String sJson = FileUtils.getStringFromFile(unzipFilePath);
							JSONObject json = new JSONObject(sJson);
							// The "posts" array is required. For each entry, id, title and link
							// are required, while the other text fields default to "" and note
							// defaults to 0. If a later entry is malformed, the offers added
							// before it stay in DataManager and the load is still reported as
							// failed.
							JSONArray data = json.getJSONArray("posts");
							for(int i=0 ; i< data.length() ; i++){
								JSONObject post = data.getJSONObject(i);
								SpecialOffer specialOffer = new SpecialOffer(post.getLong("id"), post.getString("title"),
										post.optString("categories"), post.getString("link"), post.optString("old_price"),
										post.optString("new_price"), post.optString("logo_big"), post.optString("total_notes"),
										(float) post.optDouble("note", 0));
								DataManager.getInstance(activity).addSpecialOffers(specialOffer);
							}
						}catch (Exception e){
							e.printStackTrace();
							failed = true;
						}
					}
					else
						failed = true;
					
				}
				else
					failed = true;
			}
			else
				failed = true;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// With a null listener nothing is reported, and the outcome is carried only by what
			// was added to DataManager.
			if(listener != null){
				if(failed){
					activity.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	listener.loadFailed();
	                    } 
	                });
				}
				else{
					activity.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	listener.loadSuccess();
	                    } 
	                });
				}
			}
		}
	}
	
	
}
