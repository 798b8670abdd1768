/*
 * Models one recipe and converts it to and from JSON objects keyed by the short codes below.
 * Stored recipes, bundled category files and pushed messages all share this format. Loading is
 * forgiving: id, name and author are required, while other fields fall back to empty strings, zero
 * or null arrays, and parsing never throws to the caller. Two writers emit the same keys in the
 * same structure, one by string concatenation and one through JSONObject.
 */
package org.cynorix.appertizers.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipe {
    private static final String id_entry = "id";
    private static final String name_entry = "n";
    private static final String author_entry = "a";
    private static final String instructions_entry = "ins";
    private static final String description_entry = "des";
    private static final String cook_time_entry = "ct";
    private static final String prep_time_entry = "pt";
    private static final String total_time_entry = "tt";
    private static final String icon_entry = "i";
    private static final String other_images_entry = "o";
    private static final String rating_entry = "r";
    private static final String servings_entry = "s";
    private static final String site_entry = "st";
    private static final String ingredients_entry = "ing";
    private static final String tags_entry = "tags";
    private static final String nutrients_entry = "nut";

    public int id;
    public String name;
    public String author;
    public String instructions;
    public String description;
    public String cook_time;
    public String prep_time;
    public String total_time;
    public String icon;
    public String other_images;
    public String rating;
    public int servings;
    public String site;
    /**
     * Null, not empty, when the key is absent; both writers then leave the key out.
     */
    public String[] ingredients;
    public String[] tags;
    public String[] nutrients;

    /**
     * Returns an all-default Recipe rather than null when the text is not a JSON object, so
     * callers always get an object.
     */
    public static Recipe loadRecipeFromJsonString(String recipe_json_string) {
        try {
            JSONObject jsonObject = new JSONObject(recipe_json_string);

            return loadRecipeFromJsonObject(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Recipe();
    }

    public static Recipe loadRecipeFromJsonObject(JSONObject jsonObject) {
        Recipe recipe = new Recipe();

        try {
            // id, name and author have no fallback. A failure in any of them jumps to the outer
            // catch and skips every later field, so from that point on the recipe keeps null
            // strings, zero numbers and null arrays.
            recipe.id = jsonObject.getInt(id_entry);
            recipe.name = jsonObject.getString(name_entry);
            recipe.author = jsonObject.getString(author_entry);

            // Each optional field has its own try, so a missing key costs only that field. For
            // example, an object without des still gets its times, icon and arrays.
            try {
                recipe.instructions = jsonObject.getString(instructions_entry);
            } catch (JSONException e) {
                recipe.instructions = "";
            }

            try {
                recipe.description = jsonObject.getString(description_entry);
            } catch (JSONException e) {
                recipe.description = "";
            }

            try {
                recipe.prep_time = jsonObject.getString(prep_time_entry);
            } catch (JSONException e) {
                recipe.prep_time = "";
            }

            try {
                recipe.cook_time = jsonObject.getString(cook_time_entry);
            } catch (JSONException e) {
                recipe.cook_time = "";
            }

            try {
                recipe.total_time = jsonObject.getString(total_time_entry);
            } catch (JSONException e) {
                recipe.total_time = "";
            }

            try {
                recipe.icon = jsonObject.getString(icon_entry);
            } catch (JSONException e) {
                recipe.icon = "";
            }

            try {
                recipe.other_images = jsonObject.getString(other_images_entry);
            } catch (JSONException e) {
                recipe.other_images = "";
            }

            try {
                recipe.rating = jsonObject.getString(rating_entry);
            } catch (JSONException e) {
                recipe.rating = "";
            }

            // Defaults to 0 rather than an empty string because servings is an int.
            try {
                recipe.servings = jsonObject.getInt(servings_entry);
            } catch (JSONException e) {
                recipe.servings = 0;
            }

            try {
                recipe.site = jsonObject.getString(site_entry);
            } catch (JSONException e) {
                recipe.site = "";
            }

            try {
                // Elements are stored in their string form, so a number 2 in the array becomes
                // "2".
                JSONArray tempJ = jsonObject.getJSONArray(ingredients_entry);
                recipe.ingredients = new String[tempJ.length()];
                for (int i = 0; i < tempJ.length(); ++i) {
                    recipe.ingredients[i] = tempJ.get(i).toString();
                }
            } catch (JSONException e) {
                // A missing or non-array value yields null, while a present but empty array yields
                // a zero-length array. Both writers keep that difference.
                recipe.ingredients = null;
            }

            try {
                JSONArray tempJ = jsonObject.getJSONArray(tags_entry);
                recipe.tags = new String[tempJ.length()];
                for (int i = 0; i < tempJ.length(); ++i) {
                    recipe.tags[i] = tempJ.get(i).toString();
                }
            } catch (JSONException e) {
                recipe.tags = null;
            }

            try {
                JSONArray tempJ = jsonObject.getJSONArray(nutrients_entry);
                recipe.nutrients = new String[tempJ.length()];
                for (int i = 0; i < tempJ.length(); ++i) {
                    recipe.nutrients[i] = tempJ.get(i).toString();
                }
            } catch (JSONException e) {
                recipe.nutrients = null;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return recipe;
    }

    /**
     * Builds the JSON text by hand. Double quotes inside name, author, instructions, description
     * and the three times are escaped; icon, other_images, rating and site are inserted unchanged.
     * Those seven escaped fields must be non-null, since replace is called on each. After loading,
     * that holds only when id, name and author were present.
     */
    public String convertToJsonString() {
        String recipe_json = "{";

        recipe_json += "\"" + id_entry + "\": " + id + ", ";
        recipe_json += "\"" + name_entry + "\": \"" + name.replace("\"", "\\\"") + "\", ";
        recipe_json += "\"" + author_entry + "\": \"" + author.replace("\"", "\\\"") + "\", ";
        recipe_json += "\"" + instructions_entry + "\": \"" + instructions.replace("\"", "\\\"") + "\", ";
        recipe_json += "\"" + description_entry + "\": \"" + description.replace("\"", "\\\"") + "\", ";
        recipe_json += "\"" + cook_time_entry + "\": \"" + cook_time.replace("\"", "\\\"") + "\", ";
        recipe_json += "\"" + prep_time_entry + "\": \"" + prep_time.replace("\"", "\\\"") + "\", ";
        recipe_json += "\"" + total_time_entry + "\": \"" + total_time.replace("\"", "\\\"") + "\", ";
        recipe_json += "\"" + icon_entry + "\": \"" + icon + "\", ";
        recipe_json += "\"" + other_images_entry + "\": \"" + other_images + "\", ";
        recipe_json += "\"" + rating_entry + "\": \"" + rating + "\", ";
        // id and servings are written unquoted, as JSON numbers.
        recipe_json += "\"" + servings_entry + "\": " + servings + ", ";
        // site closes the fixed fields without a trailing comma; each array that follows adds its
        // own leading comma.
        recipe_json += "\"" + site_entry + "\": \"" + site + "\"";

        if (this.ingredients != null) {
            recipe_json += ", \"" + ingredients_entry + "\": [";
            for (int i = 0; i < this.ingredients.length; ++i) {
                recipe_json += "\"" + this.ingredients[i].replace("\"", "\\\"") + "\", ";
            }
            // Drops the trailing ", " after the last element. For example, ["a", "b", becomes
            // ["a", "b"], and an empty array keeps its "[".
            recipe_json = recipe_json.replaceFirst(", $", "") + "]";
        }

        if (this.nutrients != null) {
            // Starts with a comma, like each array, because it follows the fields above.
            recipe_json += ", \"" + nutrients_entry + "\": [";
            for (int i = 0; i < this.nutrients.length; ++i) {
                recipe_json += "\"" + this.nutrients[i].replace("\"", "\\\"") + "\", ";
            }
            recipe_json = recipe_json.replaceFirst(", $", "") + "]";
        }

        // Arrays are written in the order ingredients, nutrients, tags. Readers look them up by
        // key, so the order does not matter.
        if (this.tags != null) {
            recipe_json += ", \"" + tags_entry + "\": [";
            for (int i = 0; i < this.tags.length; ++i) {
                recipe_json += "\"" + this.tags[i].replace("\"", "\\\"") + "\", ";
            }
            recipe_json = recipe_json.replaceFirst(", $", "") + "]";
        }


        recipe_json += "}";

        return recipe_json;
    }

    /**
     * Builds the same structure through JSONObject, which handles escaping. put with a null value
     * removes the key, so a null string field is left out rather than written as null.
     */
    public JSONObject convertToJsonObject() {
        JSONObject recipeJson = new JSONObject();

        try {
            recipeJson.put(id_entry, this.id);
            recipeJson.put(name_entry, this.name);
            recipeJson.put(author_entry, this.author);
            recipeJson.put(instructions_entry, this.instructions);
            recipeJson.put(description_entry, this.description);
            recipeJson.put(cook_time_entry, this.cook_time);
            recipeJson.put(prep_time_entry, this.prep_time);
            recipeJson.put(total_time_entry, this.total_time);
            recipeJson.put(icon_entry, this.icon);
            recipeJson.put(other_images_entry, this.other_images);
            recipeJson.put(rating_entry, this.rating);
            recipeJson.put(servings_entry, this.servings);
            recipeJson.put(site_entry, this.site);

            if (this.ingredients != null) {
                JSONArray ingArray = new JSONArray();

                for (String ing : this.ingredients) {
                    ingArray.put(ing);
                }
                recipeJson.put(ingredients_entry, ingArray);
            }

            if (this.nutrients != null) {
                JSONArray nutArray = new JSONArray();

                for (String nut : this.nutrients) {
                    nutArray.put(nut);
                }
                recipeJson.put(nutrients_entry, nutArray);
            }

            if (this.tags != null) {
                JSONArray tagsArray = new JSONArray();

                for (String tag : this.tags) {
                    tagsArray.put(tag);
                }
                recipeJson.put(tags_entry, tagsArray);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recipeJson;
    }
}
