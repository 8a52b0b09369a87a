/*
 * Shows one channel's streams in a paginated RecyclerView, configured from UI attributes. The
 * constructor turns colors and layout options into a ProgramChannelViewParams and records a
 * first-open flag. generateView wires the adapter and a scroll listener, then starts the first
 * fetch. Each page that ChannelsManager delivers goes through updateAdapter, which uses
 * buildAdapterData to turn streams into headers and items, and adds a loading footer while streams
 * remain. The paging state (currentPage, isLoading, isLastPage, currentStreamsCount, lastStream)
 * is shared by the listener callbacks and these methods, and clean() drops the live subscription
 * and the adapter.
 */
package com.fenvitor.player.library.ui.engine.views.programs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.station.ChannelsManager;
import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.utils.PaginationScrollListener;
import com.fenvitor.player.library.utils.ColorUtil;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * Program Channel item view: displays list of streams for a given Channel
 */

public class ProgramChannelView extends UIComponent {
  public static final String TYPENAME = "program_channel";

  private static final String KEY_OPENED_FIRST_TIME = "program_channel_view_opened";
  private static final int PAGE_START = 0;
  public static final int DEFAULT_PAGE_SIZE = 30;

  private ProgramChannelItemAdapter channelItemAdapter;
  private RecyclerView channelItemList;

  /**
   * Zero-based page index. The scroll listener increments it before each extra fetch, so the first
   * page requested by scrolling is 1.
   */
  private int currentPage = PAGE_START;
  /**
   * Running total of the streams delivered so far. It is compared with the channel's stream count
   * to decide whether another page exists.
   */
  private int currentStreamsCount = 0;
  /**
   * Set by the scroll listener when it requests a page and cleared when a page after the first
   * arrives, so the listener does not request again while a page is pending.
   */
  private boolean isLoading = false;
  private boolean isLastPage = false;

  private String channelId;
  private boolean expandedHeader, expandedCard;
  private SharedPreferences userSharedPreferences;
  private boolean firstTimeOpened;
  private ProgressBar progressBar;
  private Subscription channelSubscription;
  private ProgramChannelViewParams programChannelViewParams;

  /**
   * Last stream of the page built before. It stays null until a non-empty page is built, which is
   * how buildAdapterData recognises the first page and decides whether a day header is still
   * needed.
   */
  private Stream lastStream;

  public ProgramChannelView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject
      params, UIObject privateParams) {
    super(context, parent, fragmentManager, params, privateParams);
    // Falls back to a fixed id when no channel_id attribute is present. createUIObject supplies
    // this attribute as a private param.
    channelId = getUIAttributeStringValue("channel_id", "b218f25a08db8e69b56070fe1f109bd7");
    this.expandedHeader = getUIAttributeBooleanValue("expanded_header", false);
    this.expandedCard = getUIAttributeBooleanValue("expanded_card", false);

    // Colors are resolved once, here. Most defaults depend on the parent background, so a dark
    // parent gives light overlays and white text. image_position must name TOP or LEFT in any
    // case, or the builder's Enum.valueOf throws IllegalArgumentException.
    programChannelViewParams = new ProgramChannelViewParams.Builder()
        .setImagePosition(getUIAttributeStringValue("image_position", ProgramChannelViewParams.Position.LEFT.name())
            .toUpperCase())
        .setTarget(getUIAttributeUIObjectValue("target", null))
        .setChannelHeaderColor(getColorUIAttribute("channel_header_background", getDefaultHeaderBackground()))
        .setChannelHeaderTextColor(getColorUIAttribute("channel_header_text_color", getDefaultHeaderTextColor()))
        .setChannelContentTextColor(getColorUIAttribute("channel_content_text_color", getDefaultHeaderTextColor()))
        .setChannelCardBackground(getColorUIAttribute("channel_card_background", getDefaultCardBackground()))
        .setChannelCardTextColor(getColorUIAttribute("channel_card_text_color", getDefaultCardTextColor()))
        .setAccentBackgroundColor(getAccentBackground())
        .setCtaBackgroundColor(getColorUIAttribute("cta_color", getAccentBackground()))
        .setChannelButtonTextColor(getColorUIAttribute("channel_button_text_color", getAccentBackground()))
        .build();

    userSharedPreferences = context.getSharedPreferences(TYPENAME, Context.MODE_PRIVATE);
    // Reads true only while the key has never been written. The write below makes every later
    // construction read false.
    firstTimeOpened = userSharedPreferences.getBoolean(KEY_OPENED_FIRST_TIME, true);

    if (firstTimeOpened) {
      userSharedPreferences.edit().putBoolean(KEY_OPENED_FIRST_TIME, false).apply();
    }
  }

  public static UIObject createUIObject(UIComponent parent, String channelId) {
    UIObject obj = new UIObject(TYPENAME, parent);
    obj.getPrivateParams().addAttribute(new UIAttribute("channel_id", channelId));
    return obj;
  }

  @Override
  protected View generateView() {
    View v = getLayoutInflater().inflate(R.layout.an_program_channel_view, null);

    channelItemList = (RecyclerView) v.findViewById(R.id.list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    channelItemList.setLayoutManager(layoutManager);

    channelItemAdapter = new ProgramChannelItemAdapter(this, programChannelViewParams, getFragmentManager());
    channelItemList.setAdapter(channelItemAdapter);

    // loadMoreItems marks loading and advances currentPage before fetching. The isLastPage and
    // isLoading flags it reports are maintained by updateAdapter and loadChannelNextPage.
    channelItemList.addOnScrollListener(new PaginationScrollListener(layoutManager) {
      @Override
      protected void loadMoreItems() {
        isLoading = true;
        currentPage += 1;
        loadChannelNextPage(currentPage);
        Log.d(TAG, "loadMoreItems");
      }

      @Override
      public boolean isLastPage() {
        return isLastPage;
      }

      @Override
      public boolean isLoading() {
        return isLoading;
      }
    });

    progressBar = (ProgressBar) v.findViewById(R.id.main_progress);
    // Tints the spinner with accent_background_color, or with the complement of the accent color
    // when that attribute is absent.
    progressBar.getIndeterminateDrawable()
        .setColorFilter(getColorUIAttribute("accent_background_color", getDefaultProgressColor()), PorterDuff.Mode
            .SRC_ATOP);
    // The first fetch starts while the view is being built, so progressBar and the adapter must
    // already be assigned.
    loadChannelPage();
    return v;
  }

  private void loadChannelPage() {
    // The latest page's subscription is kept, so clean() can unsubscribe it. If this one delivers
    // fewer streams than the channel's total, page 0 is fetched again through loadChannelNextPage
    // and that result fills the list. Otherwise the delivered channel is used directly.
    channelSubscription = ChannelsManager.getInstance().subscribeToChannel(getStationId(), channelId, PAGE_START,
        DEFAULT_PAGE_SIZE,
        (channel) -> {
          if (channel.getStreams().size() < channel.getStreamCount().intValue()) {
            loadChannelNextPage();
          } else {
            updateAdapter(channel);
          }
        });
  }

  private void loadChannelNextPage() {
    loadChannelNextPage(PAGE_START);
  }

  /**
   * Used both by the first load and by scrolling. For pages after the first, it removes the footer
   * that updateAdapter added and clears isLoading so the next page can be requested. Page 0 never
   * has a footer.
   */
  private void loadChannelNextPage(int page) {
    channelSubscription = ChannelsManager.getInstance().subscribeToChannel(getStationId(), channelId, page, DEFAULT_PAGE_SIZE, (channel) -> {
      if (page > PAGE_START) {
        channelItemAdapter.removeLoadingFooter();
        isLoading = false;
      }
      updateAdapter(channel);
    });
  }

  /**
   * currentStreamsCount sums streams across pages. With 70 streams and pages of 30, the totals
   * are 30 and 60, each adding a footer, then 70, which sets isLastPage.
   */
  private void updateAdapter(Channel channel) {
    progressBar.setVisibility(View.GONE);
    currentStreamsCount += channel.getStreams().size();
    List<ProgramChannelItem> items = buildAdapterData(channel);
    channelItemAdapter.addAll(items);

    if (currentStreamsCount < channel.getStreamCount()) {
      channelItemAdapter.addLoadingFooter();
    } else {
      isLastPage = true;
    }
  }

  @Override
  public void clean() {
    super.clean();
    // Unsubscribing stops later page callbacks from reaching the adapter after cleanup.
    if (channelSubscription != null) {
      channelSubscription.unsubscribe();
      channelSubscription = null;
    }

    if (channelItemList != null) {
      Log.d(TAG, "cleanList");
      channelItemAdapter = null;
      channelItemList.setAdapter(null);
    }
  }

  private List<ProgramChannelItem> buildAdapterData(Channel channel) {
    List<ProgramChannelItem> items = new ArrayList<ProgramChannelItem>();
    // An empty page yields no items and leaves lastStream unchanged.
    if (channel.getStreams().isEmpty()) {
      return items;
    }

    // check if it's first page
    boolean firstPage = lastStream == null;
    // check if we have live program
    boolean liveStream = channel.getStreams().get(0).getLive();
    if (liveStream) {
      for (final Stream stream : channel.getStreams()) {
        items.add(new StreamItem(stream, expandedCard));
      }
    } else {
      List<ProgramChannelItem> yesterdayItems = new ArrayList<ProgramChannelItem>();
      List<ProgramChannelItem> oldItems = new ArrayList<ProgramChannelItem>();

      // Streams are split by creation day into today, yesterday and older groups and then joined
      // in that order. The channel's order is kept only inside each group.
      for (final Stream stream : channel.getStreams()) {
        if (DateUtil.isToday(stream.getCreationTime())) {
          items.add(new StreamItem(stream, expandedCard));
        } else if (DateUtil.isYesterday(stream.getCreationTime())) {
          yesterdayItems.add(new StreamItem(stream, expandedCard));
        } else {
          oldItems.add(new StreamItem(stream, expandedCard));
        }
      }

      // The past-shows header is added only on the first page.
      if (oldItems.size() > 0 && firstPage) {
        oldItems.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_past_shows)));
      }

      // A day header is added only where that section starts: on the first page, or when the
      // previous page's last stream was from another day. Example: the previous page ends with a
      // yesterday stream and this page holds two yesterday and three older streams; the result is
      // those five items with no header.
      if (yesterdayItems.size() > 0 && (firstPage || !DateUtil.isYesterday(lastStream.getCreationTime()))) {
        yesterdayItems.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_yesterday)));
      }

      if (items.size() > 0 && (firstPage || !DateUtil.isToday(lastStream.getCreationTime()))) {
        items.add(0, new StreamHeaderItem(StringsManager.getInstance().getString(R.string.an_today)));
      }

      items.addAll(yesterdayItems);
      items.addAll(oldItems);
    }

    if (firstPage) {
      // Inserted after the section headers so that it lands at index 0, above them.
      items.add(0, new ProgramChannelHeader(channel, expandedHeader));
    }

    // Updated only after grouping, so the header checks above compare against the previous page.
    lastStream = channel.getStreams().get(channel.getStreams().size() - 1);
    return items;
  }

  @Override
  public String getTitle() {
    return getUIAttributeStringValue("title", StringsManager.getInstance().getString(R.string.an_programs_title));
  }

  private int getDefaultHeaderBackground() {
    int parentBackgroundColor = super.getDefaultBackgroundColor();
    // -1 means the parent defines no background, and -1 is then returned as is. Otherwise a
    // semi-transparent overlay of the opposite brightness is chosen, light over a dark parent.
    if (parentBackgroundColor != -1) {
      int overrideColor = ColorUtil.isColorDark(parentBackgroundColor) ? R.color
          .content_semi_transparent_bg_light : R.color.content_semi_transparent_bg_dark;
      return getContext().getResources().getColor(overrideColor);
    }
    return parentBackgroundColor;
  }

  @Override
  public int getDefaultBackgroundColor() {
    int parentBackgroundColor = super.getDefaultBackgroundColor();
    // Unlike the header default, a missing parent background is replaced here by the default
    // content color resource.
    if (parentBackgroundColor == -1) {
      return getContext().getResources().getColor(R.color.default_content_bg);
    } else {
      return parentBackgroundColor;
    }
  }

  private int getAccentBackground() {
    return getColorUIAttribute("accent_background_color", getColor(R.color.an_accent_background));
  }

  private int getDefaultProgressColor() {
    // Complementary colors should be visible for every color scheme
    return ColorUtil.getComplimentColor(getAccentBackground());
  }

  private int getDefaultHeaderTextColor() {
    // White on a dark header background and black otherwise, using the header color attribute when
    // it is set.
    return ColorUtil.isColorDark(getColorUIAttribute("channel_header_background", getDefaultBackgroundColor()))
        ? Color.WHITE : Color.BLACK;
  }

  private int getDefaultCardTextColor() {
    return ColorUtil.isColorDark(getColorUIAttribute("channel_card_background", getDefaultBackgroundColor()))
        ? Color.WHITE : Color.BLACK;
  }

  private int getDefaultCardBackground() {
    return getDefaultHeaderBackground();
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }
}
