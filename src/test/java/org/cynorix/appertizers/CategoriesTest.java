/*
 * Checks the home grid built from the category data the app loads at launch: three categories with
 * their titles, recipe counts and buy buttons, search by name and its reset, and that tapping a
 * cell selects that category and opens its recipe list. Runs under Robolectric's native graphics
 * mode.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.activity.RecipeListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoriesTest extends AppHarness {

    private MainActivity main;

    private RecyclerView grid() {
        return (RecyclerView) main.findViewById(R.id.recycler_view);
    }

    private String text(int position, int viewId) {
        // Works only for laid-out positions; findViewByPosition returns null for others and this
        // line would throw.
        return ((TextView) grid().getLayoutManager().findViewByPosition(position).findViewById(viewId)).getText().toString();
    }

    @Test
    public void gridShowsEachCategoryWithCountAndBuyButton() throws Exception {
        main = launch(new Intent()).get();
        assertEquals(3, grid().getAdapter().getItemCount());
        assertEquals("Cold Soups", text(1, R.id.title_text_view));
        assertEquals("3", text(1, R.id.totalRecipesTextView));
        // The label is "Buy: " plus the category name, while the keyword is lower-cased and
        // form-encoded, so "&" becomes %26 and spaces become +.
        assertEquals("Buy: Dips & Spreads", text(0, R.id.amazonLinkButton));

        grid().getLayoutManager().findViewByPosition(0).findViewById(R.id.amazonLinkButton).performClick();
        Intent buy = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertTrue(buy.getDataString().endsWith("&keywords=dips+%26+spreads"));
    }

    @Test
    public void searchFiltersByNameAndCloseRestoresAll() throws Exception {
        main = launch(new Intent()).get();
        SearchView search = openSearch(main, R.id.toolbar);
        // Submitting fires onQueryTextSubmit; upper-case "SOUP" still matches "Cold Soups".
        search.setQuery("SOUP", true);
        // Waits because the filter publishes its result asynchronously.
        idleUntil(() -> grid().getAdapter().getItemCount() == 1);
        assertEquals("Filter(SOUP)", main.getSupportActionBar().getTitle());
        assertEquals("Cold Soups", text(0, R.id.title_text_view));

        // Reopened because the submit collapsed the search field.
        search = openSearch(main, R.id.toolbar);
        // Goes through CategoriesFragment's own close listener, which filters with an empty query.
        search.findViewById(R.id.search_close_btn).performClick();
        idleUntil(() -> grid().getAdapter().getItemCount() == 3);
        assertEquals("Appertizers", main.getSupportActionBar().getTitle());
    }

    @Test
    public void tapOpensTheCategorysRecipeList() throws Exception {
        main = launch(new Intent()).get();
        tapRow(grid(), 2);
        Intent list = nextStarted(main);
        assertEquals(RecipeListActivity.class.getName(), list.getComponent().getClassName());
        // The tap sets the recipe manager's current category before the list activity starts.
        assertEquals("Finger Foods", MyApplication.getInstance().recipeManager.getCurrentCategory().cat_name);
        assertEquals(3, MyApplication.getInstance().recipeManager.getCurrentCategory().recipes.size());
    }
}
