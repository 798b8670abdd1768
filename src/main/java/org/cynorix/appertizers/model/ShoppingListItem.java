/*
 * One recipe's entry in a shopping list: the recipe's id, name and servings, plus the lines to
 * buy, each with a purchased flag. It is built either from stored JSON or from a single new line.
 * convertToJsonString writes the same keys the JSON constructor reads.
 */
package org.cynorix.appertizers.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListItem {
    public int recipe_id;
    public String recipe_name;
    public int recipe_servings;

    public ShoppingListItem(JSONObject jsonObject) {
        try {
            this.recipe_id = jsonObject.getInt("recipe_id");
            this.recipe_name = jsonObject.getString("recipe_name");

            try {
                this.recipe_servings = jsonObject.getInt("recipe_servings");
            } catch (JSONException e) {
                this.recipe_servings = 0;
            }

            // items is required; if it is missing, the constructor stops here with items still
            // null.
            JSONArray jsonItemsArray = jsonObject.getJSONArray("items");
            this.items = new ArrayList<>(jsonItemsArray.length());
            for (int i = 0; i < jsonItemsArray.length(); ++i) {
                // Each element is reparsed from its string form, which accepts either a nested
                // object or a string holding JSON.
                JSONObject current = new JSONObject(jsonItemsArray.get(i).toString());
                String text = current.getString("txt");
                boolean purchased = false;
                try {
                    purchased = current.getBoolean("purchased");
                } catch (JSONException e) {
                    // missing flag: item counts as not purchased
                }

                this.items.add(new ShoppingListTextItem(text, purchased));
            }

        } catch (Exception e) {
            // A failure partway keeps the items already added and drops the rest, and no error
            // reaches the caller.
            e.printStackTrace();
        }
    }

    public ShoppingListItem(int recipe_id, String shoppingListItemText, String recipe_name, int recipe_servings) {
        this.recipe_id = recipe_id;
        this.recipe_name = recipe_name;
        this.recipe_servings = recipe_servings;
        // Capacity 1, because the entry starts with exactly one line.
        this.items = new ArrayList<>(1);
        this.items.add(new ShoppingListTextItem(shoppingListItemText));
    }

    public ArrayList<ShoppingListTextItem> items;

    public String convertToJsonString() {
        JSONObject thisObject = new JSONObject();
        try {
            thisObject.put("recipe_id", this.recipe_id);
            thisObject.put("recipe_name", this.recipe_name);
            thisObject.put("recipe_servings", this.recipe_servings);
            JSONArray itemsJsonArray = new JSONArray();
            // Requires items to be non-null. The JSON constructor leaves it unset when recipe_id,
            // recipe_name or items fail to read.
            for (ShoppingListTextItem item : this.items) {
                JSONObject current = new JSONObject();
                current.put("txt", item.txt);
                current.put("purchased", item.purchased);
                itemsJsonArray.put(current);
            }
            thisObject.put("items", itemsJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return thisObject.toString();
    }

}
