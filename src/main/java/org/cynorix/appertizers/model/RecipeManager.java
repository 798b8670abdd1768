/*
 * Keeps the favorite and new recipe lists in memory and persists each as a JSON array in the
 * application's shared preferences. It also tracks the bundled categories and the one currently
 * selected. Every list field is null until loadAllFavPlusNewRecipes or initializeAllCategories
 * fills it. Recipes are matched by id throughout, so two recipes with the same id count as one.
 * Changes stay in memory until the matching save method rewrites the stored list.
 */
package org.cynorix.appertizers.model;

import java.util.ArrayList;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.utils.MyTools;
import org.json.JSONArray;
import org.json.JSONException;

public class RecipeManager {
    private static final String TAG = "RecipeManager";

    public ArrayList<Recipe> favRecipeList;
    public ArrayList<Recipe> newRecipeList;
    public ArrayList<Category> categories;

    /**
     * Only Fav selects the favorites list; New and Normal both select the new-recipes list in
     * every method here.
     */
    public enum Type {Fav, New, Normal}

    private Category currentCategory = null;

    public RecipeManager() {
    }

    public void loadAllFavPlusNewRecipes() {
        loadAllFavoriteRecipes();
        loadAllNewRecipes();
    }

    private void loadAllFavoriteRecipes() {
        this.favRecipeList = new ArrayList<>();

        try {
            // A missing preference reads as "[]", giving an empty list on first run. Unparseable
            // stored text also leaves the list empty.
            JSONArray all_recipes = new JSONArray(MyApplication.getInstance().sharedPreferences.getString("Favorites", "[]"));

            for (int i = 0; i < all_recipes.length(); ++i) {
                // Elements that are not objects are skipped one at a time, and the rest still
                // load.
                try {
                    Recipe current_recipe = Recipe.loadRecipeFromJsonObject(all_recipes.getJSONObject(i));
                    this.favRecipeList.add(current_recipe);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadAllNewRecipes() {
        this.newRecipeList = new ArrayList<>();

        try {
            JSONArray all_recipes = new JSONArray(MyApplication.getInstance().sharedPreferences.getString("NewRecipes", "[]"));

            for (int i = 0; i < all_recipes.length(); ++i) {
                try {
                    Recipe current_recipe = Recipe.loadRecipeFromJsonObject(all_recipes.getJSONObject(i));
                    this.newRecipeList.add(current_recipe);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isRecipeInSaved(Type type, Recipe r) {
        // Linear scan by id; no other part of the Recipe is compared.
        ArrayList<Recipe> list = type == Type.Fav ? this.favRecipeList : this.newRecipeList;
        boolean isFound = false;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).id == r.id) {
                isFound = true;
                break;
            }
        }

        return isFound;
    }

    public void addToType(Type type, Recipe r) {
        // Duplicates by id are ignored, so adding the same recipe twice keeps only the first
        // object.
        if (!isRecipeInSaved(type, r)) {
            if (type == Type.Fav) {
                this.favRecipeList.add(r);
            } else {
                this.newRecipeList.add(r);
            }
        }
    }

    public void removeFromType(Type type, Recipe r) {
        ArrayList<Recipe> list = type == Type.Fav ? this.favRecipeList : this.newRecipeList;
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).id == r.id) {
                // The break stops after the first entry with a matching id, so any later entry
                // with the same id stays.
                list.remove(i);
                break;
            }
        }
    }

    public void saveFavPlusNew() {
        saveFavorites();
        saveNew();
    }

    public void saveFavorites() {
        // Serializes the whole list each time. apply commits the edit to memory at once and writes
        // it to disk in the background.
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < this.favRecipeList.size(); ++i) {
            jArray.put(this.favRecipeList.get(i).convertToJsonObject());
        }
        MyApplication.getInstance().sharedPreferences.edit().putString("Favorites", jArray.toString()).apply();
    }

    public void saveNew() {

        JSONArray jArray = new JSONArray();
        for (int i = 0; i < this.newRecipeList.size(); ++i) {
            jArray.put(this.newRecipeList.get(i).convertToJsonObject());
        }
        MyApplication.getInstance().sharedPreferences.edit().putString("NewRecipes", jArray.toString()).apply();
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }

    /**
     * Loads the category's recipes on first selection only; a category whose recipes list is
     * already set is not reread.
     */
    public void setCurrentCategory(Category currentCategory) {
        this.currentCategory = currentCategory;
        if (this.currentCategory.recipes == null) {
            this.currentCategory.loadRecipes();
        }
    }

    public void setCurrentCategory(int categoryNumber) {
        // categoryNumber is a position in categories, not the category's cat_number. An
        // out-of-range value throws IndexOutOfBoundsException.
        this.currentCategory = this.categories.get(categoryNumber);
        if (this.currentCategory.recipes == null) {
            this.currentCategory.loadRecipes();
        }
    }

    public void initializeAllCategories() {
        this.categories = new ArrayList<>();

        try {
            JSONArray all_categories = new JSONArray(MyTools.loadJsonStringFromAssetFile("categories/summary.json"));

            for (int i = 0; i < all_categories.length(); ++i) {
                // A non-object element throws out of the loop, so categories after it are not
                // added; those before it remain.
                Category current_category = Category.loadCategoryFromJsonObject(all_categories.getJSONObject(i));
                this.categories.add(current_category);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
