package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * View holder that fills its views from one list item.
 */
public abstract class BindableViewHolder extends RecyclerView.ViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param object the list item shown by this holder
     */
    public abstract void bind(Object object);
}
