/*
 * Holds one recipe category read from a compact JSON summary entry. On demand, it loads the
 * category's full recipe list from its own asset file. Summary fields arrive through
 * loadCategoryFromJsonObject. recipes stays null until loadRecipes succeeds, and RecipeManager
 * checks that null to load lazily.
 */
package org.cynorix.appertizers.model;

import java.util.ArrayList;

import org.cynorix.appertizers.utils.MyTools;
import org.json.JSONArray;
import org.json.JSONObject;

public class Category {
    private static final String caticon_entry = "ci";
    private static final String cat_name_entry = "cn";
    private static final String cat_recipes_count_entry = "crc";
    private static final String cat_number_entry = "cnu";
    private static final String filename_entry = "filename";

    private static final String recipes_entry = "recipes";

    public String cat_name;
    public int cat_number;
    public int cat_recipes_count;
    public String caticon;
    public String filename;
    /**
     * Null until loadRecipes has parsed the asset's top-level object and found its recipes array.
     */
    public ArrayList<Recipe> recipes;

    public void loadRecipes() {
        // For example, a filename of soups reads categories/soups.json.
        String jsonString = MyTools.loadJsonStringFromAssetFile("categories/" + this.filename + ".json");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONArray recipesJsonArray = jsonObject.getJSONArray(recipes_entry);
            // Assigned only after the array is found, so a missing or unreadable file leaves
            // recipes null and the next setCurrentCategory call tries again.
            this.recipes = new ArrayList<>();

            for (int i = 0; i < recipesJsonArray.length(); i++) {
                // Each element is parsed on its own; one that is not an object is skipped and the
                // rest still load.
                try {
                    Recipe current = Recipe.loadRecipeFromJsonObject(recipesJsonArray.getJSONObject(i));
                    this.recipes.add(current);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Category loadCategoryFromJsonObject(JSONObject jsonObject) {
        Category cat = new Category();
        // Fields are read in this order. The first missing or mistyped key ends the block, leaving
        // that field and every later one at its default, and the category is returned anyway.
        try {
            cat.cat_name = jsonObject.getString(cat_name_entry);
            cat.cat_number = jsonObject.getInt(cat_number_entry);
            cat.cat_recipes_count = jsonObject.getInt(cat_recipes_count_entry);
            cat.caticon = jsonObject.getString(caticon_entry);
            cat.filename = jsonObject.getString(filename_entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cat;
    }
}
