package com.obvezo.pushnotifications.objects;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Posts} object is used to get an array of notification posts.
 */
public class Posts {

    /**
     * The timestamp value.
     */
    private double timestamp;

    /**
     * List of {@link Post} objects.
     */
    private List<Post> posts;

    /**
     * Default class constructor.
     *
     * @param jsonObject The JSONObject that will be used to fill the object with the appropriate data.
     * @throws JSONException Throws the exception if an error will be detected into the JSON string.
     */
    public Posts(JSONObject jsonObject) throws JSONException {
        // "posts" and "timestamp" are both required. A missing key or any unparseable post throws,
        // and nothing is built.
        JSONArray jsonArray = jsonObject.getJSONArray("posts");
        Vector<Post> posts = new Vector<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            posts.add(new Post(jsonArray.getJSONObject(i)));
        }

        this.setPosts(posts);
        this.setTimestamp(jsonObject.getDouble("timestamp"));
    }

    /**
     * Method to set the timestamp.
     *
     * @param timestamp The timestamp value, in seconds.
     */

    private void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Method to set the list of posts.
     *
     * @param posts The list of {@link Post} objects.
     */

    private void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    /**
     * Method to get the list of posts.
     *
     * @return The list of {@link Post} object.
     */

    public List<Post> getPosts() {
        // Returns the list held by this object, not a copy.
        return this.posts;
    }

    /**
     * Method to get the timestamp as a date.
     *
     * @return The {@link Date} object that represents the timestamp.
     */

    public Date getTimestamp() {
        // The cast truncates fractional seconds before scaling: 12.9 s gives 12000 ms.
        return new Date((long) this.timestamp * 1000);
    }

}
