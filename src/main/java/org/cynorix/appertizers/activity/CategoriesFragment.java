/*
 * Builds the category grid once per fragment instance and hands back that same view whenever the
 * view is recreated, sizing each cell from the screen width and column count into the static
 * thumbsWidth. The options menu adds the search action: a submitted query runs the adapter's
 * filter and collapses the field, and the close button empties the text and filters with an empty
 * query. The search listeners read mAdapter only when a query or click arrives, so they depend on
 * onCreateView having created it first.
 */
package org.cynorix.appertizers.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.cynorix.appertizers.MyApplication;
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.adapter.CategoriesAdapter;
import org.cynorix.appertizers.utils.MyTools;

/**
 * Home screen: the grid of recipe categories, filtered by name from the search action. The root
 * view and adapter are kept across view recreation.
 */
public class CategoriesFragment extends Fragment {

    /**
     * Static, read by CategoriesAdapter when it sizes a cell.
     */
    public static int thumbsWidth;

    public CategoriesAdapter mAdapter;
    /**
     * Null only before the first onCreateView; once set, later calls skip inflation and return it
     * with its existing adapter.
     */
    private View rootView = null;
    SearchView searchView;

    public CategoriesFragment() {
        // Without this flag onCreateOptionsMenu is never called and the search action is not
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_categories, container, false);
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);

            // Portrait uses 2 columns, landscape 4; the margin is scaled by density.
            DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
            // The same column count feeds thumbsWidth and the GridLayoutManager, so computed cell
            // widths match the real grid.
            int numberOfColumns = MyTools.isPotrait(MyApplication.getInstance()) ? 2 : 4;
            int margins = (int) getActivity().getResources().getDimension(R.dimen.top_layout_margin);
            margins *= dm.density;
            // For example, a screen 1080 pixels wide in portrait with a scaled margin of 24 gives
            // 1080 / 2 - 24 = 516; an odd width such as 1081 truncates 540.5 to 540. Being static,
            // the value is overwritten by whichever instance creates its view last.
            thumbsWidth = (int) ((float) dm.widthPixels / numberOfColumns) - margins;

            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));
            // The host activity must be an AppCompatActivity, or this cast throws
            // ClassCastException.
            mAdapter = new CategoriesAdapter((AppCompatActivity) getActivity(), R.layout.item_category);
            recyclerView.setAdapter(mAdapter);
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_recipe_list, menu);

        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        // When the inflated menu has no search item, no search listeners are attached.
        if (myActionMenuItem != null) {
            searchView = (SearchView) myActionMenuItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Filter.filter does its work off the main thread and publishes later, so the
                    // grid changes after this returns.
                    mAdapter.getFilter().filter(query);
                    if (!searchView.isIconified()) {
                        searchView.setIconified(true);
                    }
                    myActionMenuItem.collapseActionView();
                    // Returning true marks the submit as handled, so the SearchView does not run
                    // its default search action.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Filtering happens only on submit.
                    return false;
                }
            });
            // The close button clears the text and the filter, then collapses the search field.
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText etSearch = (EditText) searchView.findViewById(R.id.search_src_text);
                    etSearch.setText("");
                    // Passing false clears the query without triggering onQueryTextSubmit, so only
                    // the filter call below runs.
                    searchView.setQuery("", false);
                    // An empty query is what the search test relies on to bring back all
                    // categories.
                    mAdapter.getFilter().filter("");
                    searchView.onActionViewCollapsed();
                    myActionMenuItem.collapseActionView();
                }
            });
        }
    }
}
