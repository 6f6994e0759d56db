/*
 * Downloads a remote configuration property list into the app's external cache, parses it with the
 * dd-plist library and copies its values into ParametersManager. The stored values are the
 * error-report address, the refresh interval and maximum, the custom-ad flag, and four ad slots
 * (two news, two special-offer), each with a title, icon URL, link, category and price.
 * getPlistData starts one GetPlitDataTask on the thread pool, and the download, parsing and
 * storing all happen in its background step. Any exception there marks the task failed, but values
 * stored before it stay stored. The listener then hears getPlistDataTerminated or
 * getPlistDataFailed on the activity's UI thread.
 */
package com.norsaria.kulturegeek.client;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.norsaria.kulturegeek.parameters.ParametersManager;
import com.norsaria.utils.FileUtils;

import java.io.File;
import java.io.IOException;

public class PlistDataExtractor {
	
	/**
	 * The download goes to <external cache>/plist/Constants.plist.
	 */
	public static final String CACHE_DIRECTORY_PLIST = "plist";
	public static final String CACHE_PLIST_FILE_NAME = "Constants.plist";
	
	public static final String KEY_REFRESH_INTERVAL = "REFRESH_INTERVAL";
	public static final String KEY_REFRESH_MAX = "REFRESH_MAX";
	
	public static final String KEY_DISPLAY_SPECIAL_OFFERS = "DISPLAY_BONS_PLANS";
	public static final String KEY_CUSTOM_AD = "CUSTOM_AD";
	public static final String KEY_CUSTOM_ADS_LIST = "CUSTOM_ADS_LIST";
	public static final String KEY_NEWS_ADS_1 = "News_Ads1";
	public static final String KEY_NEWS_ADS_2 = "News_Ads2";
	public static final String KEY_BON_PLAN_ADS_1 = "BonPlan_Ads1";
	public static final String KEY_BON_PLAN_ADS_2 = "BonPlan_Ads2";
	
	/**
	 * Keys inside each ad-slot dictionary. KEY_COST reads the "price" entry.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_LINK = "link";
	public static final String KEY_COST = "price";
	public static final String KEY_ICON_URL = "iconURL";
	public static final String KEY_CATEGORY = "category";
	
	public static final String KEY_SIGNAL_FAULT_EMAIL = "SIGNAL_FAULT_EMAIL"; //Email auquel envoyer les rapport de bug
	
	public interface GetPlistDataListener{
		public void getPlistDataTerminated();
		public void getPlistDataFailed();
	}
	
	/**
	 * Returns the started task. The activity serves both as the Context for storage and as the
	 * thread target for the listener call.
	 */
	public static AsyncTask<?, ?, ?> getPlistData(Activity activity, GetPlistDataListener listener){
		return new GetPlitDataTask(activity, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}
	
	/**
	 * Writes one ad slot's five values. Passing five empty strings, as the background step does
	 * when the slot is absent, clears the slot. Each setter looks up the ParametersManager
	 * instance again.
	 */
	static private void initNewsAd1(Context context, String title, String iconURL, String url, String category, String cost){
		ParametersManager.getInstance(context).setNewsAd1Cost(cost);
		ParametersManager.getInstance(context).setNewsAd1IconURL(iconURL);
		ParametersManager.getInstance(context).setNewsAd1Title(title);
		ParametersManager.getInstance(context).setNewsAd1URL(url);
		ParametersManager.getInstance(context).setNewsAd1Category(category);
	}
	
	static private void initNewsAd2(Context context, String title, String iconURL, String url, String category, String cost){
		ParametersManager.getInstance(context).setNewsAd2Cost(cost);
		ParametersManager.getInstance(context).setNewsAd2IconURL(iconURL);
		ParametersManager.getInstance(context).setNewsAd2Title(title);
		ParametersManager.getInstance(context).setNewsAd2URL(url);
		ParametersManager.getInstance(context).setNewsAd2Category(category);
	}
	
	static private void initSpecialOfferAd1(Context context, String title, String iconURL, String url, String category, String cost){
		ParametersManager.getInstance(context).setSpecialOfferAd1Cost(cost);
		ParametersManager.getInstance(context).setSpecialOfferAd1IconURL(iconURL);
		ParametersManager.getInstance(context).setSpecialOfferAd1Title(title);
		ParametersManager.getInstance(context).setSpecialOfferAd1URL(url);
		ParametersManager.getInstance(context).setSpecialOfferAd1Category(category);
	}
	
	static private void initSpecialOfferAd2(Context context, String title, String iconURL, String url, String category, String cost){
		ParametersManager.getInstance(context).setSpecialOfferAd2Cost(cost);
		ParametersManager.getInstance(context).setSpecialOfferAd2IconURL(iconURL);
		ParametersManager.getInstance(context).setSpecialOfferAd2Title(title);
		ParametersManager.getInstance(context).setSpecialOfferAd2URL(url);
		ParametersManager.getInstance(context).setSpecialOfferAd2Category(category);
	}
	
	
	
	/**
	 * Builds the plist subdirectory of the external cache and creates it if missing. mkdir creates
	 * only that last level. getExternalCacheDir can return null when shared storage is
	 * unavailable; the resulting exception is caught by the task and reported as a failure.
	 */
	static private File getCacheNewsPlist(Context context){
		File cacheDir = context.getExternalCacheDir();
		final File newsCacheDir = new File(cacheDir.getPath() + File.separator + CACHE_DIRECTORY_PLIST); 
		if(!newsCacheDir.exists()){
			newsCacheDir.mkdir();
		}
		return newsCacheDir;
	}
	
	private static class GetPlitDataTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Set only in doInBackground and read in onPostExecute, which AsyncTask runs after it with
		 * the write visible.
		 */
		private GetPlistDataListener listener;
		private boolean failed = false;
		private Activity activity;
		
		public GetPlitDataTask(Activity activity, GetPlistDataListener listener){
			super();
			this.activity = activity;
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				final File plistFile = new File(getCacheNewsPlist(activity), CACHE_PLIST_FILE_NAME);
				// Deleting first means that, if the download writes nothing, no copy from an
				// earlier run is left to be parsed.
				if(plistFile.exists())
					plistFile.delete();
				FileUtils.downloadFile("https://newsportal.example/config/constants/Constants_Android.plist", plistFile);
				
				// The root must be a dictionary, since any other type throws ClassCastException
				// and so ends as failed. A null root skips every write and is still reported as
				// success.
				NSDictionary rootDict = (NSDictionary)PropertyListParser.parse(plistFile);
				if(rootDict != null){
					// These top-level values are read with toString directly, so a key the file
					// lacks raises an exception. That ends the step as failed, after whatever was
					// already written.
					String signalFautMail = rootDict.objectForKey(KEY_SIGNAL_FAULT_EMAIL).toString();
					ParametersManager.getInstance(activity).setNotifyErrorMail(signalFautMail);
					String sRefreshInterval = rootDict.objectForKey(KEY_REFRESH_INTERVAL).toString();
					String sRefreshMax = rootDict.objectForKey(KEY_REFRESH_MAX).toString();
					try{
						// Both numbers are parsed before either is stored. With REFRESH_INTERVAL
						// "30" and REFRESH_MAX "x", the second parse throws, so neither is saved,
						// and the task carries on without failing.
						final int refreshInterval = Integer.parseInt(sRefreshInterval);
						final int refreshMax = Integer.parseInt(sRefreshMax);
						ParametersManager.getInstance(activity).setRefreshInterval(refreshInterval);
						ParametersManager.getInstance(activity).setRefreshMax(refreshMax);
					}catch(NumberFormatException nfe){
						nfe.printStackTrace();
					}
					// Only a value whose string form is exactly "true" enables custom ads. "TRUE"
					// or "1" gives false.
					final boolean customAd = "true".equals(rootDict.objectForKey(KEY_CUSTOM_AD).toString()) ? true : false;
					ParametersManager.getInstance(activity).setCustomAd(customAd);
					// Records specific data for ads
					NSDictionary adsDict = (NSDictionary)rootDict.objectForKey(KEY_CUSTOM_ADS_LIST);
					// When the whole ads dictionary is absent, all four slots are cleared in the
					// else branch below.
					if(adsDict != null){
						NSDictionary adNews1Dict = (NSDictionary)adsDict.objectForKey(KEY_NEWS_ADS_1);
						if(adNews1Dict != null){
							// Inside a present slot all five keys are required. A missing one
							// throws and fails the task, and the slots written before it keep
							// their new values.
							String ad1Title = adNews1Dict.objectForKey(KEY_TITLE).toString();
							String ad1IconURL = adNews1Dict.objectForKey(KEY_ICON_URL).toString();
							String ad1URL = adNews1Dict.objectForKey(KEY_LINK).toString();
							String ad1Category = adNews1Dict.objectForKey(KEY_CATEGORY).toString();
							String ad1Cost = adNews1Dict.objectForKey(KEY_COST).toString();
							initNewsAd1(activity, ad1Title, ad1IconURL, ad1URL, ad1Category, ad1Cost);
						}
						else{
							// An absent slot is cleared on its own, without touching the others.
							initNewsAd1(activity, "", "", "", "", "");
						}
						
						NSDictionary adNews2Dict = (NSDictionary)adsDict.objectForKey(KEY_NEWS_ADS_2);
						if(adNews2Dict != null){
							String ad2Title = adNews2Dict.objectForKey(KEY_TITLE).toString();
							String ad2IconURL = adNews2Dict.objectForKey(KEY_ICON_URL).toString();
							String ad2URL = adNews2Dict.objectForKey(KEY_LINK).toString();
							String ad2Category = adNews2Dict.objectForKey(KEY_CATEGORY).toString();
							String ad2Cost = adNews2Dict.objectForKey(KEY_COST).toString();
							initNewsAd2(activity, ad2Title, ad2IconURL, ad2URL, ad2Category, ad2Cost);
						}
						else{
							initNewsAd2(activity, "", "", "", "", "");
						}
						
						NSDictionary adBonPlan1Dict = (NSDictionary)adsDict.objectForKey(KEY_BON_PLAN_ADS_1);
						if(adBonPlan1Dict != null){
							String bonPlan1Title = adBonPlan1Dict.objectForKey(KEY_TITLE).toString();
							String bonPlan1IconURL = adBonPlan1Dict.objectForKey(KEY_ICON_URL).toString();
							String bonPlan1URL = adBonPlan1Dict.objectForKey(KEY_LINK).toString();;
							String bonPlan1Category = adBonPlan1Dict.objectForKey(KEY_CATEGORY).toString();
							String bonPlan1Cost = adBonPlan1Dict.objectForKey(KEY_COST).toString();
							initSpecialOfferAd1(activity, bonPlan1Title, bonPlan1IconURL, bonPlan1URL, bonPlan1Category, bonPlan1Cost);
						}
						else{
							initSpecialOfferAd1(activity, "", "", "", "", "");
						}
						
						NSDictionary adBonPlan2Dict = (NSDictionary)adsDict.objectForKey(KEY_BON_PLAN_ADS_2);
						if(adBonPlan2Dict != null){
							String bonPlan2Title = adBonPlan2Dict.objectForKey(KEY_TITLE).toString();
							String bonPlan2IconURL = adBonPlan2Dict.objectForKey(KEY_ICON_URL).toString();
							String bonPlan2URL = adBonPlan2Dict.objectForKey(KEY_LINK).toString();
							String bonPlan2Category = adBonPlan2Dict.objectForKey(KEY_CATEGORY).toString();
							String bonPlan2Cost = adBonPlan2Dict.objectForKey(KEY_COST).toString();
							initSpecialOfferAd2(activity, bonPlan2Title, bonPlan2IconURL, bonPlan2URL, bonPlan2Category, bonPlan2Cost);
						}
						else{
							initSpecialOfferAd2(activity, "", "", "", "", "");
						}
						
					}
					else{
						initNewsAd1(activity, "", "", "", "", "");
						initNewsAd2(activity, "", "", "", "", "");
						initSpecialOfferAd1(activity, "", "", "", "", "");
						initSpecialOfferAd2(activity, "", "", "", "", "");
					}
				}
			} catch (IOException e1) {
				// IOException and every other exception are handled the same way, so the listener
				// only learns that something failed.
				failed = true;
				e1.printStackTrace();
			} catch (Exception e2) {
				failed = true;
				e2.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result); 
			// With a null listener, nothing is reported. onPostExecute already runs on the UI
			// thread, so runOnUiThread runs the callback straight away.
			if(listener != null){
				if(failed){
					activity.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	listener.getPlistDataFailed();
	                    } 
	                });
				}
				else{
					activity.runOnUiThread(new Runnable() {
	                    public void run() {
	                    	listener.getPlistDataTerminated();
	                    } 
	                });
				}
			}
		}

	}
	
	
}
