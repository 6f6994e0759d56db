package com.obvezo.pushnotifications.objects;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Post} object is used to get the details of a notification post.
 */
public class Post {

    /**
     * The identifier of the post
     */
    private int identifier;

    /**
     * The title of the post
     */
    private String title;

    /**
     * The author of the post
     */
    private String author;

    /**
     * The date of the post
     */
    private double date;

    /**
     * The thumbnail url of the post
     */
    private String thumbnail;

    /**
     * The image url of the post
     */
    private String image;

    /**
     * The image of the post
     */
    private Bitmap bitmap;

    /**
     * The boolean that represents the read status of the post.
     */
    private boolean read;

    /**
     * The content of the post
     */
    private String content;

    /**
     * The list of {@link Category} objects
     */
    private Vector<Category> categories;

    /**
     * Default class constructor.
     *
     * @param jsonObject The JSONObject that will be used to fill the object with the appropriate data.
     * @throws JSONException Throws the exception if an error will be detected into the JSON string.
     */

    public Post(JSONObject jsonObject) throws JSONException {

        // Only "id" and "title" are required. Every other field falls back to a default, so a
        // sparse post still parses.
        this.setIdentifier(jsonObject.getInt("id"));
        this.setTitle(jsonObject.getString("title"));
        // optDouble returns NaN when "date" is missing or not numeric. getDate turns that NaN into
        // null.
        this.setDate(jsonObject.optDouble("date"));
        // optString gives an empty string for each missing text field, so thumbnail, image,
        // content and author are never null after construction.
        this.setThumbnail(jsonObject.optString("thumbnail"));

        this.setImage(jsonObject.optString("image"));
        this.setContent(jsonObject.optString("content"));
        this.setAuthor(jsonObject.optString("author"));

        // An absent "categories" leaves the field null, while an empty array gives an empty
        // Vector. Callers of getCategories must handle both cases.
        JSONArray jsonArray = jsonObject.optJSONArray("categories");

        if (jsonArray != null) {

            Vector<Category> categories = new Vector<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                // A malformed category entry throws and aborts the whole post.
                categories.add(new Category(jsonArray.getJSONObject(i)));
            }

            this.setCategories(categories);

        }

        // A missing "read" counts as already read. Category.exclude, by contrast, defaults to
        // false.
        this.setRead(jsonObject.optBoolean("read", true));
    }

    /**
     * Method to set the date of the post.
     *
     * @param date The UNIX timestamp.
     */

    private void setDate(double date) {
        this.date = date;
    }

    /**
     * Method to set the identifier of the post.
     *
     * @param identifier The post identifier
     */

    private void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    /**
     * Method to set the title of the post.
     *
     * @param title The title of the post
     */

    private void setTitle(String title) {
        this.title = title;
    }

    /**
     * Method to set the list of categories of this post
     *
     * @param categories The list of {@link Category} objects
     */

    private void setCategories(Vector<Category> categories) {
        this.categories = categories;
    }

    /**
     * Method to set the thumbnail url of the post
     *
     * @param thumbnail The url of thumbnail
     */

    private void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Method to set the image url of the post
     *
     * @param image The url of image
     */
    private void setImage(String image) {
        this.image = image;
    }

    /**
     * Method to set the content of the post.
     *
     * @param content The content of the post
     */

    private void setContent(String content) {
        this.content = content;
    }

    /**
     * Method to set the author of the post.
     *
     * @param author The author of the post
     */

    private void setAuthor(String author) {
        this.author = author;
    }


    /**
     * Method to set the read status of the post.
     *
     * @param read The boolean that indicates whether the post has been read.
     */

    public void setRead(boolean read) {
        this.read = read;
    }

    // GETTERS.

    /**
     * Method to get the author of the post.
     *
     * @return The author of the post
     */

    public String getAuthor() {
        return this.author;
    }

    /**
     * Method to get the associated bitmap data
     *
     * @return The bitmap picture
     */

    public Bitmap getBitmap() {
        // Stays null until setBitmap is called. The constructor never loads the image from its
        // url.
        return this.bitmap;
    }

    /**
     * Method to get the total categories associated at the post
     *
     * @return The list of {@link Category} objects
     */

    public Vector<Category> getCategories() {
        return this.categories;
    }

    /**
     * Method to get the content of the post.
     *
     * @return The content of the post
     */

    public String getContent() {
        return this.content;
    }

    /**
     * Method to get the post date and time.
     *
     * @return The date and time of the post, or null if none was given
     */

    public Date getDate() {
        // NaN is checked first because casting NaN to long yields 0, which would produce the epoch
        // instead of no date.
        if (Double.isNaN(this.date)) {
            return null;
        }

        // Only whole seconds survive, because the cast applies before the multiplication: 1.5
        // becomes 1000 ms.
        return new Date((long) this.date * 1000);
    }

    /**
     * Method to get the identifier of the post.
     *
     * @return The identifier of the post.
     */

    public int getIdentifier() {
        return this.identifier;
    }

    /**
     * Method to get the url of image
     *
     * @return The image url
     */

    public String getImage() {
        return this.image;
    }

    /**
     * Method to get the url of thumbnail
     *
     * @return The thumbnail url
     */

    public String getThumbnail() {
        return this.thumbnail;
    }

    /**
     * Method to get the title of the post.
     *
     * @return The title of the post
     */

    public String getTitle() {
        return this.title;
    }

    /**
     * Method to get the read status of the post.
     *
     * @return A boolean that indicates whether the post has been read.
     */

    public boolean isRead() {
        return this.read;
    }

    /**
     * Method to set bitmap
     *
     * @param bitmap The bitmap image downloaded
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
