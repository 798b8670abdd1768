/*
 * Covers what MainActivity does at launch. A plain launch shows the home fragment and loads
 * categories, keywords and the empty saved lists. A launch that carries a recipe or tip extra
 * stores that item, saves it, switches to the matching screen and starts the detail activity for
 * it. tenSaved fills preferences with ten entries first, so the launched item becomes the
 * eleventh, index 10.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.cynorix.appertizers.activity.CategoriesFragment;
import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.activity.RecipeDetailActivity;
import org.cynorix.appertizers.activity.TipDetailActivity;
import org.cynorix.appertizers.model.Recipe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {

    /**
     * Ten saved entries, ids 1 to 10, so that an item handed to the launch lies below the screen.
     */
    private static String tenSaved(String entry) {
        // The entry is a format whose %d and %<d both use the same id, so id 3 gives an entry
        // named "Saved 3".
        StringBuilder json = new StringBuilder();
        for (int id = 1; id <= 10; id++) {
            // The first entry opens the array with "[" and every later one is preceded by ", ",
            // producing "[e1, e2, ..., e10]".
            json.append(json.length() == 0 ? "[" : ", ").append(String.format(entry, id));
        }
        return json.append("]").toString();
    }

    @Test
    public void launchLoadsDataAndOpensHome() throws Exception {
        MainActivity main = launch(new Intent()).get();
        MyApplication app = MyApplication.getInstance();
        // onCreate also asked Play services for a pending invitation; without them the app goes on.
        assertFalse(main.isFinishing());
        assertEquals("Appertizers", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof CategoriesFragment);
        // Three categories and the first one's name come from the data the launch loads; the other
        // assertions need a fresh install with no saved lists.
        assertEquals(3, app.recipeManager.categories.size());
        assertEquals("Dips & Spreads", app.recipeManager.categories.get(0).cat_name);
        assertNotNull(app.keywordsManager.getRandomKeyword(true));
        assertTrue(app.recipeManager.favRecipeList.isEmpty());
        assertTrue(app.tipsManager.tipsList.isEmpty());
        assertTrue(app.shoppingListManager.shoppingList.isEmpty());
    }

    @Test
    public void launchWithRecipeOpensItInNewRecipes() throws Exception {
        // Written with commit, which is synchronous, before launch, so the recipe manager reads
        // the ten saved recipes when it loads.
        MyApplication.getInstance().sharedPreferences.edit().putString("NewRecipes", tenSaved("{\"id\": %d, \"n\": \"Saved %<d\", \"a\": \"x\"}")).commit();
        String recipe = "{\"id\": 203, \"n\": \"Vichyssoise\", \"a\": \"Pierre Martin\", \"s\": 6, \"st\": \"allrecipes\"}";
        MainActivity main = launch(new Intent().putExtra("recipe", recipe)).get();
        assertEquals("New Recipes", main.getSupportActionBar().getTitle());
        // Index 10 shows the pushed recipe was appended after the ten saved ones rather than
        // inserted first.
        Recipe saved = MyApplication.getInstance().recipeManager.newRecipeList.get(10);
        assertEquals(203, saved.id);
        assertTrue(MyApplication.getInstance().sharedPreferences.getString("NewRecipes", "").contains("Vichyssoise"));

        Intent detail = nextStarted(main);
        assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(203, detail.getIntExtra("KEY_ID", -1));
        // The launch extra has no "ins" field, yet the detail extra's JSON carries instructions,
        // so the string handed to the detail holds fields beyond the extra.
        assertTrue(new JSONObject(detail.getStringExtra("KEY_SELECTED_RECIPE_STRING")).getString("ins").contains("leeks"));
    }

    @Test
    public void launchWithTipOpensItInTips() throws Exception {
        // The same ten-entry trick for tips, using the "mid" id key.
        MyApplication.getInstance().sharedPreferences.edit().putString("Tips", tenSaved("{\"mid\": %d, \"t\": \"Saved %<d\"}")).commit();
        String tip = "{\"mid\": 1002, \"t\": \"Drink water before meals\", \"tu\": \"https://images.example/tips/water.jpg\"}";
        MainActivity main = launch(new Intent().putExtra("tip", tip)).get();
        assertEquals("Diet & Nutrition Tips", main.getSupportActionBar().getTitle());
        assertEquals(1002, MyApplication.getInstance().tipsManager.tipsList.get(10).id);

        Intent detail = nextStarted(main);
        assertEquals(TipDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("KEY_ID", -1));
        // Opening the tip leaves a preferences key made of "tip_" and the tip id.
        assertTrue(MyApplication.getInstance().sharedPreferences.contains("tip_1002"));
    }
}
