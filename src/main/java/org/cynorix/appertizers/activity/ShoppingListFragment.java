/*
 * Builds the shopping list screen at runtime from the shared shopping list held by the application
 * singleton. Each recipe gets one block: a header row with a delete button, the name and the
 * servings, then a divider, one row per item and a closing divider. onCreateView inflates the
 * layout and wires the search button before createView fills rootLayout, so createView needs
 * rootView to be set already. Tapping an item toggles its purchased state and strike-through, a
 * long press copies its text into the search field, and delete buttons update both the manager and
 * the views. onPause saves the list.
 */
package org.cynorix.appertizers.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.model.ShoppingListItem;
import org.cynorix.appertizers.model.ShoppingListTextItem;

public class ShoppingListFragment extends Fragment {

    private Button searchButton;
    private EditText searchEditText;
    /**
     * Set by onCreateView and read by createView; it stays null until the fragment's view is
     * inflated, so createView must not run before that.
     */
    private View rootView = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_shopping_list, container, false);
        // Kept as a field because the long-press handlers built in createView write item text into
        // it.
        searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        searchButton = (Button) rootView.findViewById(R.id.searchButton);


        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The text is lower-cased and then URL-encoded as UTF-8 before it goes into
                    // the keywords parameter, so "Olive Oil" becomes "olive+oil".
                    String url = "https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_AFFILIATE_TAG&linkCode=ur2&linkId=YOUR_LINK_ID&camp=1789&creative=9325&index=aps&keywords=" + URLEncoder.encode(searchEditText.getText().toString().toLowerCase(), "UTF-8");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run; if it did, no browser would open and the click would do nothing
                    // visible.
                    e.printStackTrace();
                }
            }
        });

        // Runs after rootView is assigned, because createView finds rootLayout through it.
        createView();

        return rootView;
    }

    /**
     * Appends one vertical block per ShoppingListItem to rootLayout, in list order. It only adds
     * views, so calling it twice on the same rootView would show each recipe twice; an empty list
     * adds nothing.
     */
    public void createView() {
        Context context = getActivity();
        final LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.rootLayout);
        // Reads shoppingListManager straight from the application, so that manager must already be
        // assigned, as LoadManagersTask in SplashActivity does.
        for (ShoppingListItem item : MyApplication.getInstance().shoppingListManager.shoppingList) {
            final LinearLayout shoppingListItemLayout = new LinearLayout(context);
            shoppingListItemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            shoppingListItemLayout.setOrientation(LinearLayout.VERTICAL);

            final RelativeLayout recipeLayout = new RelativeLayout(context);
            recipeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            ImageButton recipeDeleteButton = new ImageButton(context);
            // 30 by 30 and the 10 margins are raw pixels, not density-independent units, so the
            // button's size on screen changes with screen density.
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(30, 30);
            buttonLayoutParams.setMargins(10, 10, 10, 10);


            recipeDeleteButton.setLayoutParams(buttonLayoutParams);
            recipeDeleteButton.setScaleType(ImageView.ScaleType.FIT_XY);
            recipeDeleteButton.setPadding(2, 2, 2, 2);
            recipeDeleteButton.setImageResource(R.drawable.cross);
            // The recipe id goes on a keyed tag so the listener reads it back from the clicked
            // view; keyed tags need a resource id as the key.
            recipeDeleteButton.setTag(R.id.my_shopping_item_recipe_id, item.recipe_id);
            recipeDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the boxed recipe_id, and this cast unboxes it.
                    int recipeID = (int) view.getTag(R.id.my_shopping_item_recipe_id);
                    MyApplication.getInstance().shoppingListManager.removeFromShoppigList(recipeID);
                    // Removes the whole block (header, rows and both dividers) from the screen;
                    // shoppingListItemLayout is the block captured in this pass of the loop.
                    rootLayout.removeView(shoppingListItemLayout);
                }
            });
            // Every header button gets the same id. RelativeLayout resolves rules among siblings
            // in one recipeLayout, so the name's RIGHT_OF rule finds this block's own button.
            recipeDeleteButton.setId(R.id.my_recipe_delete_id);
            recipeLayout.addView(recipeDeleteButton);

            TextView recipeNameTextView = new TextView(context);
            TextViewCompat.setTextAppearance(recipeNameTextView, R.style.heading2);
            RelativeLayout.LayoutParams recipeNameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            recipeNameLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.my_recipe_delete_id);
            // Points at the servings view, which is added later. RelativeLayout resolves rules
            // when it measures, so the order of the addView calls does not matter.
            recipeNameLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.my_servings_id);
            recipeNameTextView.setLayoutParams(recipeNameLayoutParams);
            recipeNameTextView.setText(item.recipe_name);
            recipeNameTextView.setGravity(Gravity.START);
            recipeLayout.addView(recipeNameTextView);


            TextView servingsTextView = new TextView(context);
            TextViewCompat.setTextAppearance(servingsTextView, R.style.heading3);
            servingsTextView.setId(R.id.my_servings_id);
            RelativeLayout.LayoutParams servingsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            servingsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            servingsTextView.setLayoutParams(servingsLayoutParams);
            // Servings of zero or less show as "?": 0 gives "<label>: ?" and 4 gives "<label>: 4",
            // where the label comes from R.string.servings.
            servingsTextView.setText(context.getString(R.string.servings) + ": " + (item.recipe_servings <= 0 ? "?" : item.recipe_servings));
            recipeLayout.addView(servingsTextView);
            shoppingListItemLayout.addView(recipeLayout);

            View line = new View(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            layoutParams.setMargins(2, 5, 2, 10);
            line.setLayoutParams(layoutParams);
            line.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            shoppingListItemLayout.addView(line);

            // One horizontal row per text item, holding a delete button and a tappable text.
            for (final ShoppingListTextItem listItem : item.items) {
                LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                itemLayout.setOrientation(LinearLayout.HORIZONTAL);


                ImageButton itemDeleteButton = new ImageButton(context);

                LinearLayout.LayoutParams itemButtonLayoutParams = new LinearLayout.LayoutParams(30, 30);
                itemButtonLayoutParams.gravity = Gravity.CENTER;
                itemButtonLayoutParams.setMargins(10, 10, 10, 10);

                itemDeleteButton.setLayoutParams(itemButtonLayoutParams);
                itemDeleteButton.setScaleType(ImageView.ScaleType.FIT_XY);
                itemDeleteButton.setPadding(2, 2, 2, 2);


                itemDeleteButton.setImageResource(R.drawable.cross);


                itemDeleteButton.setTag(R.id.my_shopping_item_recipe_id, item.recipe_id);
                itemDeleteButton.setTag(R.id.my_shopping_item_text_id, listItem);
                // Along with the two tags above, this lets the handler find the recipe id, the
                // item and the row to remove without using loop variables.
                itemDeleteButton.setTag(R.id.my_parent_layout, itemLayout);
                itemDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int recipeID = (int) view.getTag(R.id.my_shopping_item_recipe_id);
                        final ShoppingListTextItem shoppingListTextItem = (ShoppingListTextItem) view.getTag(R.id.my_shopping_item_text_id);
                        final LinearLayout parentLayout = (LinearLayout) view.getTag(R.id.my_parent_layout);
                        // Removes by recipe id plus the item's txt, then takes away only this row.
                        // The header and dividers stay even when no rows are left.
                        MyApplication.getInstance().shoppingListManager.removeFromShoppigList(recipeID, shoppingListTextItem.txt);
                        shoppingListItemLayout.removeView(parentLayout);
                    }
                });

                itemLayout.addView(itemDeleteButton);


                TextView itemTextView = new TextView(context);
                itemTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                itemTextView.setPadding(5, 10, 5, 10);
                itemTextView.setText(listItem.txt);
                // Applies the stored purchased state when the row is first built.
                setTextViewStrikeThrogh(itemTextView, listItem.purchased);
                itemTextView.setTag(R.id.my_shopping_item_recipe_id, item.recipe_id);
                itemTextView.setTag(R.id.my_shopping_item_text_id, listItem);
                itemTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int recipeID = (int) view.getTag(R.id.my_shopping_item_recipe_id);
                        ShoppingListTextItem shoppingListTextItem = (ShoppingListTextItem) view.getTag(R.id.my_shopping_item_text_id);
                        MyApplication.getInstance().shoppingListManager.togglePurchaseState(recipeID, shoppingListTextItem.txt);
                        // After the manager toggles, the strike-through is read from the tagged
                        // item's purchased field, so the view follows that object's state.
                        setTextViewStrikeThrogh((TextView) view, shoppingListTextItem.purchased);
                    }
                });

                itemTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            ShoppingListTextItem shoppingListTextItem = (ShoppingListTextItem) view.getTag(R.id.my_shopping_item_text_id);
                            if (shoppingListTextItem != null) {
                                // Puts the item text in the search field so the search button can
                                // look it up.
                                searchEditText.setText(shoppingListTextItem.txt);
                                Toast.makeText(getActivity(), "shopping item added to searchBar for purchase", Toast.LENGTH_SHORT).show();

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Returning true consumes the long press, so the tap handler does not also
                        // toggle the purchase.
                        return true;
                    }
                });


                itemLayout.addView(itemTextView);

                shoppingListItemLayout.addView(itemLayout);
            }

            View line2 = new View(context);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            // The closing divider uses the accent colour and a bottom margin of 20, against 10 for
            // the header divider, which spaces the blocks apart.
            layoutParams2.setMargins(2, 5, 2, 20);
            line2.setLayoutParams(layoutParams2);
            line2.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
            shoppingListItemLayout.addView(line2);

            // Attached only after all rows are built, so each block appears whole.
            rootLayout.addView(shoppingListItemLayout);

        }
    }

    /**
     * Sets or clears only the strike-through bit and keeps all other paint flags, so
     * anti-aliasing, for example, stays as it was in either case.
     */
    private void setTextViewStrikeThrogh(TextView textView, boolean purchased) {
        if (purchased) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    @Override
    public void onPause() {
        // Saves before super.onPause, so deletions and purchase toggles made here are stored
        // whenever the fragment leaves the foreground.
        MyApplication.getInstance().shoppingListManager.saveShoppingList();
        super.onPause();
    }
}
