/*
 * Shows tips from the application's tips manager as grid cells, filters them by title, and opens a
 * detail screen for a chosen tip. A tap on a cell, or jumpToItemWithID, sets selectedViewHolder
 * and calls downloadTip. downloadTip uses the JSON cached in shared preferences under "tip_<id>",
 * or requests it with Volley and caches it, then calls showDetailActivityWith. That method starts
 * TipDetailActivity with a shared-element transition on Lollipop and later, or passes the captured
 * image location on older versions. selectedViewHolder is the state that links these steps. The
 * filter rebuilds items and retitles the action bar, and onStop cancels requests tagged "Tip".
 */
package org.cynorix.appertizers.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import org.cynorix.appertizers.R;
import org.cynorix.appertizers.activity.TipDetailActivity;
import org.cynorix.appertizers.activity.TipsListFragment;
import org.cynorix.appertizers.model.Tip;
import org.cynorix.appertizers.utils.Alerts;
import org.cynorix.appertizers.utils.MyTools;
import org.json.JSONObject;

public class TipsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private static final String TAG = TipsListAdapter.class.getSimpleName();

    private AppCompatActivity myActivityContext;
    private RecyclerView recyclerView;
    /**
     * Cell layout inflated for every holder. It must contain imageview, title_text_view and
     * progressBar.
     */
    private int layoutResourceId;
    private ValueFilter valueFilter;

    /**
     * The only view type: getItemViewType returns it for every position, so every holder is a
     * MenuItemViewHolder.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    /**
     * Typed as Object, so getAdapterPositionOfItemWithID checks instanceof Tip and
     * onBindViewHolder casts each entry.
     */
    private ArrayList<Object> items;
    /**
     * The cell that downloadTip and showDetailActivityWith work on. It stays null until the first
     * tap or successful jump, which onStop relies on.
     */
    MenuItemViewHolder selectedViewHolder;

    public TipsListAdapter(AppCompatActivity activityContext, int layoutResourceId, RecyclerView recyclerView) {
        this.layoutResourceId = layoutResourceId;
        this.myActivityContext = activityContext;
        this.recyclerView = recyclerView;
        this.restartItemsFrom(MyApplication.getInstance().tipsManager.tipsList);
    }

    /**
     * Copies into a fresh list, so later filtering never changes the manager's list or the
     * filter's result list.
     */
    private void restartItemsFrom(ArrayList<Tip> list) {
        items = new ArrayList<>();
        items.addAll(list);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(this.layoutResourceId, parent, false);

        int thumbsWidth = TipsListFragment.thumbsWidth;
        // Each cell is the fragment's thumbnail width wide and 1.25 times as tall. For example,
        // width 200 gives a 200×250 cell.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbsWidth, (int) (thumbsWidth * 1.25));
        // Margins are raw pixels, 10 on every side.
        params.setMargins(10, 10, 10, 10);
        view.setLayoutParams(params);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any failure while binding, such as a non-Tip entry, is only logged, and the cell keeps
        // whatever it showed before.
        try {

            MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;

            Tip tip = (Tip) this.items.get(position);
            menuItemViewHolder.titleTextView.setText(tip.title);
            // The holder keeps its tip so that a later tap knows which ID to download.
            menuItemViewHolder.tip = tip;
            // ic_default is shown while the thumbnail loads, or if it fails.
            Picasso.with(myActivityContext).load(tip.thumb_url).placeholder(R.drawable.ic_default).into(menuItemViewHolder.imageView);

        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "position = " + position + "\n and Error is: " + e.getMessage());
        }

    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    /**
     * The retry reruns downloadTip for selectedViewHolder, which the error callback has set back
     * to the failed request's cell.
     */
    private DialogInterface.OnClickListener onClickTryAgain = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            downloadTip();
        }
    };

    public void jumpToItemWithID(int itemID) {
        // scroll to the item and simulate a tap to show the detail.
        selectViewHolderWithIDAndJump(itemID);

    }

    private void selectViewHolderWithIDAndJump(int tipID) {
        final int tipAdapterPosition = getAdapterPositionOfItemWithID(tipID);
        // Nothing happens when no item has this ID, for example when the filter has hidden it.
        if (tipAdapterPosition == -1) {
            return;
        }
        recyclerView.scrollToPosition(tipAdapterPosition);

        // The view holder is looked up after the layout pass that the scroll asks for.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(tipAdapterPosition);
                // If the cell is still not laid out, no detail is opened.
                if (viewHolder == null || !(viewHolder instanceof MenuItemViewHolder)) {
                    return; // no view holder at the adapter position
                } else {
                    selectedViewHolder = (MenuItemViewHolder) viewHolder;
                    downloadTip();
                }
            }
        });

    }

    /**
     * Linear scan that returns the first matching index, or -1 when no Tip matches or the list is
     * empty.
     */
    private int getAdapterPositionOfItemWithID(int tipId) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            if (item instanceof Tip && ((Tip) item).id == tipId) {
                return i;
            }
        }
        return -1;
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView titleTextView;
        public Tip tip;
        public ProgressBar progressBar;

        MenuItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            progressBar = itemView.findViewById(R.id.progressBar);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The cell must be recorded before downloadTip, which reads its tip and progress bar
            // from selectedViewHolder.
            selectedViewHolder = this;
            downloadTip();
        }
    }

    /**
     * Needs selectedViewHolder and its tip to be set. selectedID and the cell are captured now, so
     * a tap on another cell meanwhile doesn't change which progress bar the callbacks hide or
     * which views the detail opens with.
     */
    private void downloadTip() {
        final int selectedID = selectedViewHolder.tip.id;
        final MenuItemViewHolder requestViewHolder = selectedViewHolder;
        final SharedPreferences sharedPreferences = MyApplication.getInstance().sharedPreferences;
        // For example, tip 42 uses the key "tip_42". Once stored, later taps skip the network, and
        // this code never refreshes the cached JSON.
        final String tipKey = "tip_" + selectedID;
        if (sharedPreferences.contains(tipKey)) {
            // The "" default is returned only if the key is missing by the time it is read.
            showDetailActivityWith(selectedID, sharedPreferences.getString(tipKey, ""));
            return;
        }
        // The progress bar appears only on the network path, because the cached path returns
        // above.
        selectedViewHolder.progressBar.setVisibility(View.VISIBLE);

        String url = "https://tips.example/api/getTip?mid=" + selectedID;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // The bar hidden is the requesting cell's, even if another cell was tapped
                        // since.
                        myActivityContext.runOnUiThread(new Runnable() {
                            public void run() {
                                requestViewHolder.progressBar.setVisibility(View.GONE);
                            }
                        });
                        // selectedViewHolder is reset so showDetailActivityWith animates the views
                        // of the cell this response belongs to.
                        selectedViewHolder = requestViewHolder;
                        // apply() saves in the background, and the detail screen gets the JSON
                        // directly from the intent.
                        sharedPreferences.edit().putString(tipKey, response.toString()).apply();
                        showDetailActivityWith(selectedID, response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myActivityContext.runOnUiThread(new Runnable() {
                    public void run() {
                        requestViewHolder.progressBar.setVisibility(View.GONE);
                    }
                });
                // The retry is for this request's cell.
                selectedViewHolder = requestViewHolder;
                try {
                    // Only timeouts and lost connections show a dialog with a retry. Every error,
                    // these two included, is logged.
                    if (error instanceof TimeoutError) {
                        Alerts.timeoutErrorAlert(myActivityContext, TipsListAdapter.this.onClickTryAgain);
                    } else if (error instanceof NoConnectionError) {
                        Alerts.internetConnectionErrorAlert(myActivityContext, TipsListAdapter.this.onClickTryAgain);
                    }
                    Log.e("Response_Error", error.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The tag "Tip" is what onStop uses to cancel the requests still pending.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "Tip");
    }

    /**
     * Uses selectedViewHolder for the transition views, so that holder must already be set, as
     * downloadTip ensures.
     */
    public void showDetailActivityWith(int tipId, String tipString) {
        Intent intent = new Intent(myActivityContext, TipDetailActivity.class);
        intent.putExtra("KEY_ID", tipId);
        intent.putExtra("KEY_SELECTED_TIP_STRING", tipString);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Names include the tip ID so they are unique per tip. For example, tip 7 gives
            // "iconTransition7" and "titleTransition7".
            String iconTransitionName = "iconTransition" + tipId;
            selectedViewHolder.imageView.setTransitionName(iconTransitionName);
            String titleTransitionName = "titleTransition" + tipId;
            selectedViewHolder.titleTextView.setTransitionName(titleTransitionName);
            Pair<View, String> pair1 = Pair.create(selectedViewHolder.imageView, iconTransitionName);
            Pair<View, String> pair2 = Pair.create(selectedViewHolder.titleTextView, titleTransitionName);
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(myActivityContext,
                            pair1, pair2);
            myActivityContext.startActivity(intent, options.toBundle());
        } else {
            // code for pre-lollipop version:
            intent.putExtra("VIEW_INFO_EXTRA", MyTools.captureViewLocation(selectedViewHolder.imageView));
            myActivityContext.startActivity(intent);
            // Turns off the default activity animation for this launch.
            myActivityContext.overridePendingTransition(0, 0);
        }

    }

    /**
     * Cancels the tip requests still pending. It is a no-op before any tap.
     */
    public void onStop() {
        // Before any tap selectedViewHolder is null, so no tip request can be pending.
        if (selectedViewHolder != null && selectedViewHolder.tip != null) {
            MyApplication.getInstance().cancelPendingRequests("Tip");
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused for every filter call.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        private String filterText;

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Always filters the full manager list, not the shown items, so typing more text does
            // not narrow an already filtered list.
            ArrayList<Tip> fullList = MyApplication.getInstance().tipsManager.tipsList;
            if (constraint != null && constraint.length() > 0) {
                ArrayList<Tip> filterList = new ArrayList<>();
                for (int i = 0; i < fullList.size(); i++) {
                    // Both strings are upper-cased, so matching ignores case. For example, "sug"
                    // matches "Sugar Tips".
                    if ((fullList.get(i).title.toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(fullList.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // A null or empty constraint brings back the whole list.
                results.count = fullList.size();
                results.values = fullList;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // The values are always an ArrayList<Tip> from performFiltering. restartItemsFrom
            // copies it before the full redraw.
            restartItemsFrom((ArrayList<Tip>) results.values);
            notifyDataSetChanged();
            // Taken here, on the UI thread, so a newer filtering run can't change it meanwhile.
            filterText = contraint != null ? contraint.toString() : null;

            String simpleTitle = myActivityContext.getString(R.string.nav_item_diet_nutrition_tips);
            if (filterText != null && !filterText.isEmpty()) {
                // For example, the constraint "fat" gives the title text followed by
                // "_filtered(fat)".
                myActivityContext.getSupportActionBar().setTitle(simpleTitle + "_filtered(" + filterText + ")");
            } else {
                myActivityContext.getSupportActionBar().setTitle(simpleTitle);
            }
        }

    }
}
