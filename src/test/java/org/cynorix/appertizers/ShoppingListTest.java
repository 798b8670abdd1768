/*
 * Seeds a saved shopping list of two recipes in shared preferences, opens it from the drawer and
 * checks how each recipe block is drawn and how its lines respond. A tap strikes a line through,
 * and a long press copies it into the search bar for a product search. Delete controls remove a
 * single line or a whole recipe. Leaving the screen is expected to write the edited list back to
 * preferences as compact JSON.
 */
package org.cynorix.appertizers;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.cynorix.appertizers.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest extends AppHarness {

    @Test
    public void shoppingListBlocksLinesAndActions() throws Exception {
        // The first recipe has one unbought and one bought item, so both strike states can be
        // checked. The second recipe has no servings, and its only item has no purchased flag.
        MyApplication.getInstance().sharedPreferences.edit().putString("ShoppingList", "["
                + "{\"recipe_id\": 101, \"recipe_name\": \"Fig Dip\", \"recipe_servings\": 6, \"items\": ["
                + "{\"txt\": \"8 dried figs\", \"purchased\": false}, {\"txt\": \"1 tbsp honey\", \"purchased\": true}]},"
                + "{\"recipe_id\": 203, \"recipe_name\": \"Vichyssoise\", \"items\": [{\"txt\": \"3 leeks\"}]}]").commit();
        MainActivity main = launch(new Intent()).get();
        RecyclerView drawer = (RecyclerView) main.findViewById(R.id.mainRecycleView);
        tapRow(drawer, 6);
        ViewGroup root = (ViewGroup) main.findViewById(R.id.rootLayout);
        // Each recipe is one child of rootLayout. Within a block, child 0 is the header (title at
        // 1, servings at 2), and item rows start at child 2, with the clickable control at 0 and
        // the text at 1.
        assertEquals(2, root.getChildCount());
        ViewGroup figs = (ViewGroup) root.getChildAt(0);
        ViewGroup figsHeader = (ViewGroup) figs.getChildAt(0);
        TextView title = (TextView) figsHeader.getChildAt(1);
        TextView servings = (TextView) figsHeader.getChildAt(2);
        assertEquals("Fig Dip", title.getText());
        assertEquals("Servings: 6", servings.getText());
        // The heading2 and heading3 styles: 18sp bold, italic.
        assertEquals(18 * main.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01);
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertEquals(Typeface.ITALIC, servings.getTypeface().getStyle());
        // A recipe saved without recipe_servings shows a question mark in place of the number.
        assertEquals("Servings: ?", ((TextView) ((ViewGroup) ((ViewGroup) root.getChildAt(1)).getChildAt(0)).getChildAt(2)).getText());

        TextView figsLine = (TextView) ((ViewGroup) figs.getChildAt(2)).getChildAt(1);
        TextView honeyLine = (TextView) ((ViewGroup) figs.getChildAt(3)).getChildAt(1);
        assertEquals(0, figsLine.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertNotEquals(0, honeyLine.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        // Clicking an unbought line sets its strike-through flag.
        figsLine.performClick();
        assertNotEquals(0, figsLine.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        // A long press puts the line's text into the search field and shows a toast. The search
        // button then starts an intent whose URL ends with the text form-encoded, spaces as plus
        // signs: 8 dried figs becomes keywords=8+dried+figs.
        figsLine.performLongClick();
        assertEquals("8 dried figs", ((EditText) main.findViewById(R.id.searchEditText)).getText().toString());
        assertEquals("shopping item added to searchBar for purchase", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.searchButton).performClick();
        assertTrue(nextStarted(main).getDataString().endsWith("&keywords=8+dried+figs"));

        ((ViewGroup) figs.getChildAt(3)).getChildAt(0).performClick();
        // The honey row's control removes only that row, taking the block from five children to
        // four. The delete button in the second block's header then removes the whole Vichyssoise
        // block.
        assertEquals(4, figs.getChildCount());
        ((ViewGroup) root.getChildAt(1)).getChildAt(0).findViewById(R.id.my_recipe_delete_id).performClick();
        assertEquals(1, root.getChildCount());

        // Going back to drawer position 0 leaves the list screen, after which the edited list is
        // expected in preferences. Only Fig Dip remains, with the figs item now purchased and the
        // honey line gone, in the original key order and without spaces.
        tapRow(drawer, 0);
        assertEquals("[{\"recipe_id\":101,\"recipe_name\":\"Fig Dip\",\"recipe_servings\":6,\"items\":"
                + "[{\"txt\":\"8 dried figs\",\"purchased\":true}]}]",
                MyApplication.getInstance().sharedPreferences.getString("ShoppingList", ""));
    }
}
