/*
 * Turns a list of Config sections into settings cards. Each card shows the section's module name
 * with a separator, or hides both when the name is empty. It also hosts a child UIComponent that
 * UIComponentFactory builds from the config's UIObject typename and params, using the adapter's
 * parent component and its context. When a card is recycled its component is cleaned and its views
 * removed, so the frame is empty again before the next bind adds a new view.
 */
package com.fenvitor.player.library.ui.engine.views.settings;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.utils.StringUtil;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.ViewHolder> {

    private List<Config> configs;
    private UIComponent parent;
    private FragmentManager fragmentManager;


    public SettingsAdapter(List<Config> configs, UIComponent parent, FragmentManager fragmentManager) {
        this.configs = configs;
        this.parent = parent;
        this.fragmentManager = fragmentManager;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView moduleName;
        public FrameLayout moduleView;
        /**
         * Component currently hosted in moduleView, kept so onViewRecycled can clean it; it stays
         * null when the factory returned none.
         */
        public UIComponent component;
        public View separator;
        public ViewHolder(View view) {
            super(view);
            moduleName = (TextView) view.findViewById(R.id.module_name);
            moduleView = (FrameLayout) view.findViewById(R.id.module_view);
            separator = view.findViewById(R.id.separator);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.an_settings_card, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Config config = configs.get(position);
        if(StringUtil.isStringEmpty(config.getModuleName())) {
            holder.moduleName.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);
        }
        else {
            holder.moduleName.setText(config.getModuleName());
            holder.moduleName.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.VISIBLE);
        }
        // The factory is keyed by the "typename" attribute; a null result leaves the frame empty
        // and holder.component null.
        UIComponent uiComponent = UIComponentFactory.getUIComponent(config.getUiObject().getAttribute("typename").getValue().toString(), config.getUiObject().getParams(), config.getUiObject().getPrivateParams(), parent.getContext(), parent, fragmentManager);
        if(uiComponent != null) {
            holder.moduleView.addView(uiComponent.getView());
            holder.component = uiComponent;
        }
    }

    @Override
    public int getItemCount() {
        return configs.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        if(holder.component != null) {
            holder.component.clean();
            holder.component = null;
        }
        holder.moduleView.removeAllViews();
        super.onViewRecycled(holder);
    }

}
