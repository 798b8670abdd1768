/*
 * Feeds a RecyclerView with the recipes of the current category, the favourites list or the new
 * list. For non-subscribers it also puts web-view ad rows between the recipes and, in category
 * lists, a premium button at the end. The constructor and each filter result go through
 * restartItemsFrom, which rebuilds the mixed items list. getItemViewType works out each row's kind
 * from its position, using the same spacing addNativeAds used to insert the ads. Ads load one
 * after another, each finished or failed page starting the next. Tapping a recipe row, or jumping
 * to an id, fetches the recipe JSON with Volley and opens the detail screen.
 */
package org.cynorix.appertizers.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.MyConstants;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.activity.PremiumActivity;
import org.cynorix.appertizers.activity.RecipeDetailActivity;
import org.cynorix.appertizers.activity.RecipeListFragment;
import org.cynorix.appertizers.model.Keyword;
import org.cynorix.appertizers.model.Recipe;
import org.cynorix.appertizers.model.RecipeManager;
import org.cynorix.appertizers.utils.Alerts;
import org.cynorix.appertizers.utils.AmazonSplashWebView;
import org.cynorix.appertizers.utils.MyTools;
import org.json.JSONObject;

/**
 * items holds Recipe objects, inflated ad views and one Button, so every read of it is cast
 * according to the view type of its position.
 */
public class RecipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = "RecipeListAdapter";

    /**
     * The three row kinds that getItemViewType returns; onCreateViewHolder treats any other value
     * as an ad row.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int AMAZON_SPLASH_AD_VIEW_TYPE = 1;
    private static final int PREMIUM_BUTTON_VIEW_TYPE = 2;

    /**
     * Ad rows sit at position 8 and then every 9 positions (8, 17, 26, ...), which leaves 8
     * recipes between two ads.
     */
    public static final int ITEMS_PER_AD = 8;
    public static final int START_INDEX = 8;

    /**
     * Non-subscribers see at most this many recipes of a category; favourites and new lists aren't
     * capped.
     */
    private final int freeRecipesLimit = 100;

    /**
     * Each ad view is added here as soon as it is inflated, so it already has a parent; binding
     * detaches it before putting it in a row.
     */
    private ViewGroup adContainer;

    private int layoutResourceId;
    private AppCompatActivity myActivityContext;
    private ArrayList<Object> items;
    private ValueFilter valueFilter = null;
    private RecipeManager.Type type = RecipeManager.Type.Normal;
    /**
     * Positions whose ad page finished loading. It is recreated on every restart for
     * non-subscribers and never set for subscribers, whose lists have no ad rows.
     */
    private ArrayList<Integer> loadedAds;
    private RecyclerView recyclerView;

    /**
     * The row whose recipe downloadRecipe fetches and whose views showDetailActivityWith animates.
     * A click, a jump or a response sets it before each use.
     */
    MenuItemViewHolder selectedViewHolder;

    public RecipeListAdapter(AppCompatActivity context, int layoutResourceId, RecipeManager.Type type, RecyclerView recyclerView, ViewGroup adContainer) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.myActivityContext = context;
        this.type = type;
        this.recyclerView = recyclerView;
        this.adContainer = adContainer;
        // items is built right away, so the adapter is complete before the RecyclerView first asks
        // for its count.
        restartItemsFrom(getOriginalList());
    }

    /**
     * Favourites and new lists are returned as the manager's own list objects. A category list is
     * returned whole for subscribers and as a capped copy otherwise.
     */
    private ArrayList<Recipe> getOriginalList() {
        if (type == RecipeManager.Type.Fav) {
            return MyApplication.getInstance().recipeManager.favRecipeList;
        }
        if (type == RecipeManager.Type.New) {
            return MyApplication.getInstance().recipeManager.newRecipeList;
        }
        ArrayList<Recipe> allRecipesInCategory = MyApplication.getInstance().recipeManager.getCurrentCategory().recipes;

        if (MyApplication.getInstance().isSubscribed()) {
            return allRecipesInCategory;
        } else {
            ArrayList<Recipe> premiumSublist = new ArrayList<>();
            // With 250 recipes the copy holds the first 100; with 40 it holds all 40.
            premiumSublist.addAll(allRecipesInCategory.subList(0, Math.min(allRecipesInCategory.size(), freeRecipesLimit)));
            return premiumSublist;
        }
    }

    private void restartItemsFrom(ArrayList<Recipe> list) {
        // The ad views of the rows being replaced are dropped with their pages, so views and load
        // chains don't pile up over restarts.
        adContainer.removeAllViews();
        // items is null on the first call, from the constructor, so the loop then runs over an
        // empty list.
        for (Object item : this.items != null ? this.items : new ArrayList<>()) {
            WebView adWebView = item instanceof View ? (WebView) ((View) item).findViewById(R.id.splashWebView) : null;
            if (adWebView != null) {
                adWebView.destroy();
            }
        }
        // Recipes come first and ads are inserted between them. The premium button is appended
        // last, so it stays at the final position, where getItemViewType looks for it.
        this.items = new ArrayList<>();
        this.items.addAll(list);
        if (!MyApplication.getInstance().isSubscribed()) {
            this.loadedAds = new ArrayList<>();
            addNativeAds();
            // Starts the load chain at the first ad slot. If there are fewer than 9 items,
            // loadNativeAd returns at once.
            loadNativeAd(START_INDEX);
            if (type == RecipeManager.Type.Normal) {
                addPremiumButton();
            }
        }
    }

    /**
     * The button is built in code and the view itself is kept as the last item. onBindViewHolder
     * moves this same instance into whichever holder shows it.
     */
    public void addPremiumButton() {
        Button premiumButton = new Button(myActivityContext);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewParams.setMargins(20, 10, 20, 10);
        premiumButton.setLayoutParams(textViewParams);
        premiumButton.setBackgroundColor(myActivityContext.getResources().getColor(R.color.normalGreen));
        premiumButton.setText(R.string.go_premium_for_more_recipes);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(myActivityContext, PremiumActivity.class);
                myActivityContext.startActivity(intent);
            }
        });
        items.add(premiumButton);
    }

    private void addNativeAds() {
        // Each insert grows items, so the bound moves with it. With 20 recipes: 8 <= 20 inserts
        // (size 21), 17 <= 21 inserts (size 22), 26 > 22 stops. With an empty list, no ad is
        // added.
        for (int index = START_INDEX; index <= items.size(); index += ITEMS_PER_AD + 1) {
            View adView = myActivityContext.getLayoutInflater().inflate(R.layout.item_amazon_splash, null);
            adContainer.addView(adView);

            items.add(index, adView);
        }
    }

    /**
     * Loads the ad at index and, through its listener, the one 9 positions later, until the index
     * passes the end of items.
     */
    private void loadNativeAd(final int index) {
        if (index >= items.size()) {
            return;
        }
        Object item = items.get(index);
        if (!(item instanceof View)) {
            // Ad slots use the same spacing as addNativeAds, so the item at index is expected to
            // be an inflated ad view.
            throw new ClassCastException("Expected item at index " + index + " to be a Native ad.");
        }
        final AmazonSplashWebView webView = (AmazonSplashWebView) ((View) item).findViewById(R.id.splashWebView);
        webView.setMyActivityContext(myActivityContext);
        webView.setWebEventListner(new AmazonSplashWebView.MyWebEventListner() {
            @Override
            public void onPageFinished(WebView viewToShow) {
                // Only ads whose page finished are recorded. onBindViewHolder shows an ad only
                // when its position is in this list, so the row is bound again.
                loadedAds.add(index);
                notifyItemChanged(index);
                // The web view is held at 100 pixels tall while loading and gets its content
                // height once the page finishes.
                webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                loadNativeAd(index + ITEMS_PER_AD + 1);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "The previous ad failed to load. Attempting to load the next ad in the items list.");
                loadNativeAd(index + ITEMS_PER_AD + 1);
            }
        });

        // A random keyword, when the manager has one, is URI-encoded into the query; without one,
        // the plain URL is loaded.
        Keyword keyword = MyApplication.getInstance().keywordsManager.getRandomKeyword();
        String url = "https://recipes-server.example/apputils/amazonads/splash_search.php";
        if (keyword != null) {
            url = "https://recipes-server.example/apputils/amazonads/splash_search.php?keyword=" + Uri.encode(keyword.text);
        }

        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        webView.loadUrl(url);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Subscribers get no ads and no button, so every position is a recipe.
        if (MyApplication.getInstance().isSubscribed()) {
            return MENU_ITEM_VIEW_TYPE;
        }
        // Checked before the ad slots; only Normal lists end with the button.
        if (position == items.size() - 1 && type == RecipeManager.Type.Normal) {
            return PREMIUM_BUTTON_VIEW_TYPE;
        }
        // Steps through the ad slots until one reaches position. For position 12 the walk is 8,
        // 17, and 17 isn't 12, so the row is a recipe; for position 17 it stops exactly there, so
        // the row is an ad.
        int nextAdPosition = START_INDEX;
        while (nextAdPosition < position) {
            nextAdPosition += ITEMS_PER_AD + 1;
        }
        return nextAdPosition == position ? AMAZON_SPLASH_AD_VIEW_TYPE : MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MENU_ITEM_VIEW_TYPE:
                View menuItemLayoutView = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId, parent, false);
                // Thumbnail cells are 1.25 times as tall as they are wide, so a width of 200 gives
                // a height of 250.
                int width = RecipeListFragment.thumbsWidth;
                int height = (int) (width * 1.25);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.setMargins(10, 10, 10, 10);
                menuItemLayoutView.setLayoutParams(params);
                return new MenuItemViewHolder(menuItemLayoutView);
            case AMAZON_SPLASH_AD_VIEW_TYPE:
            default:
                // Ad rows and button rows get an empty card; the real view from items is inserted
                // into it on bind.
                View menuItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_cardview, parent, false);
                return new NativeAdViewHolder(menuItemView);
            case PREMIUM_BUTTON_VIEW_TYPE:
                View premiumButtonItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_cardview, parent, false);
                FrameLayout.LayoutParams premiumParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                premiumParams.setMargins(30, 10, 30, 10);
                premiumButtonItemView.setLayoutParams(premiumParams);
                return new PremiumButtonViewHolder(premiumButtonItemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericViewHolder, int position) {
        // The type is worked out again from the position, matching the one the holder was created
        // for.
        int viewType = getItemViewType(position);
        try {
            switch (viewType) {
                case PREMIUM_BUTTON_VIEW_TYPE:
                    PremiumButtonViewHolder premiumButtonViewHolder = (PremiumButtonViewHolder) genericViewHolder;
                    Button premiumButton = (Button) items.get(position);
                    ViewGroup premiumButtonContainerView = (ViewGroup)premiumButtonViewHolder.itemView;
                    // A recycled holder can still hold another row's view, and the button can
                    // still sit in an earlier holder. A view with a parent can't be added again,
                    // so both are detached first.
                    if (premiumButtonContainerView.getChildCount() > 0) {
                        premiumButtonContainerView.removeAllViews();
                    }
                    if (premiumButton.getParent() != null) {
                        ((ViewGroup) premiumButton.getParent()).removeView(premiumButton);
                    }
                    premiumButtonContainerView.addView(premiumButton);
                    break;
                case AMAZON_SPLASH_AD_VIEW_TYPE:
                    NativeAdViewHolder nativeAdViewHolder = (NativeAdViewHolder) genericViewHolder;
                    View adView = (View)items.get(position);
                    ViewGroup adContainerView = (ViewGroup) nativeAdViewHolder.itemView;
                    if (adContainerView.getChildCount() > 0) {
                        adContainerView.removeAllViews();
                    }

                    // An ad view is moved into the card only once it is laid out taller than 20
                    // pixels; until then the card stays empty. Of those, only positions listed in
                    // loadedAds are attached and their web view shown.
                    if (adView.getHeight() > 20) {
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        if (loadedAds.contains(position)) {
                            adContainerView.addView(adView);
                            adView.findViewById(R.id.splashWebView).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case MENU_ITEM_VIEW_TYPE:
                default:
                    MenuItemViewHolder view = (MenuItemViewHolder) genericViewHolder;
                    Recipe recipe = (Recipe) items.get(position);
                    // Picasso loads the thumbnail from the recipe's icon name and shows a
                    // placeholder until it arrives.
                    String url = "https://recipes-server.example/WallsForApps/recipes/allrecipes/thumbs/" + recipe.icon;
                    Picasso.with(myActivityContext).load(url).placeholder(R.drawable.ic_default).into(view.imageView);
                    view.titleTextView.setText(recipe.name);
                    view.servingsTextView.setText(myActivityContext.getString(R.string.servings) + ":" + recipe.servings);
                    // Kept on the holder so a click knows which recipe to fetch.
                    view.recipe = recipe;
                    break;
            }
        }
        catch (Exception e) {
            // A failure while binding one row is logged with its position, and the row keeps
            // whatever was bound before the failure.
            Log.e(TAG, "position = " + position + "\n and Error is: " + e.getMessage());
        }
    }

    public void jumpToRecipeWithID(int recipeID) {
        selectViewHolderWithIDAndJump(recipeID);
    }

    private void selectViewHolderWithIDAndJump(int recipeID) {
        // It is -1 when the id isn't among the current items, for example when it is filtered out
        // or past the free limit; then nothing happens.
        final int position = getAdapterPositionOfItemWithID(recipeID);
        if (position == -1) {
            return;
        }
        recyclerView.scrollToPosition(position);
        // scrollToPosition does not lay out at once, so the holder is looked up after the layout
        // pass it asks for. If it is still null or not a recipe row, nothing opens.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder != null && viewHolder instanceof MenuItemViewHolder) {
                    selectedViewHolder = (MenuItemViewHolder)viewHolder;
                    downloadRecipe();
                }
            }
        });
    }

    private int getAdapterPositionOfItemWithID(int recipeID) {
        // A linear scan in which only Recipe items can match, so ad and button entries are
        // skipped. With duplicate ids, the first match wins.
        for (int index = 0; index < items.size(); index++) {
            Object item = items.get(index);
            if ((item instanceof Recipe) && (((Recipe)item).id == recipeID)) {
                return index;
            }
        }
        return -1;
    }

    private void downloadRecipe() {
        // The id and the row are captured when the request is made. The detail screen opens with
        // this id and this row's views, and its progress bar hides, even if another row is tapped
        // before the response arrives.
        final int selectedRecipeID = selectedViewHolder.recipe.id;
        final MenuItemViewHolder requestViewHolder = selectedViewHolder;
        selectedViewHolder.progressBar.setVisibility(View.VISIBLE);
        // A GET with the recipe id and the site constant; the JSON object response goes straight
        // to showDetailActivityWith as a string.
        String url = "https://recipes-server.example/apputils/recipes/get_recipe.php?id=" + selectedRecipeID + "&site=" + MyConstants.sites.allrecipes;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {

                        myActivityContext.runOnUiThread(new Runnable() {
                            public void run() {
                                requestViewHolder.progressBar.setVisibility(View.GONE);
                            }
                        });
                        // Set back because a tap or a retry may have changed it meanwhile;
                        // showDetailActivityWith reads this row's views.
                        selectedViewHolder = requestViewHolder;
                        showDetailActivityWith(selectedRecipeID, response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                myActivityContext.runOnUiThread(new Runnable() {
                    public void run() {
                        requestViewHolder.progressBar.setVisibility(View.GONE);
                    }
                });
                // The retry is for this request's row.
                selectedViewHolder = requestViewHolder;
                try {
                    // Only timeouts and lost connections show a dialog with a retry; other errors
                    // are only logged.
                    if (error instanceof TimeoutError) {
                        Alerts.timeoutErrorAlert(myActivityContext, onClickTryAgain);
                    }
                    else if (error instanceof NoConnectionError) {
                        Alerts.internetConnectionErrorAlert(myActivityContext, onClickTryAgain);
                    }
                    Log.e("Response_Error", error.toString());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Every recipe request has the tag TAG, so onStop cancels whichever are still pending.
        MyApplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    /**
     * The retry reads selectedViewHolder, which the error listener has just set back to the failed
     * row.
     */
    private DialogInterface.OnClickListener onClickTryAgain = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            downloadRecipe();
        }
    };

    /**
     * Passes the id, the list type and the raw JSON to RecipeDetailActivity.
     */
    public void showDetailActivityWith(int selectedRecipeID, String selectedRecipeString) {
        Intent intent = new Intent(myActivityContext, RecipeDetailActivity.class);
        intent.putExtra("KEY_ID", selectedRecipeID);
        intent.putExtra("RecipeType", type);
        intent.putExtra("KEY_SELECTED_RECIPE_STRING", selectedRecipeString);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set transition names of the views exiting the current activity
            String iconTransitionName = "iconTransition" + selectedRecipeID;
            selectedViewHolder.imageView.setTransitionName(iconTransitionName);
            String titleTransitionName = "titleTransition" + selectedRecipeID;
            selectedViewHolder.titleTextView.setTransitionName(titleTransitionName);
            String servingsTransitionName = "servingsTransition" + selectedRecipeID;
            selectedViewHolder.servingsTextView.setTransitionName(servingsTransitionName);

            // wrap each of these views within a Pair and pass that pair to ActivityOptions
            Pair<View, String> p1 = Pair.create(selectedViewHolder.imageView, iconTransitionName);
            Pair<View, String> p2 = Pair.create(selectedViewHolder.titleTextView, titleTransitionName);
            Pair<View, String> p3 = Pair.create(selectedViewHolder.servingsTextView, servingsTransitionName);

            ActivityOptionsCompat options = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(myActivityContext, p1, p2, p3);
            myActivityContext.startActivity(intent, options.toBundle());
        }
        else {
            // Below Lollipop, the image's captured screen location travels as an extra instead of
            // a scene transition.
            intent.putExtra("VIEW_INFO_EXTRA", MyTools.captureViewLocation(selectedViewHolder.imageView));
            myActivityContext.startActivity(intent);
            // Turns off the default activity animation for this start.
            myActivityContext.overridePendingTransition(0, 0);
        }
    }

    /**
     * Cancels the pending recipe downloads, once a row has been selected.
     */
    public void onStop() {
        // Every path into downloadRecipe sets selectedViewHolder first, so while it is null no
        // request with this tag can exist.
        if (selectedViewHolder != null && selectedViewHolder.recipe != null) {
            MyApplication.getInstance().cancelPendingRequests(TAG);
        }
    }

    /**
     * Holders for ad rows and button rows carry only the empty card; the real view is swapped in
     * on bind.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        NativeAdViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class PremiumButtonViewHolder extends RecyclerView.ViewHolder {
        PremiumButtonViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the recipe cell's views once and handles taps on the whole cell.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView titleTextView;
        public TextView servingsTextView;
        public ProgressBar progressBar;
        public Recipe recipe;

        MenuItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            servingsTextView = (TextView) itemView.findViewById(R.id.servingsTextView);
            titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // Marks this row as the one downloadRecipe reads.
            selectedViewHolder = this;
            downloadRecipe();
        }
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every caller shares one filter.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Filtering runs off the UI thread in performFiltering; publishResults then rebuilds the list
     * on the UI thread.
     */
    private class ValueFilter extends Filter {
        private String filterText;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Filters only what getOriginalList returns, so non-subscribers search within the
            // capped first 100 recipes.
            ArrayList<Recipe> originalList = getOriginalList();
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Recipe> filterList = new ArrayList<Recipe>();
                for (int i = 0; i < originalList.size(); i++) {
                    // A case-insensitive substring match: "egg" matches "Deviled Eggs".
                    if ((originalList.get(i).name.toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(originalList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = originalList.size();
                // A null or empty constraint restores the full list. For favourites and new lists
                // that is the manager's own list, which restartItemsFrom copies into items.
                results.values = originalList;
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Rebuilding re-inserts the ads and the button and restarts ad loading; then the whole
            // list is redrawn.
            restartItemsFrom((ArrayList<Recipe>) results.values);
            notifyDataSetChanged();
            // Taken here, on the UI thread, so a newer filtering run can't change it meanwhile.
            filterText = constraint != null ? constraint.toString() : null;
            String title;
            if (type == RecipeManager.Type.Fav) {
                title = myActivityContext.getString(R.string.nav_item_favorites);
            } else if (type == RecipeManager.Type.New) {
                title = myActivityContext.getString(R.string.nav_item_new_recipes);
            } else {
                title = MyApplication.getInstance().recipeManager.getCurrentCategory().cat_name;
            }
            if (filterText != null && !filterText.isEmpty()) {
                // A category named Dips filtered by egg shows the title Dips_filtered(egg).
                myActivityContext.getSupportActionBar().setTitle(title + "_filtered(" + filterText + ")");
            } else {
                myActivityContext.getSupportActionBar().setTitle(title);
            }
        }
    }
}
