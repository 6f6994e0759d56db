package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Test scope: stands in for the push server of newsportal.example (/pnfw/...). It keeps the
 * registered tokens and the categories each one excludes in memory, and serves the posts of
 * push-posts.json: the details of one post (NotificationClient's format, categories by name),
 * the list of posts and the categories (the formats of com.obvezo.pushnotifications.objects).
 */
public final class PushApi implements Route {

	/** token -> excluded category ids */
	private final Map<String, Set<Integer>> tokens = new LinkedHashMap<String, Set<Integer>>();
	private final JSONArray categories;
	private final JSONArray posts;

	public PushApi() throws Exception {
		JSONObject data = new JSONObject(new String(StubServer.resource("push-posts.json"), StandardCharsets.UTF_8));
		categories = data.getJSONArray("categories");
		posts = data.getJSONArray("posts");
	}

	@Override
	public synchronized Response handle(Request r) throws Exception {
		Map<String, String> params = r.params();
		String token = params.get("token");
		switch (r.path) {
			case "/pnfw/register/":
				if (token == null || token.isEmpty()) {
					return error(400, "Missing token");
				}
				Set<Integer> excluded = tokens.remove(params.get("prevToken"));
				if (excluded == null) {
					excluded = tokens.containsKey(token) ? tokens.get(token) : new TreeSet<Integer>();
				}
				tokens.put(token, excluded);
				return Response.json("{}");
			case "/pnfw/unregister/":
				if (token == null || tokens.remove(token) == null) {
					return error(404, "Token not found");
				}
				return Response.json("{}");
			case "/pnfw/categories/":
				if (token == null || !tokens.containsKey(token)) {
					return error(401, "Token not registered");
				}
				if (params.containsKey("id")) {
					int id = Integer.parseInt(params.get("id"));
					if (Boolean.parseBoolean(params.get("exclude"))) {
						tokens.get(token).add(id);
					} else {
						tokens.get(token).remove(id);
					}
				}
				return Response.json(categories(tokens.get(token)).toString());
			case "/pnfw/posts/":
				if (params.containsKey("id")) {
					JSONObject post = post(params.get("id"));
					return post == null ? error(404, "Post not found") : Response.json(post.toString());
				}
				return Response.json(posts().toString());
			default:
				return null;
		}
	}

	/** The tokens the push server holds. */
	public synchronized Set<String> registeredTokens() {
		return new TreeSet<String>(tokens.keySet());
	}

	/** The category ids a registered token excludes; empty when the token is not registered. */
	public synchronized Set<Integer> excludedCategories(String token) {
		Set<Integer> excluded = tokens.get(token);
		return excluded == null ? Collections.<Integer>emptySet() : new TreeSet<Integer>(excluded);
	}

	private static Response error(int status, String message) throws Exception {
		Response response = Response.json(new JSONObject().put("error", message).toString());
		response.status = status;
		return response;
	}

	/** One post as NotificationClient reads it: categories by name. */
	private JSONObject post(String id) throws Exception {
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = posts.getJSONObject(i);
			if (String.valueOf(post.getLong("id")).equals(id)) {
				return new JSONObject()
						.put("title", post.getString("title"))
						.put("content", post.getString("content"))
						.put("categories", post.getJSONArray("categories"))
						.put("author", post.getString("author"))
						.put("image", post.getString("image"));
			}
		}
		return null;
	}

	/** All posts as the Posts object reads them: categories as {id, name}. */
	private JSONObject posts() throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < posts.length(); i++) {
			JSONObject post = new JSONObject(posts.getJSONObject(i).toString());
			JSONArray names = post.getJSONArray("categories");
			JSONArray objects = new JSONArray();
			for (int j = 0; j < names.length(); j++) {
				for (int k = 0; k < categories.length(); k++) {
					if (categories.getJSONObject(k).getString("name").equals(names.getString(j))) {
						objects.put(categories.getJSONObject(k));
					}
				}
			}
			list.put(post.put("categories", objects));
		}
		return new JSONObject().put("posts", list).put("timestamp", System.currentTimeMillis() / 1000);
	}

	/** The categories as the Categories object reads them, with this token's exclusions. */
	private JSONObject categories(Set<Integer> excluded) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			list.put(new JSONObject()
					.put("id", category.getInt("id"))
					.put("name", category.getString("name"))
					.put("exclude", excluded.contains(category.getInt("id"))));
		}
		return new JSONObject().put("categories", list).put("timestamp", System.currentTimeMillis() / 1000);
	}
}
