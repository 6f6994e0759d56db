/*
 * Sends push-notification registration, unregistration and per-category exclusion requests, and
 * fetches one post's details, against fixed HTTP endpoints. Each public static method builds one
 * private AsyncTask and starts it on AsyncTask's shared thread pool, so several requests can run
 * at the same time. In its background step a task builds its request, calls RestClient and keeps
 * the reply in its json field. Then onPostExecute picks success or error and posts that one
 * listener call to the caller's Handler. A null reply, or one holding an "error" key, counts as
 * failure, and a null listener is simply skipped.
 */
package com.norsaria.kulturegeek.client;

import android.os.AsyncTask;
import android.os.Handler;

import com.norsaria.kulturegeek.model.Category;
import com.norsaria.kulturegeek.model.Post;
import com.norsaria.utils.SoftwareUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClient {

	/**
	 * Sent as the os value in every request this class makes.
	 */
	public static final String OS = "Android";
	
	public interface UnregisterListener {
		public void unregisterError();
		public void unregisterSucceed();
	}
	
	public interface RegisterListener {
		public void registerError();
		public void registerSucceed();
	}
	
	public interface GetPostDetailsListener {
		public void getPostDetailsSucceed(Post post);
		public void getPostDetailsError();
	}
	
	public interface UpdateCategoryListener {
		public void updateCategoryError();
		public void updateCategorySucceed();
	}
	
	public static final String URL_REGISTER = "http://newsportal.example/pnfw/register/";
	public static final String URL_UNREGISTER = "http://newsportal.example/pnfw/unregister/";
	
	/**
	 * Keys read from the post-details reply. Only title is required; the others default to an
	 * empty string or an empty list when absent.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_CATEGORIES = "categories";
	public static final String KEY_AUTHOR = "author";
	public static final String KEY_CONTENT = "content";
	
	public static final String URL_POSTS = "http://newsportal.example/pnfw/posts/";
	public static final String URL_CATEGORIES = "http://newsportal.example/pnfw/categories/";
	
	private NotificationClient(){
		
	}
	
	/**
	 * Returns the already started task, so the caller can keep it, for example to cancel it. The
	 * listener is not called on the calling thread but through handler, with registerSucceed or
	 * registerError.
	 */
	public static AsyncTask<Void, Void, Void> register(Handler handler, String prevToken, String newToken, String email, RegisterListener listener) {
		return new RegisterTask(handler, prevToken, newToken, email, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}
	
	public static AsyncTask<Void, Void, Void> unregister(Handler handler, String token, UnregisterListener listener) {
		return new UnregisterTask(handler, token, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}
	
	/**
	 * The id and token go into the query string of a GET to URL_POSTS, and a good reply is turned
	 * into a Post for getPostDetailsSucceed.
	 */
	public static AsyncTask<Void, Void, Void> getPostDetails(Handler handler, long id, String token, GetPostDetailsListener listener) {
		return new GetPostDetailsTask(handler, id, token, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}
	
	/**
	 * Sends whether the given category is excluded from the pushes sent to this token. The
	 * listener is called through the handler.
	 */
	public static AsyncTask<Void, Void, Void> updateCategory(Handler handler, String token, int categoryId, boolean exclude, UpdateCategoryListener listener) {
		return new UpdateCategoryTask(handler, token, categoryId, exclude, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}
	
	
	/**
	 * The json field is written in doInBackground and read in onPostExecute. AsyncTask makes that
	 * handoff visible across threads without extra locking.
	 */
	private static class GetPostDetailsTask extends AsyncTask<Void, Void, Void>{

		private long id;
		private String token;
		private JSONObject json;
		private Handler handler;
		private GetPostDetailsListener listener;
		
		public GetPostDetailsTask(Handler handler, long id, String token, GetPostDetailsListener listener){
			super();
			this.handler = handler;
			this.id = id;
			this.token = token;
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		
		@Override
		protected Void doInBackground(Void... params) {
			// Values are appended as they are. For id 42 and token "t" the URL is URL_POSTS +
			// "?id=42&token=t&os=Android&lang=" followed by the language from SoftwareUtils.
			String url = URL_POSTS + "?id=" + id + "&token=" + token + "&os=" + OS + "&lang=" + SoftwareUtils.getLanguage();
			json = RestClient.connectGetJSONObject(url);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null reply is reported as an error, like a reply with an error key.
			if(json != null){
				// Only the presence of the key matters, not its value. A reply carrying both
				// "error" and "title" is still an error.
				if(json.has("error")){
					handler.post(new Runnable() { 
		                 @Override
		                 public void run() { 
		                	 if(listener != null)
								listener.getPostDetailsError();
		                 } 
		            });	
				}
				else{
					try {
						// getString throws JSONException when title is absent or null, which sends
						// control to the catch below and ends in getPostDetailsError.
						String title = json.getString(KEY_TITLE);
						String content = "";
						if(json.has(KEY_CONTENT)){
							content = json.getString(KEY_CONTENT);
						}
						// Each category name is mapped through Category.getCategory and names
						// mapped to 0 are dropped. If "a" maps to 3 and "b" to 0, then ["a","b"]
						// gives [3]. The list may end up empty.
						List<Integer> categories = new LinkedList<Integer>();
						if(json.has(KEY_CATEGORIES)){
							JSONArray jsonArrayCategories = json.getJSONArray(KEY_CATEGORIES);
							for(int i=0 ; i<jsonArrayCategories.length() ; i++){
								String category = jsonArrayCategories.getString(i);
								int codeCategory = Category.getCategory(category);
								// 0 means the category is unknown
								if(codeCategory != 0){
									categories.add(codeCategory);
								}
							}
						}
						String author = "";
						if(json.has(KEY_AUTHOR)){
							author = json.getString(KEY_AUTHOR);
						}
						String image = "";
						if(json.has(KEY_IMAGE)){
							image = json.getString(KEY_IMAGE);
						}
						// Built completely before the post and held in a final local, so the
						// Runnable captures a finished Post.
						final Post post = new Post(title, content, categories, author, image);
						handler.post(new Runnable() { 
			                 @Override
			                 public void run() { 
			                	 if(listener != null)
									listener.getPostDetailsSucceed(post);
			                 } 
			            });	
					} catch (JSONException e) {
						// A malformed field, such as a non-array categories value, gives the same
						// error callback as an error reply.
						handler.post(new Runnable() { 
			                 @Override
			                 public void run() { 
			                	 if(listener != null)
									listener.getPostDetailsError();
			                 } 
			            });	
						e.printStackTrace();
					}
				}
			}
			else{
				handler.post(new Runnable() { 
	                 @Override
	                 public void run() { 
	                	 if(listener != null)
								listener.getPostDetailsError();
	                 } 
	            });	
			}
		}
		
	}
	
	
	/**
	 * Asks the server to forget the token, sending token, os and lang as POST fields to
	 * URL_UNREGISTER.
	 */
	private static class UnregisterTask extends AsyncTask<Void, Void, Void>{

		private String token;
		private JSONObject json;
		private Handler handler;
		private UnregisterListener listener;
		
		public UnregisterTask(Handler handler, String token, UnregisterListener listener){
			super();
			this.handler = handler;
			this.token = token;
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each field is one "name=value" string, and RestClient receives the array.
			String[] paramsPost = new String[3];
			paramsPost[0] = "token=" + token;
			paramsPost[1] = "os=" + OS;
			paramsPost[2] = "lang=" + SoftwareUtils.getLanguage();
			json = RestClient.connectPostJSONObject(URL_UNREGISTER, paramsPost);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(json != null){
				// The outcome rules are the same as in GetPostDetailsTask: an error key or a null
				// reply means unregisterError, anything else means unregisterSucceed.
				if(json.has("error")){
					handler.post(new Runnable() { 
		                 @Override
		                 public void run() { 
		                	 if(listener != null)
								listener.unregisterError();
		                 } 
		            });	
				}
				else
					handler.post(new Runnable() { 
		                 @Override
		                 public void run() { 
		                	 if(listener != null)
								listener.unregisterSucceed();
		                 } 
		            });	
			}
			else{
				handler.post(new Runnable() { 
	                 @Override
	                 public void run() { 
	                	 if(listener != null)
								listener.unregisterError();
	                 } 
	            });	
			}
		}
		
	}
	
	/**
	 * Sets whether the category with categoryId is excluded from pushes to token, with a POST to
	 * URL_CATEGORIES.
	 */
	private static class UpdateCategoryTask extends AsyncTask<Void, Void, Void>{

		private String token;
		private int categoryId;
		private boolean exclude;
		private JSONObject json;
		private Handler handler;
		private UpdateCategoryListener listener;
		
		public UpdateCategoryTask(Handler handler, String token, int categoryId, boolean exclude, UpdateCategoryListener listener){
			super();
			this.handler = handler;
			this.token = token;
			this.categoryId = categoryId;
			this.exclude = exclude;
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String[] paramsPost = new String[5];
			paramsPost[0] = "token=" + token;
			paramsPost[1] = "os=" + OS;
			paramsPost[2] = "id=" + categoryId;
			// String concatenation turns the boolean into "exclude=true" or "exclude=false".
			paramsPost[3] = "exclude=" + exclude;
			paramsPost[4] = "lang=" + SoftwareUtils.getLanguage();
			json = RestClient.connectPostJSONObject(URL_CATEGORIES, paramsPost);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The result is computed once, here on the UI thread, and captured as a final value
			// for the Runnable. A reply {"error":"x"} gives false and so updateCategoryError,
			// while a null reply also gives false.
			final boolean succeed = (json != null) && !json.has("error");
			handler.post(new Runnable() { 
                 @Override
                 public void run() { 
                	 if(listener != null){
                		 if(succeed)
                			 listener.updateCategorySucceed();
                		 else
                			 listener.updateCategoryError();
                	 }
                 } 
            });	
		}
		
	}
	
	/**
	 * Registers newToken for pushes together with the user's email. When a previous token is
	 * given, it is sent as well.
	 */
	private static class RegisterTask extends AsyncTask<Void, Void, Void>{

		private String newToken;
		private String prevToken;
		private String email;
		private JSONObject json;
		private Handler handler;
		private RegisterListener listener;
		
		public RegisterTask(Handler handler, String prevToken, String newToken, String email, RegisterListener listener){
			super();
			this.handler = handler;
			this.prevToken = prevToken;
			this.newToken = newToken;
			this.email = email;
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String[] paramsPost;
			// A null or empty prevToken leaves the prevToken field out. register(h, "", "abc",
			// "m", l) sends token=abc, os=Android, email=m and lang; register(h, "old", "abc",
			// "m", l) sends prevToken=old first, then the same four.
			if(prevToken == null || prevToken.length() == 0){
				paramsPost = new String[4];
				paramsPost[0] = "token=" + newToken;
				paramsPost[1] = "os=" + OS;
				paramsPost[2] = "email=" + email;
				paramsPost[3] = "lang=" + SoftwareUtils.getLanguage();
			}
			else{
				paramsPost = new String[5];
				paramsPost[0] = "prevToken=" + prevToken;
				paramsPost[1] = "token=" + newToken;
				paramsPost[2] = "os=" + OS;
				paramsPost[3] = "email=" + email;
				paramsPost[4] = "lang=" + SoftwareUtils.getLanguage();
			}
			json = RestClient.connectPostJSONObject(URL_REGISTER, paramsPost);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An error key or a null reply ends in registerError, and any other reply ends in
			// registerSucceed.
			if(json != null){
				if(json.has("error"))
					handler.post(new Runnable() { 
		                 @Override
		                 public void run() { 
		                	 if(listener != null)
								listener.registerError();
		                 } 
		            });	
				else
					handler.post(new Runnable() { 
		                 @Override
		                 public void run() { 
		                	 if(listener != null)
								listener.registerSucceed();
		                 } 
		            });	
			}
			else{
				handler.post(new Runnable() { 
	                 @Override
	                 public void run() { 
	                	 if(listener != null)
								listener.registerError();
	                 } 
	            });	
			}
		}
		
	}
	
	
}
