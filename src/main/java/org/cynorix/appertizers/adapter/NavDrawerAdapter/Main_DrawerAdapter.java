/*
 * Shows a list of Main_DrawerItem entries in a RecyclerView, each row with the item's title and a
 * drawable found by its resource ID. onCreateViewHolder inflates the row layout, and MyViewHolder
 * looks up the title and icon views once per row. onBindViewHolder then fills those views for each
 * position, and getItemCount sizes the list from the same data list.
 */
package org.cynorix.appertizers.adapter.NavDrawerAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.cynorix.appertizers.R;
import org.cynorix.appertizers.model.NavDrawerItem.Main_DrawerItem;

public class Main_DrawerAdapter extends RecyclerView.Adapter<Main_DrawerAdapter.MyViewHolder> {
    /**
     * The empty default is replaced in the constructor by the caller's list, which is kept by
     * reference. Later changes to that list appear only after the adapter is notified.
     */
    List<Main_DrawerItem> data = Collections.emptyList();
    private Context context;
    private LayoutInflater inflater;

    public Main_DrawerAdapter(Context context, List<Main_DrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets layout params for this RecyclerView, and
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.nav_drawer_item_main, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Main_DrawerItem current = data.get(position);
        holder.title.setText(current.title);
        // imageResourceID must name a drawable resource. It is resolved on every bind, not cached
        // in the holder.
        Drawable myDrawable = context.getResources().getDrawable(current.imageResourceID);
        holder.iconImageView.setImageDrawable(myDrawable);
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
            // Both IDs must exist in nav_drawer_item_main, otherwise the fields stay null and
            // binding fails.
            title = (TextView) itemView.findViewById(R.id.title);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconimage);
        }
    }
}
