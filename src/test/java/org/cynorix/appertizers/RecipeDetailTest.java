/*
 * Tests RecipeDetailActivity, which is started with a recipe id, the Normal type and the recipe's
 * JSON text. They cover how fields, ingredients and steps are rendered, ingredient boxes kept in
 * step with the saved shopping list, the nutrition and photo dialogs, the favourites toggle, the
 * full-size image viewer, and the text sent when sharing. openDetail fetches the JSON with
 * MyTools.getStringFromServer, while showDetail takes literal JSON for recipes built inside a
 * test. Each test sets the detail field through one of them before using the view helpers.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.cynorix.appertizers.activity.MainActivity;
import org.cynorix.appertizers.activity.RecipeDetailActivity;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.model.ShoppingListItem;
import org.cynorix.appertizers.utils.MyTools;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest extends AppHarness {

    /**
     * Set by showDetail; the view helpers below read from it.
     */
    private RecipeDetailActivity detail;

    /**
     * Launches the app, then opens the detail of that recipe as the recipe server sends it.
     */
    private void openDetail(int id) throws Exception {
        launch(new Intent());
        // The request names the recipe id and the allrecipes site.
        showDetail(id, MyTools.getStringFromServer("https://recipes-server.example/apputils/recipes/get_recipe.php?id=" + id + "&site=allrecipes"));
    }

    private void showDetail(int id, String json) {
        // The activity reads all three extras: the id, the list type the recipe came from, and the
        // full recipe JSON.
        detail = start(RecipeDetailActivity.class, new Intent().putExtra("KEY_ID", id)
                .putExtra("RecipeType", RecipeManager.Type.Normal).putExtra("KEY_SELECTED_RECIPE_STRING", json));
    }

    private String text(ViewGroup parent, int... childPath) {
        ViewGroup group = parent;
        // Every index but the last selects a nested ViewGroup, and the last selects the TextView.
        // For example, text(steps, 2, 0) is the third step row's first child, its number "3". At
        // least one index is required.
        for (int i = 0; i < childPath.length - 1; i++) {
            group = (ViewGroup) group.getChildAt(childPath[i]);
        }
        return ((TextView) group.getChildAt(childPath[childPath.length - 1])).getText().toString();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private CheckBox ingredient(int index) {
        // Each ingredient row is a ViewGroup whose first child is the CheckBox; the text sits at
        // child 1.
        return (CheckBox) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.ingredientItemsLayout)).getChildAt(index)).getChildAt(0);
    }

    @Test
    public void detailShowsTheRecipe() throws Exception {
        openDetail(101);
        assertEquals("Fig Dip", detail.getSupportActionBar().getTitle());
        assertEquals("Buy: Fig Dip", text(R.id.titleButton));
        assertEquals("Servings:6", text(R.id.servingsTextView));
        assertEquals("10 m", text(R.id.prepTimeTextView));
        // Total time in minutes is shown as hours and minutes, so 70 minutes reads "1 h 10 m".
        assertEquals("1 h 10 m", text(R.id.totalTimeTextView));
        assertEquals("Author : Ann Baker", text(R.id.authorTextView));
        assertEquals("A sweet and creamy dip for crackers.", text(R.id.descriptionTextView));
        ViewGroup ingredients = (ViewGroup) detail.findViewById(R.id.ingredientItemsLayout);
        assertEquals(3, ingredients.getChildCount());
        // Child 1 of row 1 is the text of the second ingredient, beside its checkbox.
        assertEquals("1 cup cream cheese", text(ingredients, 1, 1));
        ViewGroup steps = (ViewGroup) detail.findViewById(R.id.instructionItemsLayout);
        assertEquals(3, steps.getChildCount());
        // A step row holds its number at child 0 and its text at child 1.
        assertEquals("3", text(steps, 2, 0));
        assertEquals("Chill for one hour.", text(steps, 2, 1));

        detail.findViewById(R.id.titleButton).performClick();
        // The title button starts a view intent whose query ends with the recipe name in lower
        // case, with spaces as '+'.
        assertTrue(nextStarted(detail).getDataString().endsWith("&keywords=fig+dip"));
        android.webkit.WebView ad = (android.webkit.WebView) detail.findViewById(R.id.splashWebView);
        // The detail ad accepts only two of the four keywords the category list's ad accepts, with
        // spaces encoded as %20.
        assertTrue(shadowOf(ad).getLastLoadedUrl().matches(".*/splash_search\\.php\\?keyword=(appetizer%20plates|dip%20bowls)"));
    }

    @Test
    public void ingredientBoxesAndAddAllFillTheShoppingList() throws Exception {
        openDetail(101);
        MyApplication app = MyApplication.getInstance();
        // One tap adds the ingredient as a new group carrying the recipe's id and servings, and it
        // is written to preferences at once.
        ingredient(0).performClick();
        ShoppingListItem item = app.shoppingListManager.shoppingList.get(0);
        assertEquals(101, item.recipe_id);
        assertEquals(6, item.recipe_servings);
        assertEquals("8 dried figs", item.items.get(0).txt);
        assertTrue(app.sharedPreferences.getString("ShoppingList", "").contains("8 dried figs"));

        // A second tap removes it; the now empty group is dropped and "[]" is saved.
        ingredient(0).performClick();
        assertTrue(app.shoppingListManager.shoppingList.isEmpty());
        assertEquals("[]", app.sharedPreferences.getString("ShoppingList", ""));

        // Add all fills the group with every ingredient and checks each box.
        detail.findViewById(R.id.addAllIngredientsButton).performClick();
        assertEquals(3, app.shoppingListManager.shoppingList.get(0).items.size());
        assertTrue(ingredient(2).isChecked());
        assertTrue(app.sharedPreferences.getString("ShoppingList", "").contains("1 tbsp honey"));
    }

    @Test
    public void nutritionAndMorePhotosDialogs() throws Exception {
        openDetail(101);
        detail.findViewById(R.id.nutritionButtonLayout).performClick();
        // The nutrition dialog holds one table row per nutrient, label in column 0 and value in
        // column 1.
        TableLayout table = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.table);
        assertEquals(3, table.getChildCount());
        assertEquals("Calories", text(table, 0, 0));
        assertEquals("120", text(table, 0, 1));

        detail.findViewById(R.id.morePhotosButtonLayout).performClick();
        Dialog photos = ShadowDialog.getLatestDialog();
        table = (TableLayout) photos.findViewById(R.id.table);
        assertEquals(2, table.getChildCount());
        // Photos sit two to a row, and each image view keeps its file name as its tag; an unused
        // cell has no tag.
        assertEquals("101b.jpg", table.getChildAt(0).findViewById(R.id.imageview2).getTag());
        assertEquals("101c.jpg", table.getChildAt(1).findViewById(R.id.imageview1).getTag());
        assertNull(table.getChildAt(1).findViewById(R.id.imageview2).getTag());

        // Tapping a photo opens a further dialog, so the latest dialog changes.
        table.getChildAt(1).findViewById(R.id.imageview1).performClick();
        assertNotSame(photos, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A recipe of another site, with no ingredient list: the image viewer shows the image from
     * that site's folder, and sharing still works.
     */
    @Test
    public void anotherSitesRecipeWithoutIngredientsShowsItsImageAndShares() throws Exception {
        final byte[] png = new byte[4096];
        // Reads up to 4096 bytes of the default image into the buffer; length is the count
        // actually read.
        int length = MyApplication.getInstance().getResources().openRawResource(R.drawable.ic_default).read(png);
        // Image requests go to a downloader that has only this site's images.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(MyApplication.getInstance()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                // Any path outside the cookpad folder fails, so an image showing up proves the
                // viewer built its URL from the recipe's site.
                if (!uri.getPath().contains("/cookpad/")) {
                    throw new IOException("not found: " + uri);
                }
                // Serves the buffer as a fresh response (not from cache) with its exact length.
                return new Response(new ByteArrayInputStream(png, 0, length), false, length);
            }

            @Override
            public void shutdown() {
            }
        }).build());
        try {
            launch(new Intent());
            // The JSON has no ingredient array, and its site is cookpad.
            showDetail(401, "{\"id\": 401, \"n\": \"Miso Dip\", \"a\": \"Ken Sato\", \"ins\": \"Stir.\", \"i\": \"401.jpg\", \"st\": \"cookpad\"}");
            detail.findViewById(R.id.imageView).performClick();
            // The viewer dialog's content holds the image view as its first child.
            ImageView viewer = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            // The image loads off the main thread, so this waits until a drawable is set.
            idleUntil(() -> viewer.getDrawable() != null);
        } finally {
            // Clearing the field lets the next test build its own Picasso rather than reuse the
            // stub.
            singleton.set(null, null);
        }

        detail.findViewById(R.id.share).performClick();
        Intent send = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        // With no ingredients the section stays empty, while the single instruction still gets its
        // number.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\n\ningredients:\n\n\ninstructions:\n\n1. Stir.\n"));
    }

    @Test
    public void noNutritionOrPhotosShowsToasts() throws Exception {
        // Recipe 203 has no nutrition data and no extra photos, so both buttons fall back to
        // toasts.
        openDetail(203);
        detail.findViewById(R.id.nutritionButtonLayout).performClick();
        assertEquals("No nutrition information for this recipe", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.morePhotosButtonLayout).performClick();
        assertEquals("No more photos for this recipe", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteToggleSavesAndChangesTheIcon() throws Exception {
        openDetail(104);
        Toolbar bar = (Toolbar) detail.findViewById(R.id.topbar);
        detail.findViewById(R.id.fav).performClick();
        // Compares the toast text exactly as the activity shows it.
        assertEquals("recipe addes to your favorites", ShadowToast.getTextOfLatestToast());
        // Checks which drawable resource the menu icon was created from.
        assertEquals(R.drawable.ic_favorite_minus, shadowOf(bar.getMenu().findItem(R.id.fav).getIcon()).getCreatedFromResId());
        assertTrue(MyApplication.getInstance().sharedPreferences.getString("Favorites", "").contains("Guacamole"));

        detail.findViewById(R.id.fav).performClick();
        assertEquals("recipe removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_plus, shadowOf(bar.getMenu().findItem(R.id.fav).getIcon()).getCreatedFromResId());
        // Removing the only favourite leaves an empty saved array.
        assertEquals("[]", MyApplication.getInstance().sharedPreferences.getString("Favorites", ""));
    }

    @Test
    public void removingAFavouriteDropsItFromTheFavouritesList() throws Exception {
        // Saved before launch so the favourites list loads this one recipe.
        MyApplication.getInstance().sharedPreferences.edit().putString("Favorites",
                "[{\"id\": 302, \"n\": \"Caprese Skewers\", \"a\": \"Marta Lopez\"}]").commit();
        MainActivity main = launch(new Intent()).get();
        // Row 1 of the home list opens the favourites fragment.
        tapRow((RecyclerView) main.findViewById(R.id.mainRecycleView), 1);
        RecyclerView favourites = (RecyclerView) main.favListFragment.getView().findViewById(R.id.recycler_view);
        tapRow(favourites, 0);
        // Starts the detail from the intent the favourites list itself issued.
        detail = start(RecipeDetailActivity.class, nextStarted(main));
        detail.findViewById(R.id.fav).performClick();
        // The favourites adapter must drop the recipe after it is removed in the detail; this
        // waits for that.
        idleUntil(() -> favourites.getAdapter().getItemCount() == 0);
    }

    @Test
    public void shareSendsNameOverviewIngredientsAndNumberedSteps() throws Exception {
        openDetail(102);
        detail.findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Recipe from Appertizers", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Exact layout: name, overview, ingredients one per line, numbered steps, then the store
        // link, with blank lines between sections.
        assertEquals("recipe name: Classic Hummus\n\noverview:\nSmooth chickpea dip with tahini and lemon.\n\ningredients:\n"
                + "\n1 can chickpeas\n3 tbsp tahini\n1 lemon\n1 clove garlic\n2 tbsp olive oil\n\ninstructions:\n"
                + "\n1. Drain the chickpeas.\n2. Blend everything until smooth.\n3. Drizzle with olive oil."
                + "\n\nfor more recipes install:\nhttps://play.google.com/store/apps/details?id=org.cynorix.appertizers",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
