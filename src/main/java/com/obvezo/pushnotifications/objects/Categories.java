package com.obvezo.pushnotifications.objects;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Categories} object holds the list of all categories and the timestamp of the response.
 */
public class Categories {

    /**
     * The timestamp value.
     */
    private double timestamp;

    /**
     * List of {@link Category} objects.
     */
    private List<Category> categories;

    /**
     * Default class constructor.
     *
     * @param jsonObject The JSONObject that will be used to fill the object with the appropriate data.
     * @throws JSONException Throws the exception if an error will be detected into the JSON string.
     */

    public Categories(JSONObject jsonObject) throws JSONException {
        // getJSONArray throws if "categories" is missing or is not an array. One malformed entry
        // also aborts the whole constructor, so a partial list is never kept.
        JSONArray jsonArray = jsonObject.getJSONArray("categories");
        Vector<Category> categories = new Vector<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            categories.add(new Category(jsonArray.getJSONObject(i)));
        }

        this.setCategories(categories);
        // "timestamp" is required as well. If it is missing, the constructor throws after the
        // categories were parsed, and the object is never built.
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
     * Method to set the list of categories.
     *
     * @param categories The list of {@link Category} objects.
     */

    private void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * Method to get the list of categories.
     *
     * @return The list of {@link Category} object.
     */

    public List<Category> getCategories() {
        // Returns the same list held by this object, not a copy.
        return categories;
    }

    /**
     * Method to get the timestamp as a date.
     *
     * @return The {@link Date} object that represents the timestamp.
     */

    public Date getTimestamp() {
        // The cast binds before the multiplication, so fractional seconds are dropped: 1.7 becomes
        // 1, which gives 1000 ms.
        return new Date((long) this.timestamp * 1000);
    }
}
