package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test scope: stands in for the Twitter API at api.twitter.com as twitter4j calls it: the OAuth
 * 1.0a steps (oauth/request_token, the authorisation page oauth/authorize or oauth/authenticate,
 * oauth/access_token) and the REST calls 1.1/statuses/user_timeline.json, statuses/retweet/ID.json,
 * statuses/update.json, friendships/create.json and account/verify_credentials.json, in Twitter's
 * JSON. Also serves the pictures the tweets name on pbs.twimg.com (add it as a route for that host
 * too) from the data images/.
 * <p>
 * It holds one news account's timeline, from tweets.json, and serves it whatever screen_name is
 * asked. Every login is the same reader, READER_SCREEN_NAME. State is kept in memory: retweets and
 * follows are recorded, a second retweet of the same status is refused as Twitter does (403, error
 * 327), a posted tweet or reply joins the top of the timeline. A REST call without an access token
 * that oauth/access_token issued answers 401 (error 89). Signatures are not checked.
 */
public final class TwitterApi implements Route {

	public static final String READER_SCREEN_NAME = "SampleReader";
	private static final long READER_ID = 4242L;
	private static final String READER_NAME = "Sample Reader";

	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final Pattern RETWEET_PATH = Pattern.compile("/1\\.1/statuses/retweet/(\\d+)\\.json");

	private final JSONObject account;
	/** The timeline, newest first. */
	private final List<JSONObject> timeline = new ArrayList<JSONObject>();
	/** Every status by id, the originals of retweets included. */
	private final Map<Long, JSONObject> statuses = new HashMap<Long, JSONObject>();
	private long nextId;
	private int nextToken = 1;

	/** request token -> callback URL */
	private final Map<String, String> requestTokens = new HashMap<String, String>();
	/** request token -> verifier, once the user authorised the app */
	private final Map<String, String> verifiers = new HashMap<String, String>();
	private final List<String> accessTokens = new ArrayList<String>();

	private final List<Long> retweetedIds = new ArrayList<Long>();
	private final List<String> followedNames = new ArrayList<String>();
	private final List<String> postedTexts = new ArrayList<String>();

	public TwitterApi() throws Exception {
		account = data().getJSONObject("account");
		load();
	}

	private static JSONObject data() throws Exception {
		return new JSONObject(new String(StubServer.resource("tweets.json"), StandardCharsets.UTF_8));
	}

	/** Back to the data file: no login, retweet, follow or posted tweet. */
	synchronized void load() {
		timeline.clear();
		statuses.clear();
		requestTokens.clear();
		verifiers.clear();
		accessTokens.clear();
		retweetedIds.clear();
		followedNames.clear();
		postedTexts.clear();
		try {
			JSONArray array = data().getJSONArray("statuses");
			for (int i = 0; i < array.length(); i++) {
				JSONObject status = array.getJSONObject(i);
				timeline.add(status);
				statuses.put(status.getLong("id"), status);
				nextId = Math.max(nextId, status.getLong("id") + 1);
				if (status.has("retweeted_status")) {
					JSONObject original = status.getJSONObject("retweeted_status");
					statuses.put(original.getLong("id"), original);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("tweets.json", e);
		}
	}

	/** Ids of the statuses retweeted, in order. */
	public synchronized List<Long> retweetedIds() {
		return new ArrayList<Long>(retweetedIds);
	}

	/** Screen names followed, in order. */
	public synchronized List<String> followedNames() {
		return new ArrayList<String>(followedNames);
	}

	/** Texts of the tweets and replies posted, in order. */
	public synchronized List<String> postedTexts() {
		return new ArrayList<String>(postedTexts);
	}

	/**
	 * The user authorises the app for the request token (as the "Authorize app" link of its
	 * authorisation page does): returns the callback URL, with oauth_token and oauth_verifier,
	 * that the page leads to; null for an unknown request token.
	 */
	public synchronized String authorizedCallback(String requestToken) {
		return requestTokens.containsKey(requestToken) ? callback(requestToken, authorize(requestToken)) : null;
	}

	@Override
	public synchronized Response handle(Request r) throws Exception {
		if (r.host.equals("pbs.twimg.com")) {
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			byte[] png = name.endsWith(".png") ? StubServer.resource("images/" + name) : null;
			return png == null ? null : Response.bytes("image/png", png);
		}
		Map<String, String> params = r.params();
		Map<String, String> oauth = oauthHeader(r);
		String path = r.path;
		boolean post = r.method.equals("POST");

		if (path.equals("/oauth/request_token") && post) {
			String token = "request-" + nextToken++;
			String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : params.get("oauth_callback");
			requestTokens.put(token, callback);
			return Response.text("oauth_token=" + token + "&oauth_token_secret=" + token + "-secret&oauth_callback_confirmed=true");
		}
		if (path.equals("/oauth/authorize") || path.equals("/oauth/authenticate")) {
			String token = params.get("oauth_token");
			if (token == null || !requestTokens.containsKey(token)) {
				return Response.status(401, "Invalid request token.");
			}
			String verifier = authorize(token);
			String html = "<html><head><title>Authorize app</title></head><body>"
					+ "<p>Authorize this app to use your account @" + READER_SCREEN_NAME + "?</p>"
					+ "<a id=\"allow\" href=\"" + callback(token, verifier).replace("&", "&amp;") + "\">Authorize app</a>"
					+ "</body></html>";
			return Response.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
		if (path.equals("/oauth/access_token") && post) {
			String token = oauth.get("oauth_token");
			String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : params.get("oauth_verifier");
			if (token == null || verifier == null || !verifier.equals(verifiers.get(token))) {
				return Response.status(401, "Invalid request token.");
			}
			requestTokens.remove(token);
			verifiers.remove(token);
			String accessToken = READER_ID + "-access-" + nextToken++;
			accessTokens.add(accessToken);
			return Response.text("oauth_token=" + accessToken + "&oauth_token_secret=" + accessToken
					+ "-secret&user_id=" + READER_ID + "&screen_name=" + READER_SCREEN_NAME);
		}
		if (!path.startsWith("/1.1/")) {
			return null;
		}
		if (!accessTokens.contains(oauth.get("oauth_token"))) {
			return error(401, 89, "Invalid or expired token.");
		}

		if (path.equals("/1.1/statuses/user_timeline.json")) {
			int count = params.containsKey("count") ? Integer.parseInt(params.get("count")) : 20;
			int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
			JSONArray array = new JSONArray();
			for (int i = (page - 1) * count; i < Math.min(page * count, timeline.size()); i++) {
				array.put(statusJson(timeline.get(i)));
			}
			return Response.json(array.toString());
		}
		Matcher retweet = RETWEET_PATH.matcher(path);
		if (retweet.matches() && post) {
			long id = Long.parseLong(retweet.group(1));
			JSONObject original = statuses.get(id);
			if (original == null) {
				return error(404, 144, "No status found with that ID.");
			}
			if (retweetedIds.contains(id)) {
				return error(403, 327, "You have already retweeted this Tweet.");
			}
			retweetedIds.add(id);
			JSONObject status = new JSONObject();
			status.put("id", nextId++);
			status.put("created_at", date(new Date()));
			status.put("text", "RT @" + user(original).getString("screen_name") + ": " + original.getString("text"));
			status.put("user", reader());
			status.put("retweeted_status", original);
			return Response.json(statusJson(status).toString());
		}
		if (path.equals("/1.1/statuses/update.json") && post) {
			String text = params.get("status");
			if (text == null || text.isEmpty()) {
				return error(403, 170, "Missing required parameter: status.");
			}
			postedTexts.add(text);
			JSONObject status = new JSONObject();
			status.put("id", nextId++);
			status.put("created_at", date(new Date()));
			status.put("text", text);
			status.put("user", reader());
			String replyTo = params.get("in_reply_to_status_id");
			if (replyTo != null && statuses.containsKey(Long.parseLong(replyTo))) {
				status.put("in_reply_to_status_id", Long.parseLong(replyTo));
				status.put("in_reply_to_screen_name", user(statuses.get(Long.parseLong(replyTo))).getString("screen_name"));
			}
			timeline.add(0, status);
			statuses.put(status.getLong("id"), status);
			return Response.json(statusJson(status).toString());
		}
		if (path.equals("/1.1/friendships/create.json") && post) {
			String name = params.get("screen_name");
			if (name == null || name.isEmpty()) {
				return error(404, 108, "Cannot find specified user.");
			}
			followedNames.add(name);
			JSONObject user = new JSONObject();
			user.put("id", 500000000L + Math.abs(name.toLowerCase(Locale.US).hashCode() % 100000000));
			user.put("screen_name", name);
			user.put("name", name);
			user.put("following", true);
			return Response.json(userJson(user).toString());
		}
		if (path.equals("/1.1/account/verify_credentials.json")) {
			return Response.json(userJson(reader()).toString());
		}
		return null;
	}

	/** The status as Twitter answers it; the stored form names its user only when not the account. */
	private JSONObject statusJson(JSONObject stored) throws Exception {
		JSONObject user = userJson(user(stored));
		long id = stored.getLong("id");
		JSONObject json = new JSONObject();
		json.put("created_at", stored.getString("created_at"));
		json.put("id", id);
		json.put("id_str", String.valueOf(id));
		json.put("text", stored.getString("text"));
		json.put("truncated", false);
		json.put("in_reply_to_status_id", stored.has("in_reply_to_status_id") ? stored.get("in_reply_to_status_id") : JSONObject.NULL);
		json.put("in_reply_to_screen_name", stored.has("in_reply_to_screen_name") ? stored.get("in_reply_to_screen_name") : JSONObject.NULL);
		json.put("user", user);
		json.put("retweeted", retweetedIds.contains(id));
		JSONObject entities = new JSONObject();
		entities.put("hashtags", new JSONArray());
		entities.put("symbols", new JSONArray());
		entities.put("urls", new JSONArray());
		entities.put("user_mentions", new JSONArray());
		if (stored.has("media_url")) {
			String mediaUrl = stored.getString("media_url");
			String link = "https://t.co/m" + id;
			JSONObject media = new JSONObject();
			media.put("id", id + 1000);
			media.put("id_str", String.valueOf(id + 1000));
			media.put("indices", new JSONArray().put(0).put(0));
			media.put("media_url", mediaUrl);
			media.put("media_url_https", mediaUrl.replace("http://", "https://"));
			media.put("url", link);
			media.put("display_url", "pic.twitter.com/m" + id);
			media.put("expanded_url", "https://twitter.com/" + user.getString("screen_name") + "/status/" + id + "/photo/1");
			media.put("type", "photo");
			media.put("sizes", new JSONObject());
			entities.put("media", new JSONArray().put(media));
		}
		json.put("entities", entities);
		if (stored.has("retweeted_status")) {
			json.put("retweeted_status", statusJson(stored.getJSONObject("retweeted_status")));
		}
		return json;
	}

	private JSONObject user(JSONObject stored) throws Exception {
		return stored.has("user") ? stored.getJSONObject("user") : account;
	}

	private static JSONObject userJson(JSONObject stored) throws Exception {
		JSONObject json = new JSONObject(stored.toString());
		json.put("id_str", String.valueOf(stored.getLong("id")));
		if (!json.has("profile_image_url")) {
			json.put("profile_image_url", "http://pbs.twimg.com/profile_images/default.png");
		}
		json.put("profile_image_url_https", json.getString("profile_image_url").replace("http://", "https://"));
		return json;
	}

	private static JSONObject reader() throws Exception {
		JSONObject user = new JSONObject();
		user.put("id", READER_ID);
		user.put("screen_name", READER_SCREEN_NAME);
		user.put("name", READER_NAME);
		return user;
	}

	/** Issues the verifier of the request token. */
	private String authorize(String token) {
		String verifier = "verifier-" + token;
		verifiers.put(token, verifier);
		return verifier;
	}

	private String callback(String token, String verifier) {
		String callback = requestTokens.get(token);
		return callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier;
	}

	private static Response error(int status, int code, String message) throws Exception {
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("message", message);
		Response response = Response.json(new JSONObject().put("errors", new JSONArray().put(error)).toString());
		response.status = status;
		return response;
	}

	/** The parameters of the "Authorization: OAuth k="v", ..." header, decoded. */
	private static Map<String, String> oauthHeader(Request r) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String header = r.headers.get("authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
			}
		}
		return Collections.unmodifiableMap(params);
	}

	private static String date(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}
}
