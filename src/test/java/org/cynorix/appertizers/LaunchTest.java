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

    @Test
    public void launchLoadsDataAndOpensHome() throws Exception {
        MainActivity main = launch(new Intent()).get();
        MyApplication app = MyApplication.getInstance();
        // onCreate also asked Play services for a pending invitation; without them the app goes on.
        assertFalse(main.isFinishing());
        assertEquals("Appertizers", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof CategoriesFragment);
        assertEquals(3, app.recipeManager.categories.size());
        assertEquals("Dips & Spreads", app.recipeManager.categories.get(0).cat_name);
        assertNotNull(app.keywordsManager.getRandomKeyword(true));
        assertTrue(app.recipeManager.favRecipeList.isEmpty());
        assertTrue(app.tipsManager.tipsList.isEmpty());
        assertTrue(app.shoppingListManager.shoppingList.isEmpty());
    }

    @Test
    public void launchWithRecipeOpensItInNewRecipes() throws Exception {
        String recipe = "{\"id\": 203, \"n\": \"Vichyssoise\", \"a\": \"Pierre Martin\", \"s\": 6, \"st\": \"allrecipes\"}";
        MainActivity main = launch(new Intent().putExtra("recipe", recipe)).get();
        assertEquals("New Recipes", main.getSupportActionBar().getTitle());
        Recipe saved = MyApplication.getInstance().recipeManager.newRecipeList.get(0);
        assertEquals(203, saved.id);
        assertTrue(MyApplication.getInstance().sharedPreferences.getString("NewRecipes", "").contains("Vichyssoise"));

        Intent detail = nextStarted(main);
        assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(203, detail.getIntExtra("KEY_ID", -1));
        assertTrue(new JSONObject(detail.getStringExtra("KEY_SELECTED_RECIPE_STRING")).getString("ins").contains("leeks"));
    }

    @Test
    public void launchWithTipOpensItInTips() throws Exception {
        String tip = "{\"mid\": 1002, \"t\": \"Drink water before meals\", \"tu\": \"https://images.example/tips/water.jpg\"}";
        MainActivity main = launch(new Intent().putExtra("tip", tip)).get();
        assertEquals("Diet & Nutrition Tips", main.getSupportActionBar().getTitle());
        assertEquals(1002, MyApplication.getInstance().tipsManager.tipsList.get(0).id);

        Intent detail = nextStarted(main);
        assertEquals(TipDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002, detail.getIntExtra("KEY_ID", -1));
        assertTrue(MyApplication.getInstance().sharedPreferences.contains("tip_1002"));
    }
}
