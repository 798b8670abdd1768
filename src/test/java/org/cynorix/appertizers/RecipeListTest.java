/*
 * Tests the category recipe list and the favourites list. They cover the order of row types, with
 * an ad row every ninth position and a premium row last, the 100-recipe limit for the free list,
 * search that first shows a dialog and then filters, tapping a row to fetch a recipe and open its
 * detail, and the no-connection dialog whose retry works once the server is reachable again.
 * openCategory reaches the list the way a user does, while openCategoryWithExtra grows the current
 * category in memory before starting the list.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Filter;
import android.widget.TextView;

import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.activity.RecipeDetailActivity;
import org.cynorix.appertizers.activity.RecipeListActivity;
import org.cynorix.appertizers.adapter.RecipeListAdapter;
import org.cynorix.appertizers.model.Recipe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RecipeListTest extends AppHarness {

    /**
     * The view type codes the list adapter returns for each kind of row.
     */
    private static final int RECIPE_ROW = 0, AD_ROW = 1, PREMIUM_ROW = 2;

    private MainActivity main;
    private RecipeListActivity listActivity;

    /**
     * Launches the app, taps the category at that position and opens the list it starts.
     */
    private RecyclerView openCategory(int position) throws Exception {
        main = launch(new Intent()).get();
        tapRow((RecyclerView) main.findViewById(R.id.recycler_view), position);
        // Starts the list from the intent MainActivity issued for the tapped category.
        listActivity = start(RecipeListActivity.class, nextStarted(main));
        return (RecyclerView) listActivity.findViewById(R.id.recycler_view);
    }

    /**
     * Launches the app and opens the list of that category with extra recipes appended, ids
     * counting from firstId.
     */
    private RecyclerView openCategoryWithExtra(int category, int firstId, int count) throws Exception {
        main = launch(new Intent()).get();
        // Selects the category, then appends recipes to its in-memory list before the activity
        // starts, so the adapter sees them; the empty intent relies on the current category.
        MyApplication.getInstance().recipeManager.setCurrentCategory(category);
        ArrayList<Recipe> recipes = MyApplication.getInstance().recipeManager.getCurrentCategory().recipes;
        for (int i = 0; i < count; i++) {
            recipes.add(Recipe.loadRecipeFromJsonString("{\"id\": " + (firstId + i) + ", \"n\": \"Extra " + i + "\", \"a\": \"x\"}"));
        }
        listActivity = start(RecipeListActivity.class, new Intent());
        return (RecyclerView) listActivity.findViewById(R.id.recycler_view);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void categoryListShowsItsRecipesWithAdRowAndPremiumButtonLast() throws Exception {
        RecyclerView list = openCategory(0);
        assertEquals("Dips & Spreads", listActivity.getSupportActionBar().getTitle());
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Twelve rows: recipes at 0 to 7, an ad at 8, recipes at 9 and 10, premium at 11, so this
        // category holds ten recipes.
        assertEquals(12, adapter.getItemCount());
        assertEquals(AD_ROW, adapter.getItemViewType(8));
        assertEquals(RECIPE_ROW, adapter.getItemViewType(9));
        assertEquals(PREMIUM_ROW, adapter.getItemViewType(11));
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup();
        // Ad and premium rows span both grid columns; recipe rows take one.
        assertEquals(2, spans.getSpanSize(8));
        assertEquals(1, spans.getSpanSize(9));
        assertEquals(2, spans.getSpanSize(11));
        assertEquals("Fig Dip", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.title_text_view)).getText());
        assertEquals("Servings:6", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.servingsTextView)).getText());

        // The first ad row loads the ad page with a weighted keyword.
        WebView ad = (WebView) ((ViewGroup) listActivity.findViewById(R.id.adContainer)).getChildAt(0).findViewById(R.id.splashWebView);
        String url = shadowOf(ad).getLastLoadedUrl();
        // Accepts any of the four weighted keywords, with spaces encoded as %20.
        assertTrue(url, url.matches("https://recipes-server\\.example/apputils/amazonads/splash_search\\.php\\?keyword="
                + "(appetizer%20plates|dip%20bowls|serving%20platter|cheese%20board)"));
    }

    @Test
    public void freeListStopsAtOneHundredRecipes() throws Exception {
        // Category 0 gets 140 more recipes, ids from 1000, far past the limit.
        RecyclerView.Adapter<?> adapter = openCategoryWithExtra(0, 1000, 140).getAdapter();
        int recipeRows = 0;
        for (int position = 0; position < adapter.getItemCount(); position++) {
            int type = adapter.getItemViewType(position);
            recipeRows += type == RECIPE_ROW ? 1 : 0;
            // An ad follows every eight recipes, at positions 8, 17, 26 and so on. With the 100
            // limit that is twelve blocks of eight recipes plus an ad, then four recipes before
            // the premium row.
            assertEquals("row " + position, (position - 8) % 9 == 0 && position >= 8, type == AD_ROW);
        }
        assertEquals(100, recipeRows);
        assertEquals(PREMIUM_ROW, adapter.getItemViewType(adapter.getItemCount() - 1));
    }

    @Test
    public void searchWhenNotSubscribedAsksFirstThenFilters() throws Exception {
        RecyclerView list = openCategory(0);
        SearchView search = openSearch(listActivity, R.id.topbar);
        // Submits the query; for a user who has not subscribed a dialog appears first.
        search.setQuery("hummus", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        // The list stays unfiltered while the dialog is open.
        assertEquals(12, list.getAdapter().getItemCount());

        // Even the negative answer goes on to filter, which runs asynchronously.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // The filtered title appends "_filtered(" plus the query and ")".
        assertEquals("Dips & Spreads_filtered(hummus)", listActivity.getSupportActionBar().getTitle());

        search = openSearch(listActivity, R.id.topbar);
        // The close button clears the query, which restores every row and the plain title.
        search.findViewById(R.id.search_close_btn).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Dips & Spreads", listActivity.getSupportActionBar().getTitle());

        // A filter with no text at all restores every row too, and each rebuild replaces the ads.
        Filter filter = ((RecipeListAdapter) list.getAdapter()).getFilter();
        filter.filter("hummus");
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        filter.filter(null);
        idleUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("Dips & Spreads", listActivity.getSupportActionBar().getTitle());
        // After several rebuilds the ad container holds one ad view, so old ads are replaced
        // rather than added.
        assertEquals(1, ((ViewGroup) listActivity.findViewById(R.id.adContainer)).getChildCount());
    }

    @Test
    public void favouritesFilterAtOnce() throws Exception {
        MyApplication.getInstance().sharedPreferences.edit().putString("Favorites",
                "[{\"id\": 102, \"n\": \"Classic Hummus\", \"a\": \"O\"}, {\"id\": 104, \"n\": \"Guacamole\", \"a\": \"C\"}]").commit();
        main = launch(new Intent()).get();
        tapRow((RecyclerView) main.findViewById(R.id.mainRecycleView), 1);
        RecyclerView list = (RecyclerView) main.favListFragment.getView().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // The favourites list filters without any dialog; its search sits in MainActivity's own
        // toolbar.
        openSearch(main, R.id.toolbar).setQuery("guac", true);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Favorites_filtered(guac)", main.getSupportActionBar().getTitle());
    }

    @Test
    public void tapFetchesTheRecipeAndOpensItsDetail() throws Exception {
        RecyclerView list = openCategory(1);
        // Row 2 of category 1 is recipe 203.
        tapRow(list, 2);
        Intent detail = nextStarted(listActivity);
        assertEquals(RecipeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(203, detail.getIntExtra("KEY_ID", -1));
        // The detail receives the fetched recipe JSON, not only the id.
        assertEquals("Vichyssoise", new JSONObject(detail.getStringExtra("KEY_SELECTED_RECIPE_STRING")).getString("n"));
    }

    @Test
    public void unknownRecipeOpensNothingAndNoConnectionOffersRetry() throws Exception {
        // Category 1 gets one extra recipe, id 299, placed at row 3, which the test expects to
        // open nothing.
        RecyclerView list = openCategoryWithExtra(1, 299, 1);
        Dialog shown = ShadowDialog.getLatestDialog();
        tapRow(list, 3);
        // The row's progress bar is hidden once the fetch ends, even when it finds nothing.
        View progress = list.getLayoutManager().findViewByPosition(3).findViewById(R.id.progressBar);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        // No new dialog and no detail started for the unknown recipe.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(listActivity).getNextStartedActivity());

        int closedPort;
        // Binding port 0 takes a free port; closing it at once leaves a port with nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        pointAt(closedPort);
        // With pointAt aimed at the closed port, this tap is expected to fail and bring up the
        // no-connection dialog.
        tapRow(list, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != shown);
        AlertDialog dialog = latestDialog();
        assertEquals("No internet connection.", ((TextView) dialog.findViewById(android.R.id.message)).getText());
        assertNull(shadowOf(listActivity).getNextStartedActivity());

        pointAt(server.port());
        // After pointAt is aimed back at the server, the positive button retries the same row and
        // opens recipe 201.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(201, nextStarted(listActivity).getIntExtra("KEY_ID", -1));
    }
}
