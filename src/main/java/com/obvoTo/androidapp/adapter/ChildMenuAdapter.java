/*
 * Shows a list of ChildMenu choices, each drawn with its icon, its text and a selected look that
 * comes only from the item's own flag. The adapter holds the caller's list itself, not a copy. So
 * updateSelectedItem changes flags that the caller also sees, and getChildId turns a tapped
 * position back into the choice's id.
 */
package com.obvoTo.androidapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obvoTo.androidapp.R;
import com.obvoTo.androidapp.model.ChildMenu;

import java.util.List;

/**
 * The bottom sheet's horizontal child row (arrangement, thumbnail size, upload target): icon and text
 * per choice, the current choice highlighted. Taps come in through a RecyclerTouchListener.
 */
public class ChildMenuAdapter extends RecyclerView.Adapter<ChildMenuAdapter.ChildMenuHolder> {

    private final Context context;
    private final List<ChildMenu> childMenus;

    public ChildMenuAdapter(Context context, List<ChildMenu> childMenus) {
        this.context = context;
        this.childMenus = childMenus;
    }

    /**
     * position must lie within the list; there is no bounds check, so List.get throws for anything
     * else.
     */
    public int getChildId(int position) {
        return childMenus.get(position).getId();
    }

    /** Marks that row selected and all others not. */
    public void updateSelectedItem(int position) {
        // For 3 rows and position 1 the flags become false, true, false. A position of -1, or one
        // past the end, leaves every row unselected.
        for (int i = 0; i < childMenus.size(); i++) {
            childMenus.get(i).setSelected(i == position);
        }
        // A full refresh, because both the row that lost the highlight and the row that gained it
        // must redraw.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChildMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildMenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChildMenuHolder holder, int position) {
        ChildMenu childMenu = childMenus.get(position);
        holder.icon.setImageDrawable(childMenu.getIcon());
        holder.text.setText(childMenu.getText());
        boolean selected = childMenu.isSelected();
        // The view's selected state feeds any state-list drawable, while the text and background
        // colours are set explicitly. Unselected rows get a transparent background, so a recycled
        // row drops the old highlight.
        holder.itemView.setSelected(selected);
        holder.text.setTextColor(ContextCompat.getColor(context, selected ? R.color.grid_menu_selected_text : R.color.grid_menu_text));
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.grid_menu_selected_background : android.R.color.transparent));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return childMenus == null ? 0 : childMenus.size();
    }

    /** One choice: icon over text. */
    static class ChildMenuHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        ChildMenuHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.child_menu_icon);
            text = itemView.findViewById(R.id.child_menu_text);
        }
    }
}
