/*
 * Shows one recipe passed in through the launching Intent as a JSON string, building its image
 * header, ingredient checklist, numbered steps and action buttons when the screen is created.
 * onCreate reads the extras and then calls updateUI, which fills the views and stores imageView,
 * titleButton and servingsTextView in fields; handleSharedElementTransition uses those fields
 * afterwards, so updateUI must run first. Ingredient checkboxes mirror the application-wide
 * shopping list, and the options menu toggles the recipe in the favourites store. Nutrition, extra
 * photos and enlarged images open in dialogs built on demand. Below Lollipop the header image is
 * animated by hand between the caller's bounds (mStartValues) and its own measured bounds
 * (mEndValues), both on entry and on exit.
 */
package org.cynorix.appertizers.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.MyConstants;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.model.Keyword;
import org.cynorix.appertizers.model.Recipe;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.utils.AmazonSplashWebView;
import org.cynorix.appertizers.utils.MyTools;

public class RecipeDetailActivity extends AppCompatActivity
{
    private Toolbar mTopBar;
    /**
     * Decoded from the KEY_SELECTED_RECIPE_STRING extra in onCreate; every view builder and action
     * handler below reads from it.
     */
    private Recipe selectedRecipe;
    private ImageView imageView;
    private Button titleButton;
    private TextView servingsTextView;

    /**
     * Bounds of the tapped view in the launching screen, taken from the VIEW_INFO_EXTRA bundle;
     * read only on the pre-Lollipop path.
     */
    private Bundle mStartValues;
    /**
     * Starts as an empty Bundle and is replaced by prepareScene with the measured bounds of
     * imageView once it has been laid out.
     */
    private Bundle mEndValues = new Bundle();
    /**
     * One checkbox per ingredient, in ingredient order, so add-all can tick them all; created only
     * when the recipe has ingredients.
     */
    private ArrayList<CheckBox> ingCheckBoxes;

    /**
     * The list the screen was opened from; favButtonTapped compares it with Fav to decide whether
     * the favourites list must be reloaded.
     */
    private RecipeManager.Type type;

    /**
     * Taken from the KEY_ID extra and appended to the transition names, so they can match views of
     * the same name in the launching screen.
     */
    int selectedRecipeID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_detail);

        mTopBar = (Toolbar) findViewById(R.id.topbar);
        setSupportActionBar(mTopBar);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        type = (RecipeManager.Type) getIntent().getSerializableExtra("RecipeType");
        selectedRecipeID = getIntent().getExtras().getInt("KEY_ID");
        // The whole recipe arrives serialized as JSON in the extras rather than being looked up by
        // its id.
        selectedRecipe = Recipe.loadRecipeFromJsonString(getIntent().getExtras().getString("KEY_SELECTED_RECIPE_STRING"));
        setTitle(selectedRecipe.name);
        // updateUI assigns the view fields that handleSharedElementTransition then names or
        // animates, so these two calls must keep this order.
        updateUI();
        handleSharedElementTransition();

        // The ad panel is loaded only for users without a subscription; otherwise the web view is
        // left untouched.
        if(!MyApplication.getInstance().isSubscribed())
            createAmazonAd();
    }

    /**
     * Loads a search page into the splash web view. When getRandomKeyword returns a keyword it is
     * appended as a URL-encoded keyword parameter; with null the base URL is loaded with no query.
     */
    private void createAmazonAd()
    {
        AmazonSplashWebView splashWebView = (AmazonSplashWebView) findViewById(R.id.splashWebView);
        Keyword keyword = MyApplication.getInstance().keywordsManager.getRandomKeyword(true);
        String queryUrl = "https://recipes-host.example/apputils/amazonads/splash_search.php";
        // Uri.encode escapes spaces and reserved characters, so a keyword such as "sweet & sour"
        // stays one parameter instead of splitting the query at the ampersand.
        if(keyword != null)
            queryUrl += "?keyword=" + Uri.encode(keyword.text);
        splashWebView.loadUrl(queryUrl);
    }

    /**
     * Fills every static view from selectedRecipe and builds the ingredient and instruction rows
     * in code, one horizontal LinearLayout per row, then wires the nutrition and more-photos
     * buttons.
     */
    private void updateUI()
    {
        imageView = (ImageView) findViewById(R.id.imageView);
        // Icon names of three characters or fewer count as absent: nothing is loaded and the image
        // stays unclickable with the layout's own content.
        if(selectedRecipe.icon.length() > 3)
        {
            String dirPath;
            // The thumbnail directory is chosen by site, compared ignoring case. The same dirPath
            // is captured by the click listener, so the enlarged view starts from the thumbnail
            // already shown.
            if(selectedRecipe.site.equalsIgnoreCase(MyConstants.sites.allrecipes))
                dirPath = "https://recipes-host.example/WallsForApps/recipes/allrecipes/thumbs/";
            else
                dirPath = "https://recipes-host.example/WallsForApps/recipes/cookpad/icons???_thumbs/";
            String imagePath = dirPath + selectedRecipe.icon;
            Picasso.with(this).load(imagePath).placeholder(R.drawable.ic_default).into(imageView);
            imageView.setClickable(true);
            // The filename is kept in the view tag so the listener reads it from the clicked view
            // instead of from the recipe.
            imageView.setTag(selectedRecipe.icon);
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showImage(dirPath, (String)v.getTag());
                }
            });
        }

        titleButton = (Button) findViewById(R.id.titleButton);
        // The button opens an external shopping search in a browser, using the recipe name as the
        // search keywords.
        titleButton.setText("Buy: " + selectedRecipe.name);
        titleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String url = "https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_AFFILIATE_TAG&linkCode=ur2&linkId=YOUR_LINK_ID&camp=1789&creative=9325&index=aps&keywords=";
                    // The name is lowercased and URL-encoded as UTF-8, so "Crab Cakes" becomes
                    // "crab+cakes". UTF-8 is supported on every Java platform, so the catch below
                    // only satisfies the checked exception.
                    url += URLEncoder.encode(selectedRecipe.name.toLowerCase(), "UTF-8");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        });

        TextView prepTimeTextView = (TextView) findViewById(R.id.prepTimeTextView);
        prepTimeTextView.setText(selectedRecipe.prep_time);
        TextView cookTimeTextView = (TextView) findViewById(R.id.cookTimeTextView);
        cookTimeTextView.setText(selectedRecipe.cook_time);
        TextView totalTimeTextView = (TextView) findViewById(R.id.totalTimeTextView);
        totalTimeTextView.setText(selectedRecipe.total_time);
        TextView authorTextView = (TextView) findViewById(R.id.authorTextView);
        authorTextView.setText(getString(R.string.author) + " : " + selectedRecipe.author);
        TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        descriptionTextView.setText(selectedRecipe.description);
        servingsTextView = (TextView) findViewById(R.id.servingsTextView);
        // A servings count of zero or less shows empty text instead of a "Servings:0" label.
        if(selectedRecipe.servings > 0)
            servingsTextView.setText(getString(R.string.servings) + ":" + selectedRecipe.servings);
        else
            servingsTextView.setText("");

        // Without ingredients neither the add-all listener nor any checkbox is created, and
        // ingCheckBoxes stays null.
        if(selectedRecipe.ingredients != null)
        {
            Button addAllIngredientsButton = (Button) findViewById(R.id.addAllIngredientsButton);
            addAllIngredientsButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each ingredient is added with the recipe id, name and servings, and the list
                    // is written once after the loop. setChecked does not fire the boxes' click
                    // listeners, so ticking them here adds and saves nothing more.
                    for (String item : selectedRecipe.ingredients)
                    {
                        MyApplication.getInstance().shoppingListManager.addToShoppingList(selectedRecipe.id, item, selectedRecipe.name, selectedRecipe.servings);
                        for (CheckBox cb : ingCheckBoxes)
                            cb.setChecked(true);
                    }
                    MyApplication.getInstance().shoppingListManager.saveShoppingList();
                }
            });

            ingCheckBoxes = new ArrayList<>();
            LinearLayout ingredientItemsLayout = (LinearLayout) findViewById(R.id.ingredientItemsLayout);
            for (String item : selectedRecipe.ingredients)
            {
                LinearLayout ll = new LinearLayout(this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                CheckBox cb = new CheckBox(this);
                cb.setLayoutParams(lp);
                cb.setPadding(5, 5, 5, 5);
                // The ingredient text is stored under a dedicated tag key so the shared listener
                // can recover which ingredient its box stands for.
                cb.setTag(R.id.my_ingredient_tag_id, item);
                // The initial state comes from the shopping list for this recipe id, so reopening
                // the recipe shows earlier choices.
                if(MyApplication.getInstance().shoppingListManager.isItemInShoppingList(selectedRecipe.id, item))
                    cb.setChecked(true);
                else
                    cb.setChecked(false);
                cb.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The click listener runs after the box has toggled, so isChecked is
                        // already the new state: checked adds the item, unchecked removes it.
                        if(((CheckBox)v).isChecked())
                        {
                            String item = (String) v.getTag(R.id.my_ingredient_tag_id);
                            MyApplication.getInstance().shoppingListManager.addToShoppingList(selectedRecipe.id, item, selectedRecipe.name, selectedRecipe.servings);
                        }
                        else
                        {
                            String item = (String) v.getTag(R.id.my_ingredient_tag_id);
                            MyApplication.getInstance().shoppingListManager.removeFromShoppigList(selectedRecipe.id, item);
                        }
                        // The list is saved after each single toggle, as after add-all.
                        MyApplication.getInstance().shoppingListManager.saveShoppingList();
                    }
                });
                // Registered here so the add-all button can tick this box later.
                ingCheckBoxes.add(cb);
                TextView tv = new TextView(this);
                tv.setLayoutParams(lp);
                tv.setPadding(5, 5, 5, 5);
                tv.setText(item);
                ll.addView(cb);
                ll.addView(tv);
                ingredientItemsLayout.addView(ll);
            }
        }

        LinearLayout instructionItemsLayout = (LinearLayout) findViewById(R.id.instructionItemsLayout);
        // Each line of the instructions becomes one numbered step: "Mix\nBake" gives rows "1 Mix"
        // and "2 Bake". String.split drops trailing empty strings, so a final newline adds no
        // empty step, while a blank line in the middle still gets its own number.
        String[] instructions = selectedRecipe.instructions.split("\\n");
        for(int i = 0; i < instructions.length; ++i)
        {
            // one row per step: step number, then step text
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView tv1 = new TextView(this);
            tv1.setLayoutParams(lp);
            tv1.setPadding(10, 10, 10, 10);
            // Steps are shown 1-based, while the array index starts at 0.
            tv1.setText((i+1) + "");
            TextView tv2 = new TextView(this);
            tv2.setLayoutParams(lp);
            tv2.setPadding(10, 10, 10, 10);
            tv2.setText(instructions[i]);
            ll.addView(tv1);
            ll.addView(tv2);
            instructionItemsLayout.addView(ll);
        }

        // Both button layouts forward taps to methods that build their dialogs only when they are
        // tapped.
        LinearLayout nutritionButtonLayout = (LinearLayout) findViewById(R.id.nutritionButtonLayout);
        nutritionButtonLayout.setClickable(true);
        nutritionButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nutritionButtonTapped();
            }
        });

        LinearLayout morePhotosButtonLayout = (LinearLayout) findViewById(R.id.morePhotosButtonLayout);
        morePhotosButtonLayout.setClickable(true);
        morePhotosButtonLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                morePhotosButtonTapped();
            }
        });
    }

    /**
     * other_images is a comma-separated list of filenames; null, or a value of three characters or
     * fewer, counts as no photos and only a short toast is shown.
     */
    private void morePhotosButtonTapped()
    {
        if(selectedRecipe.other_images == null || selectedRecipe.other_images.length() <= 3)
        {
            Toast toast = Toast.makeText(this, R.string.no_more_photos, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        String[] allImages = selectedRecipe.other_images.split(",");
        LinearLayout dialogLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_more_photots, null);

        TableLayout table = (TableLayout) dialogLayout.findViewById(R.id.table);

        // Two photos go in each table row, so i advances by 2. Five names give rows (0,1), (2,3)
        // and (4), and the last row's second image keeps the inflated layout's content.
        for(int i = 0; i < allImages.length; i += 2)
        {
            View row = this.getLayoutInflater().inflate(R.layout.dialog_more_photos_row, null);

            String imageFilename = allImages[i];
            String thumbUrl = "https://recipes-host.example/WallsForApps/recipes/allrecipes/thumbs/" + imageFilename;
            ImageView imageView1 = (ImageView) row.findViewById(R.id.imageview1);
            Picasso.with(this).load(thumbUrl).placeholder(R.drawable.ic_default).into(imageView1);
            imageView1.setClickable(true);
            imageView1.setTag(imageFilename);
            imageView1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showImage("https://recipes-host.example/WallsForApps/recipes/allrecipes/thumbs/", (String) v.getTag());
                }
            });

            // This guard keeps an odd count from reading past the end of the array.
            if(i + 1 < allImages.length)
            {
                imageFilename = allImages[i + 1];
                thumbUrl = "https://recipes-host.example/WallsForApps/recipes/allrecipes/thumbs/" + imageFilename;
                ImageView imageView2 = (ImageView) row.findViewById(R.id.imageview2);
                Picasso.with(this).load(thumbUrl).placeholder(R.drawable.ic_default).into(imageView2);
                imageView2.setClickable(true);
                imageView2.setTag(imageFilename);
                imageView2.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showImage("https://recipes-host.example/WallsForApps/recipes/allrecipes/thumbs/", (String) v.getTag());
                    }
                });
            }
            table.addView(row);
        }

        // A full-screen light-themed dialog without a title; the content is added with
        // MATCH_PARENT on both axes so the table fills it.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.addContentView(dialogLayout, layoutParams);
        dialog.setCancelable(true);
        dialog.show();

        // The close image cancels the dialog. Both animations start after show, once the dialog is
        // on screen.
        ImageView cancelImageView = (ImageView) dialogLayout.findViewById(R.id.cancelImageView);
        cancelImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });

        table.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        cancelImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
    }

    /**
     * Opens a transparent dialog with an enlarged image. The thumbnail from thumbsDirPath loads
     * first, and only after it succeeds is the full-size image requested with that thumbnail as
     * placeholder, so the frame never goes blank. If the thumbnail fails, onError does nothing and
     * no full image is requested. Any exception while building the dialog is swallowed, so the tap
     * then has no effect.
     */
    private void showImage(String thumbsDirPath, final String imageFilename)
    {
        try
        {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Light);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A fully transparent background leaves only the image visible over the screen below.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

            String thumbUrl = thumbsDirPath + imageFilename;
            final String fullUrl = "https://recipes-host.example/WallsForApps/recipes/allrecipes/full/" + imageFilename;
            final ImageView imageView = new ImageView(this);
            // show the thumbnail first, then load the full image over it
            Picasso.with(this).load(thumbUrl).into(imageView, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    // At this point imageView.getDrawable() is the thumbnail Picasso has just set,
                    // reused as the placeholder for the full image.
                    Picasso.with(RecipeDetailActivity.this).load(fullUrl).placeholder(imageView.getDrawable()).into(imageView);
                }

                @Override
                public void onError()
                {
                }
            });

            // Tapping anywhere on the image closes the dialog.
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.addContentView(imageView, params);
            dialog.show();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Each nutrient entry is split on " > " into a name and an amount: "Protein > 12g" fills both
     * cells with "Protein" and "12g", while an entry without the separator fills only the name
     * cell. A null or empty array only shows a toast.
     */
    private void nutritionButtonTapped()
    {
        if(selectedRecipe.nutrients == null || selectedRecipe.nutrients.length == 0)
        {
            Toast toast = Toast.makeText(this, R.string.no_nutrition_information, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        LinearLayout dialogLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_nutrition, null);

        TableLayout table = (TableLayout) dialogLayout.findViewById(R.id.table);

        for(String p : selectedRecipe.nutrients)
        {
            String[] temp = p.split(" > ");
            View row = this.getLayoutInflater().inflate(R.layout.dialog_nutrition_row, null);

            TextView tv = (TextView) row.findViewById(R.id.itemTextView);
            tv.setText(temp[0]);

            if(temp.length > 1)
            {
                tv = (TextView) row.findViewById(R.id.quantityTextView);
                tv.setText(temp[1]);
            }
            table.addView(row);
        }

        // Unlike the photo dialog this one keeps the default dialog theme and uses setContentView,
        // so it does not fill the screen.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogLayout);
        dialog.setCancelable(true);
        dialog.show();
        ImageView cancelImageView = (ImageView) dialogLayout.findViewById(R.id.cancelImageView);
        cancelImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });

        table.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
        cancelImageView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_recipe_detail, menu);
        MenuItem favItem = null;
        try
        {
            // The favourite action is taken to be the first menu item. Its icon shows the next
            // action: minus when the recipe is already saved, plus otherwise. Any exception is
            // swallowed so the menu still appears.
            favItem = menu.getItem(0);
            RecipeManager recipeManager = MyApplication.getInstance().recipeManager;
            if(recipeManager.isRecipeInSaved(RecipeManager.Type.Fav, selectedRecipe))
                favItem.setIcon(R.drawable.ic_favorite_minus);
            else
                favItem.setIcon(R.drawable.ic_favorite_plus);
        }
        catch(Exception ex)
        {
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // Up takes the same path as Back: Lollipop and later use the framework's
                // shared-element return, earlier versions run the hand-made reverse animation,
                // which finishes the activity when it ends.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    supportFinishAfterTransition();
                else
                {
                    runExitAnimation();
                }
                return true;
            }

            case R.id.share:
            {
                shareButtonTapped();
                return true;
            }

            case R.id.fav:
            {
                favButtonTapped(item);
                return true;
            }
            default:
            {
                // Items not handled above go to the superclass.
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Builds a plain-text message with the name, description, one ingredient per line and the
     * numbered instructions, split as in updateUI, so "Mix\nBake" becomes "1. Mix" and "2. Bake".
     * A store link built from the package name ends the text, and the system then shows a chooser
     * of apps that accept ACTION_SEND.
     */
    private void shareButtonTapped()
    {
        String txtSubject = "Recipe from " + getString(R.string.app_name);

        String txtBody = "recipe name: " + selectedRecipe.name + "\n\noverview:\n" + selectedRecipe.description + "\n\ningredients:\n";
        // With null ingredients the heading is still written, followed by no items.
        if(selectedRecipe.ingredients != null)
            for(String s : selectedRecipe.ingredients)
                txtBody += "\n" + s;
        txtBody += "\n\ninstructions:\n";
        String[] instructions = selectedRecipe.instructions.split("\\n");
        for(int i = 0; i < instructions.length; ++i)
            txtBody += "\n" + (i+1) + ". " + instructions[i];
        txtBody += "\n\nfor more recipes install:\nhttps://play.google.com/store/apps/details?id=" + this.getPackageName();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, txtSubject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txtBody);
        startActivity(Intent.createChooser(sharingIntent, "Share Using:"));
    }

    /**
     * Toggles the recipe in the Fav collection based on its current saved state and switches the
     * icon to show the next action. It then shows a toast and persists the favourites after either
     * branch.
     */
    private void favButtonTapped(MenuItem favItem)
    {
        RecipeManager recipeManager = MyApplication.getInstance().recipeManager;
        String msg;
        if(recipeManager.isRecipeInSaved(RecipeManager.Type.Fav, selectedRecipe))
        {
            recipeManager.removeFromType(RecipeManager.Type.Fav, selectedRecipe);
            favItem.setIcon(R.drawable.ic_favorite_plus);
            msg = "recipe removed from favorites";
            // When this screen was opened from the favourites list, that list is reloaded so the
            // removed recipe disappears from it. A MainActivity created again loads them afresh.
            if(type == RecipeManager.Type.Fav)
            {
                MainActivity mainActivity = MainActivity.getInstance();
                if(mainActivity != null)
                    mainActivity.favListFragment.reloadFavItems();
            }
        }
        else
        {
            recipeManager.addToType(RecipeManager.Type.Fav, selectedRecipe);
            favItem.setIcon(R.drawable.ic_favorite_minus);
            msg = "recipe addes to your favorites";
        }
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        // Placed at the top right, offset down by the action bar height, so the toast appears just
        // below the toolbar.
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, MyTools.getActionBarHeight(this));
        toast.show();
        recipeManager.saveFavorites();
    }

    /**
     * On Lollipop and later the three header views get names built from a fixed prefix plus
     * selectedRecipeID, so id 42 gives "iconTransition42". Earlier versions wait for the first
     * pre-draw pass and run the manual enter animation from the caller's bounds.
     */
    private void handleSharedElementTransition()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            imageView.setTransitionName("iconTransition" + selectedRecipeID);
            titleButton.setTransitionName("titleTransition" + selectedRecipeID);
            servingsTextView.setTransitionName("servingsTransition" + selectedRecipeID);
        }
        else
        {
            // pre-Lollipop: animate the image manually from the position passed by the caller
            mStartValues = getIntent().getBundleExtra("VIEW_INFO_EXTRA");

            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                {
                    // The listener removes itself first so the scene is prepared and animated only
                    // once, not on every redraw.
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // By pre-draw time layout is done, so the location captured in prepareScene is
                    // the image's final bounds; returning true lets this frame be drawn.
                    prepareScene();
                    runEnterAnimation();
                    return true;
                }
            });
        }
    }

    /**
     * Places the image over its position in the launching screen. The scale and translation deltas
     * between the caller's bounds and the image's own bounds are applied directly, and
     * runEnterAnimation then eases them back to identity.
     */
    private void prepareScene()
    {
        mEndValues = MyTools.captureViewLocation(imageView);

        float scaleX = MyTools.scaleDelta(mStartValues, mEndValues, "view_w");
        float scaleY = MyTools.scaleDelta(mStartValues, mEndValues, "view_h");
        int transX = MyTools.translationDelta(mStartValues, mEndValues, "view_x");
        int transY = MyTools.translationDelta(mStartValues, mEndValues, "view_y");

        imageView.setScaleX(scaleX);
        imageView.setScaleY(scaleY);
        imageView.setTranslationX(transX);
        imageView.setTranslationY(transY);
    }

    /**
     * Over 300 ms the image moves from the offset set by prepareScene back to its natural size and
     * place.
     */
    private void runEnterAnimation()
    {
        imageView.setVisibility(View.VISIBLE);
        imageView.animate()
                .setDuration(300L)
                .setInterpolator(MyConstants.DEFAULT_INTERPOLATOR)
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .translationY(0f)
                .start();
    }

    /**
     * Recomputes the same deltas and animates the image back toward the caller's bounds. When the
     * animation ends the activity finishes, and overridePendingTransition(0, 0) stops a default
     * window animation from playing over it.
     */
    private void runExitAnimation()
    {
        float scaleX = MyTools.scaleDelta(mStartValues, mEndValues, "view_w");
        float scaleY = MyTools.scaleDelta(mStartValues, mEndValues, "view_h");
        int transX = MyTools.translationDelta(mStartValues, mEndValues, "view_x");
        int transY = MyTools.translationDelta(mStartValues, mEndValues, "view_y");

        imageView.animate()
                .setDuration(300L)
                .setInterpolator(MyConstants.DEFAULT_INTERPOLATOR)
                .scaleX(scaleX)
                .scaleY(scaleY)
                .translationX(transX)
                .translationY(transY)
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        RecipeDetailActivity.this.finish();
                        RecipeDetailActivity.this.overridePendingTransition(0, 0);
                    }
                })
                .start();
    }

    /**
     * Back mirrors the Up action: the framework transition on Lollipop and later, the hand-made
     * exit animation before it.
     */
    @Override
    public void onBackPressed()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            supportFinishAfterTransition();
        else
            runExitAnimation();
    }
}
