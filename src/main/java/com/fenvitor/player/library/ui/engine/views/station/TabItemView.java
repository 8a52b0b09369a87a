/*
 * A tab button view that inflates an icon above a label, loads the icon from the given image
 * string or hides it, and recolours label and icon whenever the selection state changes. Both
 * colours are fixed once, at construction.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;

/**
 * A tab's label under its icon, drawn in the tab colour, or in the selected colour while the tab
 * is selected. Unset colours fall back to the app's tab colours.
 */
public class TabItemView extends LinearLayout {

    private ImageView icon;
    private TextView label;
    private int color;
    private int selectedColor;

    public TabItemView(AppCompatActivity context, String tabName, String tabIcon, Integer color, Integer selectedColor) {
        super(context);
        this.color = color != null ? color : ContextCompat.getColor(context, R.color.an_tab_color);
        this.selectedColor = selectedColor != null ? selectedColor : ContextCompat.getColor(context, R.color.an_tab_color_selected);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.an_tab_item, this);
        icon = findViewById(R.id.tab_icon);
        label = findViewById(R.id.tab_name);
        label.setText(tabName);
        // With a null or empty icon string the icon is set to GONE, so the label alone sits
        // centred.
        if (tabIcon != null && !tabIcon.isEmpty()) {
            GlideManager.getGlide(context, tabIcon).into(icon);
        } else {
            icon.setVisibility(View.GONE);
        }
        // Paints the unselected colour at once, because label and icon only get their colour from
        // setSelected.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The colour filter tints the loaded icon the same colour as the label text.
        int c = selected ? selectedColor : color;
        label.setTextColor(c);
        icon.setColorFilter(c);
    }
}
