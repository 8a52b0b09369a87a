/*
 * Shows a list of SettingsItems as rows. Each holder gets its click and long-click listeners once,
 * when it is created, and bind stores the item for its current position. The listeners post that
 * stored item, so after recycling a click reports the row that is on screen.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;

import java.util.List;

/**
 * Rows of a settings card. A click posts the row's item on SettingsEventBus, a long click on
 * SettingsLongClickEventBus.
 */
public class SettingsItemAdapter extends RecyclerView.Adapter<SettingsItemAdapter.ViewHolder> {

    /**
     * Kept as passed, not copied; changes to it are seen only after the adapter is notified.
     */
    private List<SettingsItem> items;

    public SettingsItemAdapter(List<SettingsItem> items) {
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView primaryText;
        private TextView secondaryText;
        private View arrow;
        private SettingsItem item;

        public ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            primaryText = view.findViewById(R.id.primary_text);
            secondaryText = view.findViewById(R.id.secondary_text);
            arrow = view.findViewById(R.id.arrow);
            // The listeners read the item bound at click time, since holders are reused.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsEventBus.getInstance().post(item);
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    SettingsLongClickEventBus.getInstance().post(item);
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }

        void bind(SettingsItem item) {
            this.item = item;
            icon.setImageResource(item.getImageRes());
            primaryText.setText(item.getPrimaryText());
            secondaryText.setText(item.getSecondaryText());
            // Only null hides the secondary line; an empty string leaves an empty visible line.
            secondaryText.setVisibility(item.getSecondaryText() == null ? View.GONE : View.VISIBLE);
            arrow.setVisibility(item.isHideArrow() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.an_settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
