/*
 * Renders OptionsMenuItem objects straight from the caller's list and forwards each tap to an
 * OptionsMenuItemListener. The list is held, not copied, so whatever the listener changes on the
 * tapped item shows when that cell is rebound right after the call.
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
import com.obvoTo.androidapp.interfaces.OptionsMenuItemListener;
import com.obvoTo.androidapp.model.OptionsMenuItem;

import java.util.List;

/**
 * The bottom sheet's grid of options (icon and text). A tap hands the item to the listener, which
 * may change it in place (Select all becomes Unselect all), and then redraws that cell.
 */
public class OptionsMenuAdapter extends RecyclerView.Adapter<OptionsMenuAdapter.OptionsMenuHolder> {

    private final Context context;
    private final List<OptionsMenuItem> items;
    /**
     * May be null; a tap then only redraws the cell.
     */
    private final OptionsMenuItemListener listener;

    public OptionsMenuAdapter(Context context, List<OptionsMenuItem> items, OptionsMenuItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionsMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final OptionsMenuHolder holder = new OptionsMenuHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_options_menu, parent, false));
        // Attached once per holder and read at tap time, so a recycled cell reports the option it
        // shows now. NO_POSITION, for a cell being removed or not laid out yet, is ignored.
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (listener != null) {
                listener.onOptionsMenuClicked(items.get(position), position);
            }
            // Runs after the listener returns, so text, icon or selection it changed on the item
            // shows. Only this cell is refreshed, so a listener that changes other items must
            // notify those itself.
            notifyItemChanged(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionsMenuHolder holder, int position) {
        OptionsMenuItem item = items.get(position);
        holder.icon.setImageDrawable(item.getMenuItemDrawable());
        holder.text.setText(item.getMenuItemText());
        // Selection drives the view's selected state and the text colour; unlike ChildMenuAdapter,
        // no background colour is set here.
        holder.itemView.setSelected(item.isSelected());
        holder.text.setTextColor(ContextCompat.getColor(context, item.isSelected() ? R.color.grid_menu_selected_text : R.color.grid_menu_text));
    }

    @Override
    public int getItemCount() {
        // A null list shows no options instead of throwing.
        return items == null ? 0 : items.size();
    }

    /** One option: icon over text. */
    static class OptionsMenuHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        OptionsMenuHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.options_menu_icon);
            text = itemView.findViewById(R.id.options_menu_text);
        }
    }
}
