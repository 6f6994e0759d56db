// Stands in for the web hosts the app calls (test scope; see StubServer and the README).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Test scope: the built-in hosts of StubServer, with their state in memory, loaded from the data
 * files news.json, comments.json, offers.json, Constants_Android.plist and images/.
 * <ul>
 * <li>newsportal.example: /config/constants/Constants_Android.plist; the news feed
 * /json/news-CATEGORY.zip (123450 = all), a zip holding one entry "news-CATEGORY", a JSON object
 * {"posts": [...]}; thumbnails and ad icons under /images/.</li>
 * <li>news-blog.example: GET /api/get_comments.php?idPost=N, an array of
 * [author, content, "yyyy-MM-dd HH:mm:ss", replying-to author or "", comment id]; POST
 * /wp-comments-post-ios.php answers 1 when stored, 0 when refused.</li>
 * <li>offersportal.example: /wp-content/uploads/json-bons-plans-ipad.zip, a zip holding one
 * entry "json-bons-plans-ipad", a JSON object {"posts": [...]}; logos under
 * /wp-content/uploads/logos/.</li>
 * </ul>
 */
final class Sites {

	static final String NEWS_PORTAL = "newsportal.example";
	static final String NEWS_BLOG = "news-blog.example";
	static final String OFFERS_PORTAL = "offersportal.example";
	static final int ALL_CATEGORIES = 123450;
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private JSONArray news;
	/** Comments per post id, oldest first; each {id, author, email, content, date, parent}. */
	private Map<Long, List<JSONObject>> comments;
	private long nextCommentId;
	/** The offers archive and the config plist served; the data files' until a test serves others. */
	volatile byte[] offersZip;
	volatile byte[] plist;

	Sites() {
		load();
	}

	synchronized void load() {
		try {
			news = new JSONArray(text("news.json"));
			comments = new LinkedHashMap<Long, List<JSONObject>>();
			nextCommentId = 1;
			JSONObject byPost = new JSONObject(text("comments.json"));
			for (Iterator<String> keys = byPost.keys(); keys.hasNext();) {
				String key = keys.next();
				JSONArray array = byPost.getJSONArray(key);
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < array.length(); i++) {
					list.add(array.getJSONObject(i));
					nextCommentId = Math.max(nextCommentId, array.getJSONObject(i).getLong("id") + 1);
				}
				comments.put(Long.parseLong(key), list);
			}
			plist = StubServer.resource("Constants_Android.plist");
			offersZip = zip("json-bons-plans-ipad", StubServer.resource("offers.json"));
		} catch (JSONException | IOException e) {
			throw new IllegalStateException("stub data", e);
		}
	}

	void register(StubServer server) {
		server.addRoute(NEWS_PORTAL, this::newsPortal);
		server.addRoute(NEWS_BLOG, this::newsBlog);
		server.addRoute(OFFERS_PORTAL, this::offersPortal);
	}

	private Response newsPortal(Request r) throws Exception {
		if (r.path.equals("/config/constants/Constants_Android.plist")) {
			return Response.bytes("application/xml", plist);
		}
		if (r.path.startsWith("/json/news-") && r.path.endsWith(".zip")) {
			String category = r.path.substring("/json/news-".length(), r.path.length() - ".zip".length());
			if (!category.matches("\\d+")) {
				return null;
			}
			return Response.bytes("application/zip", zip("news-" + category, feed(Integer.parseInt(category)).getBytes(StandardCharsets.UTF_8)));
		}
		if (r.path.startsWith("/images/")) {
			return image(r.path.substring("/images/".length()));
		}
		return null;
	}

	private Response offersPortal(Request r) throws Exception {
		if (r.path.equals("/wp-content/uploads/json-bons-plans-ipad.zip")) {
			synchronized (this) {
				return Response.bytes("application/zip", offersZip);
			}
		}
		if (r.path.startsWith("/wp-content/uploads/logos/")) {
			return image(r.path.substring("/wp-content/uploads/logos/".length()));
		}
		return null;
	}

	private Response newsBlog(Request r) throws Exception {
		if (r.path.equals("/api/get_comments.php")) {
			return Response.json(comments(parseId(r.params().get("idPost"))).toString());
		}
		if (r.path.equals("/wp-comments-post-ios.php") && "POST".equals(r.method)) {
			return Response.text(postComment(r.params()) ? "1" : "0");
		}
		return null;
	}

	/** The posts of a category, newest first, with their current comment counts. */
	private synchronized String feed(int category) throws JSONException {
		JSONArray posts = new JSONArray();
		for (int i = 0; i < news.length(); i++) {
			JSONObject item = news.getJSONObject(i);
			JSONArray categories = item.getJSONArray("categories");
			boolean inCategory = category == ALL_CATEGORIES;
			for (int c = 0; c < categories.length() && !inCategory; c++) {
				inCategory = categories.getInt(c) == category;
			}
			if (inCategory) {
				JSONObject post = new JSONObject(item.toString());
				List<JSONObject> list = comments.get(item.getLong("id"));
				post.put("comment_count", list == null ? 0 : list.size());
				posts.put(post);
			}
		}
		return new JSONObject().put("posts", posts).toString();
	}

	private synchronized JSONArray comments(long idPost) throws JSONException {
		JSONArray rows = new JSONArray();
		List<JSONObject> list = comments.get(idPost);
		if (list != null) {
			for (JSONObject comment : list) {
				String replyingTo = "";
				for (JSONObject parent : list) {
					if (parent.getLong("id") == comment.getLong("parent")) {
						replyingTo = parent.getString("author");
					}
				}
				rows.put(new JSONArray().put(comment.getString("author")).put(comment.getString("content"))
						.put(comment.getString("date")).put(replyingTo).put(comment.getLong("id")));
			}
		}
		return rows;
	}

	/**
	 * Stores a comment on a known post whose comments are open; refused without author, email
	 * or text.
	 */
	private synchronized boolean postComment(Map<String, String> params) throws JSONException {
		long idPost = parseId(params.get("comment_post_ID"));
		String author = params.getOrDefault("author", "").trim();
		String email = params.getOrDefault("email", "").trim();
		String text = params.getOrDefault("comment", "").trim();
		if (author.isEmpty() || !email.contains("@") || text.isEmpty()) {
			return false;
		}
		JSONObject post = null;
		for (int i = 0; i < news.length(); i++) {
			if (news.getJSONObject(i).getLong("id") == idPost) {
				post = news.getJSONObject(i);
			}
		}
		if (post == null || !"open".equals(post.getString("comment_status"))) {
			return false;
		}
		JSONObject comment = new JSONObject().put("id", nextCommentId++).put("author", author).put("email", email)
				.put("content", text).put("date", new SimpleDateFormat(DATE_FORMAT).format(new Date()))
				.put("parent", parseId(params.get("comment_parent")));
		comments.computeIfAbsent(idPost, id -> new ArrayList<JSONObject>()).add(comment);
		return true;
	}

	private static long parseId(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Response image(String name) {
		byte[] png = name.endsWith(".png") && !name.contains("/") ? StubServer.resource("images/" + name) : null;
		return png == null ? null : Response.bytes("image/png", png);
	}

	private static String text(String name) {
		return new String(StubServer.resource(name), StandardCharsets.UTF_8);
	}

	private static byte[] zip(String entryName, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entryName));
			zip.write(content);
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
