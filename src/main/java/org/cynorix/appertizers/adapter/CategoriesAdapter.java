/*
 * Binds categories to grid cards, each showing the category thumbnail three times, its name and
 * recipe count, and a button that opens a web search for the name. The card list is a copy of
 * recipeManager.categories, replaced by a copy of the filter result each time a search is
 * published. Tapping a card shows a progress dialog, sets the current category on a background
 * thread, and then, on the UI thread, opens RecipeListActivity with a shared-element transition or
 * a captured view location. The filter matches names by case-insensitive substring and sets the
 * action bar title to show the active query.
 */
package org.cynorix.appertizers.adapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.activity.CategoriesFragment;
import org.cynorix.appertizers.activity.RecipeListActivity;
import org.cynorix.appertizers.model.Category;
import org.cynorix.appertizers.utils.MyTools;

public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final String TAG = CategoriesAdapter.class.getSimpleName();

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;

    private AppCompatActivity myActivityContext;
    private ProgressDialog progress;

    /**
     * Typed as Object; onBindViewHolder casts each entry to Category.
     */
    private ArrayList<Object> items;
    private int layoutResourceId;
    private ValueFilter valueFilter;


    public CategoriesAdapter(AppCompatActivity activity, int layoutResourceId) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.myActivityContext = activity;
        // Starts with every category known to recipeManager.
        restartItemsFrom(MyApplication.getInstance().recipeManager.categories);
    }

    /**
     * Copies the references into a new list, so filtering never changes the source list; it does
     * not notify, so callers must call notifyDataSetChanged.
     */
    public void restartItemsFrom(ArrayList arrayList) {
        this.items = new ArrayList<>();
        this.items.addAll(arrayList);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResourceId, parent, false);
        // Width comes from CategoriesFragment's static field and height is half of it, so a 516 px
        // width gives 258 px; each side also gets a 10 px margin.
        int thumbsWidth = CategoriesFragment.thumbsWidth;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbsWidth,
                (int)(thumbsWidth*0.5));
        params.setMargins(10, 10, 10, 10);
        view.setLayoutParams(params);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any failure while binding is logged with its position, and the holder is left partly
        // bound.
        try {
            final MenuItemViewHolder viewHolder = (MenuItemViewHolder) holder;
            final Category category = (Category) items.get(position);
            // The URL is the thumbs path plus caticon; the same picture loads into all three image
            // views, each showing the default drawable until it arrives.
            final String picUrl = "https://recipes-host.example/WallsForApps/recipes/allrecipes/thumbs/" + category.caticon;

            Picasso.with(myActivityContext)
                    .load(picUrl)
                    .placeholder(R.drawable.ic_default)
                    .into(viewHolder.imageView1);
            Picasso.with(myActivityContext)
                    .load(picUrl)
                    .placeholder(R.drawable.ic_default)
                    .into(viewHolder.imageView2);
            Picasso.with(myActivityContext)
                    .load(picUrl)
                    .placeholder(R.drawable.ic_default)
                    .into(viewHolder.imageView3);

            viewHolder.titleTextView.setText(category.cat_name);
            // Concatenating with "" turns the count into text, so setText uses the CharSequence
            // overload and not the resource-ID one.
            viewHolder.totalRecipesTextView.setText("" + category.cat_recipes_count);
            String base = "https://www.amazon.com/gp/search?ie=UTF8&tag=YOUR_ASSOCIATE_TAG&linkCode=ur2&linkId=YOUR_LINK_ID&camp=1789&creative=9325&index=aps&keywords=";
            // The name is lowercased and form-encoded as UTF-8, so "Soups & Stews" becomes
            // "soups+%26+stews" at the end of the search URL.
            final String webUrl = base + URLEncoder.encode(category.cat_name.toLowerCase(), "UTF-8");
            viewHolder.amazonLinkButton.setText("Buy: " + category.cat_name);
            viewHolder.amazonLinkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    myActivityContext.startActivity(browserIntent);
                }
            });


            // Stored so the click handlers use the category bound to this card.
            viewHolder.category = category;
        } catch (Exception e) {
            Log.e(TAG, "position = " + position + "\n and Error is: " + e.getMessage());
        }
    }

    //Returns the filter that can filter through the category list;
    //then the system will use this Filter by the method filter() to do the filter.
    public Filter getFilter() {
        // Created on first use and reused for every later query.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    /**
     * The whole card is clickable and opens that category's recipe list.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView1;
        ImageView imageView2;
        ImageView imageView3;
        TextView titleTextView;
        TextView totalRecipesTextView;
        Button amazonLinkButton;
        public Category category;
        View lastViewTapped;

        MenuItemViewHolder(View view) {
            super(view);

            imageView1 = (ImageView) view.findViewById(R.id.imageview1);
            imageView2 = (ImageView) view.findViewById(R.id.imageview2);
            imageView3 = (ImageView) view.findViewById(R.id.imageview3);
            titleTextView = (TextView) view.findViewById(R.id.title_text_view);
            totalRecipesTextView = (TextView) view.findViewById(R.id.totalRecipesTextView);
            amazonLinkButton = (Button) view.findViewById(R.id.amazonLinkButton);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            showRecipeList(view);
        }

        public void showRecipeList() {
            // Uses lastViewTapped as the view the transition starts from.
            showRecipeList(lastViewTapped);
        }

        public void showRecipeList(final View view) {
            // The dialog is indeterminate and is kept in the adapter's shared progress field so
            // the UI-thread runnable can dismiss it.
            progress = ProgressDialog.show(myActivityContext, "loading "+category.cat_recipes_count+" recipes",
                    "please wait...", true);

            new Thread(new Runnable() {
                public void run() {
                    // Runs off the UI thread; the activity starts only after this call returns.
                    MyApplication.getInstance().recipeManager.setCurrentCategory(category);
                    myActivityContext.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                progress.dismiss();
                                Intent intent = new Intent(myActivityContext, RecipeListActivity.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Each category gets its own transition name, built from
                                    // cat_number, so the card animates into the new screen.
                                    String transitionName = "categoryTransition" + category.cat_number;
                                    view.setTransitionName(transitionName);
                                    ActivityOptionsCompat options = ActivityOptionsCompat.
                                            makeSceneTransitionAnimation(myActivityContext, view, transitionName);
                                    myActivityContext.startActivity(intent, options.toBundle());
                                } else {
                                    // Before Lollipop the card's location goes in the
                                    // "VIEW_INFO_EXTRA" extra, and overridePendingTransition(0, 0)
                                    // turns off the default window animation.
                                    intent.putExtra("VIEW_INFO_EXTRA", MyTools.captureViewLocation(view));
                                    myActivityContext.startActivity(intent);
                                    myActivityContext.overridePendingTransition(0, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     */
    private class ValueFilter extends Filter {
        /**
         * Remembered so publishResults can show the query in the title.
         */
        public String filterText;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filterText = constraint.toString();
            FilterResults results = new FilterResults();
            ArrayList<Category> fullCategoryList = MyApplication.getInstance().recipeManager.categories;
            // An empty query returns the full list itself, which restartItemsFrom then copies;
            // otherwise both sides are uppercased, so "sou" matches "Soups".
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Category> filterList = new ArrayList<Category>();
                for (int i = 0; i < fullCategoryList.size(); i++) {
                    Category category = fullCategoryList.get(i);
                    if (category.cat_name.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(category);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = fullCategoryList.size();
                results.values = fullCategoryList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the items with a copy of the result and redraws every card.
            restartItemsFrom((ArrayList) results.values);
            notifyDataSetChanged();
            // A non-empty query makes the title "Filter(sou)"; otherwise the app name is restored.
            if(filterText != null && !filterText.isEmpty()) {
                myActivityContext.getSupportActionBar().setTitle("Filter(" + filterText + ")");
            }else{
                myActivityContext.getSupportActionBar().setTitle(myActivityContext.getString(R.string.app_name));
            }
        }
    }
}
