/*
 * Abstract screen component that inflates a layout chosen by the subclass, styles its header,
 * divider and content background from UI attributes, and leaves the content to the subclass.
 * generateView is final: it inflates getLayoutViewId, prepares the header, computes
 * contentTextColor and applies divider and content backgrounds. prepareView then receives the view
 * field from onViewCreated. Most styling values fall back in steps, from a specific attribute to a
 * general one to a resource or fixed default. Header clicks reach onHeaderClicked through
 * HeaderClickListener, and clean detaches that listener.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

/**
 * Preview component
 */
public abstract class Preview extends UIComponent {

    // Header
    private TextView title;
    /**
     * Kept so clean can remove the click listener; it is null after clean.
     */
    private View headerView;
    private HeaderClickListener clickListener;

    // The color of the text in the Preview
    private int contentTextColor;

    public Preview(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject initialUiObject, UIObject uiObject) {
        super(context, parent, fm, initialUiObject, uiObject);
    }

    /**
     * The inflated layout must contain R.id.header, which is used without a null check. When the
     * header is shown it must also contain R.id.title and R.id.all.
     */
    protected abstract int getLayoutViewId();

    /**
     * The view with this id gets the content_background attribute; it may be missing from the
     * layout, since the lookup is null-checked.
     */
    protected abstract int getContentViewId();

    protected abstract void prepareView(View v);

    /**
     * Runs only when the header is visible and header_clickable is not false.
     */
    protected abstract void onHeaderClicked();

    /**
     * Header preparation runs before setExtraBackGroundColors, and both work on the freshly
     * inflated v, not on the view field.
     */
    @Override
    protected final View generateView() {
        // main view
        View v = getLayoutInflater().inflate(getLayoutViewId(), null);
        // header
        prepareHeaderView(v);

        // we have a text color for the content fragments
        contentTextColor = getColorUIAttribute("content_text_color", getColorUIAttribute("text_color", getColor(R.color.an_preview_content_text_color)));

        setExtraBackGroundColors(v);
        return v;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // prepareView is given the view field, not the view just inflated in generateView.
        prepareView(view);
    }

    /**
     * Get default to see in case the attribute do not exists
     */
    protected int getDefaultHeaderBackground() {
        // Used only when the header_background attribute is absent; subclasses can override it.
        return Color.WHITE;
    }

    /**
     * Prepare default header view
     */
    private void prepareHeaderView(View v) {
        headerView = v.findViewById(R.id.header);

        // Each side falls back to header_padding, which falls back to the an_margin_double
        // dimension. For example, with only header_padding_top set to 4, top is 4 and the other
        // three sides use header_padding or the dimension.
        int headersDefaultPadding = getContext().getResources().getDimensionPixelSize(R.dimen.an_margin_double);
        int defaultPadding = getUIAttributePixelValue("header_padding", headersDefaultPadding);
        int paddingLeft = getUIAttributePixelValue("header_padding_left", defaultPadding);
        int paddingRight = getUIAttributePixelValue("header_padding_right", defaultPadding);
        int paddingTop = getUIAttributePixelValue("header_padding_top", defaultPadding);
        int paddingBottom = getUIAttributePixelValue("header_padding_bottom", defaultPadding);

        // The hide_header attribute overrides getDefaultHideHeader when present.
        boolean hideHeader = getUIAttributeBooleanValue("hide_header", getDefaultHideHeader());

        if (hideHeader) {
            // A hidden header leaves title and clickListener null, so setTitle later has no
            // effect.
            headerView.setClickable(false);
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            headerView.setBackgroundColor(getColorUIAttribute("header_background", getDefaultHeaderBackground()));

            // Header text color
            int headerTextColor = getColorUIAttribute("header_text_color", getColorUIAttribute("text_color", getColor(R.color.an_preview_header_text_color)));

            // Header text size
            int headerTextSize = getUIAttributeIntValue("title_text_size", 20);

            // title
            title = v.findViewById(R.id.title);
            title.setTextColor(headerTextColor);
            // The size is read as dip, with 20 when title_text_size is absent.
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, headerTextSize);
            title.setText(getTitle());

            // links
            boolean hideSeeMore = getUIAttributeBooleanValue("hide_see_all", false);
            // The attribute is named hide_see_all; when true the link is only hidden and keeps its
            // default text and color.
            if (hideSeeMore) {
                v.findViewById(R.id.all).setVisibility(View.GONE);
            } else {
                TextView all = v.findViewById(R.id.all);
                all.setTextColor(headerTextColor);
                Util.setText(v, R.id.all, StringsManager.getInstance().getString(R.string.an_see_all));
            }

            // Headers are clickable by default; only an explicit false turns this off.
            boolean headerClickable = getUIAttributeBooleanValue("header_clickable", true);
            if (headerClickable) {
                clickListener = new HeaderClickListener();
                headerView.setOnClickListener(clickListener);
            } else {
                headerView.setClickable(false);
            }
        }
    }

    /**
     * Set the extra backgrounds for the preview, we require content and header dividers
     */
    protected void setExtraBackGroundColors(View v) {
        // background header colors setting
        int defaultColor = getColor(R.color.an_preview_header_divider);

        // we use the 10% of the foreground;
        if (getUIAttribute("text_color") != null) {
            // Divider color precedence: header_delimiter_color, then header_text_color at 10
            // opacity, then text_color at 10 opacity, then the an_preview_header_divider resource.
            defaultColor = Util.getColorWithOpacity(getColorUIAttribute("text_color", defaultColor), 10);
        }

        // default divider color
        int dividerColor = defaultColor;

        if (getUIAttribute("header_text_color") != null) {
            dividerColor = Util.getColorWithOpacity(getColorUIAttribute("header_text_color", defaultColor), 10);
        }

        dividerColor = getColorUIAttribute("header_delimiter_color", dividerColor);

        View dividerView = v.findViewById(R.id.header_divider);
        // The divider is optional in the layout.
        if (dividerView != null) {
            dividerView.setBackgroundColor(dividerColor);
        }

        // content background
        View content = v.findViewById(getContentViewId());
        if (content != null) {
            Util.setBackground(content, getUIAttribute("content_background"));
        }
    }

    /**
     * Get the content text color
     */
    public int getContentTextColor() {
        // Zero until generateView has run, since the field is only assigned there.
        return this.contentTextColor;
    }

    @Override
    public void clean() {
        super.clean();

        // Removing the listener releases its reference to this component from the header view.
        if (headerView != null) {
            headerView.setOnClickListener(null);
            headerView = null;
        }

        clickListener = null;
    }

    /**
     * Return the size of the content view
     */
    @Override
    public int getContentHeight() {

        // The header height is subtracted only from a positive total; for example, 600 with an 80
        // pixel header gives 520. getHeight is 0 before layout.
        if (super.getContentHeight() > 0) {
            // challenge: find the real content height
            return super.getContentHeight() - getView().findViewById(
                    R.id.header
            ).getHeight();

        } else return super.getContentHeight();
    }

    /**
     * Get if we have the header hidden by default
     */
    public boolean getDefaultHideHeader() {
        return false;
    }

    /**
     * Set new title
     */
    @Override
    public void setTitle(String title) {
        // title is null while the header is hidden or before generateView, so the call is then
        // ignored.
        if (this.title != null) {
            this.title.setText(title);
        }
    }

    /**
     * An inner, non-static class, so each instance calls onHeaderClicked on its enclosing Preview.
     */
    public class HeaderClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            onHeaderClicked();
        }
    }
}
