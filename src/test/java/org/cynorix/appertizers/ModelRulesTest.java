/*
 * Model-level tests that build each manager directly over Robolectric's shared preferences. They
 * cover weighted keyword picks, how Recipe parsing fills defaults and where it stops, the JSON
 * text round trip, one entry per id in saved lists, and the shopping list grouped by recipe
 * surviving a save and reload. Each manager's load method is called before use so it starts from
 * what preferences hold.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;

import android.content.Intent;

import org.cynorix.appertizers.model.Keyword;
import org.cynorix.appertizers.model.KeywordsManager;
import org.cynorix.appertizers.model.Recipe;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.model.ShoppingListManager;
import org.cynorix.appertizers.model.Tip;
import org.cynorix.appertizers.model.TipsManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest extends AppHarness {

    @Test
    public void keywordsArePickedInProportionToImportance() {
        KeywordsManager keywords = new KeywordsManager();
        keywords.loadAllKeywords();
        Map<String, Integer> picks = new HashMap<>();
        // Every round draws one plain pick, which is counted, and one priority pick, which is
        // checked.
        for (int i = 0; i < 4000; i++) {
            picks.merge(keywords.getRandomKeyword().text, 1, Integer::sum);
            Keyword priority = keywords.getRandomKeyword(true);
            // Priority picks may only return keywords with importance 5 or more; the keyword text
            // is the failure message.
            assertTrue(priority.text, priority.importance >= 5);
        }
        // Importances 6, 5, 3 and 2 of 16: "cheese board" is 1 pick in 8, about 500 of 4000.
        int cheese = picks.get("cheese board");
        // The window 400 to 600 is about five standard deviations around 500 (sqrt(4000 × 1/8 ×
        // 7/8) ≈ 21), so a correct weighting practically never fails.
        assertTrue("cheese board picked " + cheese, cheese > 400 && cheese < 600);
    }

    @Test
    public void recipeOptionalFieldsDefaultAndRequiredOnesStopTheRest() {
        // Instructions are absent but default to "", servings is still read, and a missing
        // ingredient array stays null.
        Recipe partial = Recipe.loadRecipeFromJsonString("{\"id\": 7, \"n\": \"Dip\", \"a\": \"Ann\", \"s\": 4}");
        assertEquals("", partial.instructions);
        assertEquals(4, partial.servings);
        assertNull(partial.ingredients);

        // Without the author, the name is kept but servings stays 0 and instructions null, so
        // parsing stops at the first missing required field and later fields keep their defaults.
        Recipe noAuthor = Recipe.loadRecipeFromJsonString("{\"id\": 8, \"n\": \"Dip\", \"s\": 4}");
        assertEquals("Dip", noAuthor.name);
        assertEquals(0, noAuthor.servings);
        assertNull(noAuthor.instructions);
    }

    @Test
    public void recipeJsonTextRoundTripsWithQuotesAndArrays() throws JSONException {
        // Names, instructions and array items contain escaped quotes and a newline, so the writer
        // must escape them for the text to parse back.
        Recipe recipe = Recipe.loadRecipeFromJsonString("{\"id\": 9, \"n\": \"The \\\"Best\\\" Dip\", \"a\": \"Ann\","
                + " \"ins\": \"Mix.\\nServe.\", \"s\": 2, \"ing\": [\"1 \\\"big\\\" lemon\", \"salt\"], \"nut\": [\"Fat > 2 g\"]}");
        Recipe back = Recipe.loadRecipeFromJsonString(recipe.convertToJsonString());
        assertEquals("The \"Best\" Dip", back.name);
        assertEquals("Mix.\nServe.", back.instructions);
        assertArrayEquals(new String[]{"1 \"big\" lemon", "salt"}, back.ingredients);
        assertArrayEquals(new String[]{"Fat > 2 g"}, back.nutrients);
        // A tags array that was never present is still null after the round trip, not an empty
        // array.
        assertNull(back.tags);

        // Arrays that are missing or empty leave the text valid JSON.
        assertEquals("Ann", json("{\"id\": 9, \"n\": \"Dip\", \"a\": \"Ann\"}").getString("a"));
        assertEquals(0, json("{\"id\": 9, \"n\": \"Dip\", \"a\": \"Ann\", \"ing\": []}").getJSONArray("ing").length());
        assertEquals("dip", json("{\"id\": 9, \"n\": \"Dip\", \"a\": \"Ann\", \"tags\": [\"dip\"]}").getJSONArray("tags").getString(0));
    }

    /**
     * Parses, writes the recipe back to text and parses that with org.json, which throws if the
     * text is not valid JSON.
     */
    private static JSONObject json(String recipe) throws JSONException {
        return new JSONObject(Recipe.loadRecipeFromJsonString(recipe).convertToJsonString());
    }

    @Test
    public void savedListsKeepOneEntryPerIdAndReloadFromPreferences() {
        RecipeManager recipes = new RecipeManager();
        recipes.loadAllFavPlusNewRecipes();
        Recipe dip = Recipe.loadRecipeFromJsonString("{\"id\": 5, \"n\": \"Dip\", \"a\": \"Ann\"}");
        // Two adds with id 5 but different names; the assertions after the reload expect the first
        // one, "Dip", to stay.
        recipes.addToType(RecipeManager.Type.Fav, dip);
        recipes.addToType(RecipeManager.Type.Fav, Recipe.loadRecipeFromJsonString("{\"id\": 5, \"n\": \"Other\", \"a\": \"Bo\"}"));
        // The same recipe may be in both the Fav and New lists at once.
        recipes.addToType(RecipeManager.Type.New, dip);
        recipes.saveFavPlusNew();
        // Removed only in memory after the save, so the reload puts it back; loading replaces the
        // lists with what was saved.
        recipes.removeFromType(RecipeManager.Type.New, dip);
        recipes.loadAllFavPlusNewRecipes();
        assertEquals(1, recipes.favRecipeList.size());
        assertEquals("Dip", recipes.favRecipeList.get(0).name);
        assertEquals(1, recipes.newRecipeList.size());

        TipsManager tips = new TipsManager();
        tips.loadAllTips();
        tips.addToTips(Tip.loadTipFromJsonString("{\"mid\": 3, \"t\": \"A\"}"));
        // A second tip with the same mid is not added; only "A"'s entry remains.
        tips.addToTips(Tip.loadTipFromJsonString("{\"mid\": 3, \"t\": \"B\"}"));
        tips.saveTips();
        tips.loadAllTips();
        assertEquals(1, tips.tipsList.size());
        // The tip JSON has no author, which loads as "" rather than null.
        assertEquals("", tips.tipsList.get(0).author);
    }

    @Test
    public void shoppingListGroupsByRecipeAndRoundTrips() {
        ShoppingListManager shopping = new ShoppingListManager();
        shopping.loadShoppingList();
        shopping.addToShoppingList(1, "salt", "Dip", 4);
        // Adding the same text twice for one recipe keeps a single item.
        shopping.addToShoppingList(1, "salt", "Dip", 4);
        shopping.addToShoppingList(1, "lemon", "Dip", 4);
        // Zero servings is accepted.
        shopping.addToShoppingList(2, "eggs", "Eggs", 0);
        // Marks lemon, the second item of recipe 1, as purchased; the flag must survive the save
        // and reload.
        shopping.togglePurchaseState(1, "lemon");
        // Removing the only item of recipe 2 drops the whole group, leaving one group.
        shopping.removeFromShoppigList(2, "eggs");
        shopping.saveShoppingList();
        shopping.loadShoppingList();
        assertEquals(1, shopping.shoppingList.size());
        assertEquals(2, shopping.shoppingList.get(0).items.size());
        assertTrue(shopping.shoppingList.get(0).items.get(1).purchased);
        assertTrue(shopping.isItemInShoppingList(1, "salt"));
        // Lookup matches both recipe id and text, so "salt" under recipe 2 is not found.
        assertFalse(shopping.isItemInShoppingList(2, "salt"));
    }
}
