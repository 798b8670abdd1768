/*
 * Shows suggested apps in a RecyclerView, each row with the app's name and an icon loaded by
 * Picasso from the item's appIconAddress. onCreateViewHolder inflates the suggested-app row
 * layout, and MyViewHolder keeps its title and icon views. onBindViewHolder fills them per
 * position, and getItemCount reads the size of the list passed to the constructor.
 */
package org.cynorix.appertizers.adapter.NavDrawerAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

import org.cynorix.appertizers.R;
import org.cynorix.appertizers.model.NavDrawerItem.SuggestedApp_DrawerItem;

public class SuggestedApps_DrawerAdapter extends RecyclerView.Adapter<SuggestedApps_DrawerAdapter.MyViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list, held by reference. Later
     * changes to it show only after notifying the adapter.
     */
    List<SuggestedApp_DrawerItem> data = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    public SuggestedApps_DrawerAdapter(Context context, List<SuggestedApp_DrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.nav_drawer_item_suggested_app, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SuggestedApp_DrawerItem current = data.get(position);
        holder.title.setText(current.appName);
        // The icon is fetched asynchronously from appIconAddress, so this call returns before the
        // image is shown.
        Picasso.with(context).load(current.appIconAddress).into(holder.iconImageView);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView iconImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            // Both IDs must exist in nav_drawer_item_suggested_app for the bind step to find its
            // views.
            title = (TextView) itemView.findViewById(R.id.title);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconimage);
        }
    }
}
