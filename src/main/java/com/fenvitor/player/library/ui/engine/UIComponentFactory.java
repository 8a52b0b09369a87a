/*
 * Turns a layout typename into a live screen component. A static block fills one map from each
 * component class's TYPENAME to that class's constructor, so building a component is a single
 * lookup followed by a call. isTypeNameValid lets a caller check a name before building anything.
 * getUIComponent takes its arguments in its own order and passes them on in the order the
 * constructors expect.
 */
package com.fenvitor.player.library.ui.engine;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.ui.engine.views.ads.ANAdsPreview;
import com.fenvitor.player.library.ui.engine.views.news.NewsArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.news.NewsList;
import com.fenvitor.player.library.ui.engine.views.news.NewsPreview;
import com.fenvitor.player.library.ui.engine.views.news.NewsView;
import com.fenvitor.player.library.ui.engine.views.player.NotificationsSettingsView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerSettingsView;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;
import com.fenvitor.player.library.ui.engine.views.player.StreamPosterView;
import com.fenvitor.player.library.ui.engine.views.posters.PosterView;
import com.fenvitor.player.library.ui.engine.views.programs.ChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramArticlesGroup;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramStreamsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsList;
import com.fenvitor.player.library.ui.engine.views.programs.StreamView;
import com.fenvitor.player.library.ui.engine.views.settings.ApplicationSettingsView;
import com.fenvitor.player.library.ui.engine.views.settings.NielsenOptOutView;
import com.fenvitor.player.library.ui.engine.views.settings.SettingsList;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.ui.engine.views.station.TabsView;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the screen component that a layout typename names.
 */
public class UIComponentFactory {

    /**
     * The constructor every component shares.
     */
    private interface Constructor {
        /**
         * The parameters are in the same order and of the same types as UIComponent's constructor.
         * That is what lets each subclass constructor be registered below as a method reference
         * (ClassName::new). A component whose constructor takes other parameters, or the same ones
         * in another order, cannot be registered this way.
         */
        UIComponent create(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                           UIObject params, UIObject privateParams);
    }

    /**
     * The map is written only in the static block below and only read afterwards. It is keyed by
     * each class's TYPENAME constant. A second put with an equal TYPENAME replaces the earlier
     * entry, so the constants must all differ for every component to stay reachable.
     */
    private static final Map<String, Constructor> COMPONENTS = new HashMap<>();

    static {
        // A new component needs its import and one line here. Until it has one, getUIComponent
        // returns null for its typename, so the activity opens nothing for it, or shows its empty
        // message when it is the layout root.
        COMPONENTS.put(ANAdsPreview.TYPENAME, ANAdsPreview::new);
        COMPONENTS.put(ApplicationSettingsView.TYPENAME, ApplicationSettingsView::new);
        COMPONENTS.put(ChannelView.TYPENAME, ChannelView::new);
        COMPONENTS.put(MasterDetailViewGroup.TYPENAME, MasterDetailViewGroup::new);
        COMPONENTS.put(NewsArticlesGroup.TYPENAME, NewsArticlesGroup::new);
        COMPONENTS.put(NewsList.TYPENAME, NewsList::new);
        COMPONENTS.put(NewsPreview.TYPENAME, NewsPreview::new);
        COMPONENTS.put(NewsView.TYPENAME, NewsView::new);
        COMPONENTS.put(NielsenOptOutView.TYPENAME, NielsenOptOutView::new);
        COMPONENTS.put(NotificationsSettingsView.TYPENAME, NotificationsSettingsView::new);
        COMPONENTS.put(PlayerSettingsView.TYPENAME, PlayerSettingsView::new);
        COMPONENTS.put(PlayerView.TYPENAME, PlayerView::new);
        COMPONENTS.put(PosterView.TYPENAME, PosterView::new);
        COMPONENTS.put(ProgramArticlesGroup.TYPENAME, ProgramArticlesGroup::new);
        COMPONENTS.put(ProgramChannelView.TYPENAME, ProgramChannelView::new);
        COMPONENTS.put(ProgramChannelsView.TYPENAME, ProgramChannelsView::new);
        COMPONENTS.put(ProgramStreamsView.TYPENAME, ProgramStreamsView::new);
        COMPONENTS.put(ProgramsList.TYPENAME, ProgramsList::new);
        COMPONENTS.put(SettingsList.TYPENAME, SettingsList::new);
        COMPONENTS.put(StreamPosterView.TYPENAME, StreamPosterView::new);
        COMPONENTS.put(StreamView.TYPENAME, StreamView::new);
        COMPONENTS.put(ArticlePreview.TYPENAME, ArticlePreview::new);
        COMPONENTS.put(TabsView.TYPENAME, TabsView::new);
        COMPONENTS.put(WebView.TYPENAME, WebView::new);
    }

    /**
     * This gives true only for the typenames registered above. An unknown name gives false, and so
     * does null, because no null key is ever put in the map.
     */
    public static boolean isTypeNameValid(String typename) {
        return COMPONENTS.containsKey(typename);
    }

    /**
     * The component for typename, or null when the typename is unknown.
     */
    public static UIComponent getUIComponent(String typename, UIObject params, UIObject privateParams,
                                             AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager) {
        // A miss here, from an unknown or null typename, ends in a null return rather than an
        // exception. SingleScreenActivity checks for that null both for the root and for screens
        // that components open.
        Constructor constructor = COMPONENTS.get(typename);
        // This line reorders the arguments. getUIComponent takes the typename, params, private
        // params, context, parent and fragment manager, while create takes the context, parent and
        // fragment manager first, followed by params and private params.
        return constructor == null ? null : constructor.create(context, parent, fragmentManager, params, privateParams);
    }
}
