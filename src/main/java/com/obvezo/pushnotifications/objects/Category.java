package com.obvezo.pushnotifications.objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link Category} object is used to get the details of a category.
 */
public class Category{

    /**
     * The identifier of the category.
     */
    private int identifier;

    /**
     * The name of the category.
     */
    private String name;

    /**
     * The description of the category.
     */
    private String description;

    /**
     * The boolean that represents the status of the category (true/excluded; false/not excluded).
     */
    private boolean exclude;

    /**
     * Default class constructor.
     *
     * @param jsonObject The JSONObject that will be used to fill the object with the appropriate data.
     * @throws JSONException Throws the exception if an error will be detected into the JSON string.
     */
    public Category(JSONObject jsonObject) throws JSONException {
        // "id" and "name" are required and throw JSONException when absent. "desc" and "exclude"
        // are optional.
        this.setIdentifier(jsonObject.getInt("id"));
        this.setName(jsonObject.getString("name"));
        // optString yields an empty string, not null, when "desc" is missing.
        this.setDescription(jsonObject.optString("desc"));
        // A missing or non-boolean "exclude" leaves the category included, because the fallback is
        // false.
        this.setExclude(jsonObject.optBoolean("exclude", false));
    }

    /**
     * Method to set the identifier of the category.
     *
     * @param identifier The identifier of category.
     */
    private void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    /**
     * Method to set the name of the category.
     *
     * @param name The name of category.
     */

    private void setName(String name) {
        this.name = name;
    }

    /**
     * Method to set the status of the category (true/excluded; false/not excluded).
     *
     * @param exclude The boolean that indicates the status of the category.
     */

    private void setExclude(boolean exclude) {
        this.exclude = exclude;
    }

    /**
     * Method to set the description of the category.
     *
     * @param description The description of category.
     */

    private void setDescription(String description) {
        this.description = description;
    }

    /**
     * Method to get the description of the category.
     *
     * @return The {@link String} object that represents the description of category.
     */

    public String getDescription() {
        return description;
    }

    /**
     * Method to get the identifier of the category.
     *
     * @return The identifier of category.
     */
    public int getIdentifier() {
        return identifier;
    }

    /**
     * Method to get the name of the category.
     *
     * @return The name of category.
     */
    public String getName() {
        return name;
    }

    /**
     * Method to get the status of the category (true/excluded; false/not excluded).
     *
     * @return A boolean that indicates the status of the category.
     */
    public boolean isExclude() {
        // Holds the JSON flag as read. Nothing in this class changes it after construction.
        return exclude;
    }
}
