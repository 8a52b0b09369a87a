/*
 * Hosts the player screen. It builds a main component from the "main" private params, or a default
 * "stream_poster_view", puts it into main_content and inflates the controls into bottom_layout.
 * Helper objects are created in onViewCreated, and open/close state arrives from two sources,
 * SlidingUpPanelLayout panel events and FloatingContainer state changes. Both sources update the
 * opened flag and forward to the video, transformer and ad helpers. The transformer helper is
 * created lazily on a layout change when the parent is a MasterDetailViewGroup, and the floating
 * helper when it is a TabsView. setFloatingContainer must be called before generateView for
 * mainContent to become the container's scaled view, and clean() tears down listeners, helpers and
 * the app-visibility subscription.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.AppStateManager;
import com.fenvitor.player.library.managers.ads.AdsManager;
import com.fenvitor.player.library.managers.analytics.AnalyticsManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.ui.engine.Size;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramsList;
import com.fenvitor.player.library.ui.engine.views.station.FloatingContainer;
import com.fenvitor.player.library.ui.engine.views.station.MasterDetailViewGroup;
import com.fenvitor.player.library.ui.engine.views.station.TabsView;
import com.fenvitor.playerlibrary.model.Stream;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class PlayerView extends UIComponent implements SlidingUpPanelLayout.PanelSlideListener,
        FloatingContainer.OnChangeListener {
  public static final String TYPENAME = "player_view";
  private PlayerViewColorUtil colorUtil;
  private PlayerViewAudioUtil audioUtil;
  private PlayerViewCTLUtil ctlUtil;
  private PlayerViewVideoUtil videoUtil;
  private PlayerViewEntryStatusUtil entryStatusUtil;
  private UIComponent main;
  private PlayerViewCastUtil castUtil;
  private PlayerViewAdUtils adUtils;
  private PlayerViewTransformerUtil transfomerUtil;
  /**
   * Set by adjustUI so that only the first layout change measures and sizes the main component.
   */
  private boolean viewIsMeasured;
  private View.OnLayoutChangeListener viewOnLayoutChangeListener;
  /**
   * True while the panel or floating player is expanded. The app-visibility handler reads it when
   * resuming banners.
   */
  private boolean opened = false;
  /**
   * Last stream passed to showStream. It is sent to analytics each time the panel expands, and may
   * still be null then.
   */
  private Stream currentStream;
  private FloatingContainer floatingContainer;
  private ViewGroup socialContainer;
  private PlayerViewFloatingUtil floatingUtil;
  private Subscription appVisibleSubscription;

  public PlayerView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject dataSource, UIObject privateParams) {
    super(context, parent, fragmentManager, dataSource, privateParams);
  }

  @Override
  protected View generateView() {
    View playerResource = getLayoutInflater().inflate(R.layout.an_player_view, null);

    // fetch & assign a main component
    ViewGroup bottomLayout = (ViewGroup) playerResource.findViewById(R.id.bottom_layout);
    ViewGroup mainContent = (ViewGroup) playerResource.findViewById(R.id.main_content);
    socialContainer = (ViewGroup) playerResource.findViewById(R.id.social_container);
    // create bottom layout
    getLayoutInflater().inflate(R.layout.an_player_view_controls, bottomLayout);

    // A "main" attribute must hold a UIObject with a "typename" attribute that selects the
    // component type in UIComponentFactory.
    if (getPrivateParams().getAttribute("main") != null) {
      // fetch main component data source
      UIObject mainDataSource = (UIObject) getPrivateParams().getAttribute("main").getValue();
      // get & add upper UIComponent
      main = UIComponentFactory.getUIComponent(
              mainDataSource.getAttribute("typename").getValue().toString(),
              mainDataSource.getParams(),
              mainDataSource.getPrivateParams(),
              getContext(), this, getFragmentManager());
    } else {
      main = UIComponentFactory.getUIComponent("stream_poster_view", null, null,
              getContext(), this, getFragmentManager());
    }

    mainContent.addView(main.getView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

    // An existing scaled view on the container is kept. mainContent is only used when none is set
    // yet.
    if (floatingContainer != null) {
      if (floatingContainer.getScaledView() == null) {
        floatingContainer.setScaledView(mainContent);
      }
    }

    return playerResource;
  }

  @Override
  protected void onViewCreated() {
    super.onViewCreated();

    // Helpers exist only from here on. Each caller null-checks them, so showStream and panel
    // events that arrive earlier skip them.
    colorUtil = new PlayerViewColorUtil(this);
    audioUtil = new PlayerViewAudioUtil(this);
    ctlUtil = new PlayerViewCTLUtil(this);
    videoUtil = new PlayerViewVideoUtil(this);
    entryStatusUtil = new PlayerViewEntryStatusUtil(this);
    castUtil = new PlayerViewCastUtil(this);
    adUtils = new PlayerViewAdUtils(this);

    viewOnLayoutChangeListener = new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (!viewIsMeasured) {
          adjustUI();
        }

        // Created at layout time, once the parent type can be checked, and only a single time
        // because of the null test.
        if (transfomerUtil == null && parent instanceof MasterDetailViewGroup) {
          transfomerUtil = new PlayerViewTransformerUtil(PlayerView.this);
        }

        if (floatingUtil == null && parent instanceof TabsView) {
          floatingUtil = new PlayerViewFloatingUtil(PlayerView.this, floatingContainer);
        }
      }
    };

    // In floating mode the poster view also receives the container's scale and state callbacks.
    if (main instanceof StreamPosterView && isFloatingPlayer()) {
      floatingContainer.addOnChangeListener((FloatingContainer.OnChangeListener) main);
    }

    view.addOnLayoutChangeListener(viewOnLayoutChangeListener);

    // A resource boolean decides per build whether the stream list button is shown and wired to
    // ProgramsList.
    boolean showStreamListButton = getContext().getResources().getBoolean(R.bool.show_stream_list_button);
    View streamListButton = view.findViewById(R.id.stream_list_button);
    if (showStreamListButton) {
      streamListButton.setVisibility(View.VISIBLE);
      streamListButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openView(ProgramsList.createUIObject(PlayerView.this, getStationId()));
        }
      });
    } else {
      streamListButton.setVisibility(View.GONE);
    }

    // Whenever the app becomes visible, banners are resumed on the main thread, passing whether
    // the player is currently open.
    appVisibleSubscription = AppStateManager.getInstance().getAppVisibleObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(visible -> {
              if (visible) AdsManager.getInstance().resumeBanners(isOpened());
            }, throwable -> Log.e(TAG, "How on earth can we have an error here?", throwable));
  }

  /**
   * The stream is stored even when the helpers are not created yet, so analytics on expand still
   * gets it.
   */
  public void showStream(Stream stream) {
    currentStream = stream;
    if (colorUtil != null) colorUtil.showStream(stream);
    if (videoUtil != null) videoUtil.showStream(stream);
  }

  public void showPoster(String posterUrl) {
    if (main instanceof StreamPosterView) {
      ((StreamPosterView) main).showPoster(posterUrl);
    }
  }

  @Override
  public void onPanelSlide(View view, float slideOffset) { //0-1 panel offset from 0 (collapsed) to 1 (expanded)
    // Clamps the offset into 0..1, so an overshoot such as 1.05 becomes 1 before it reaches the
    // transformer.
    if (slideOffset < 0) slideOffset = 0;
    if (slideOffset > 1) slideOffset = 1;

    if (transfomerUtil != null) {
      transfomerUtil.onSlide(slideOffset);
    }
  }

  @Override
  public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
    Log.d(TAG, "onPanelStateChanged " + newState);
    // On collapse, the player ads are swapped for the main banners and the transformer is snapped
    // to 0, so a partial slide does not leave an intermediate transform.
    if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
      onPanelCollapsed();
      if (adUtils != null) {
        AdsManager.getInstance().resetResumeAdHandler();
        adUtils.hidePlayerAds();
        AdsManager.getInstance().resumeMainBanners();
      }
      if (transfomerUtil != null) {
        transfomerUtil.onSlide(0);
      }
    }

    // On expand, the player ads are shown and the transformer is snapped to fully open.
    if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
      onPanelExpanded();
      if (adUtils != null) {
        AdsManager.getInstance().resetResumeAdHandler();
        adUtils.showPlayerAds();
      }
      if (transfomerUtil != null) {
        transfomerUtil.onSlide(1);
      }
    }
  }

  private void onPanelCollapsed() {
    Log.d(TAG, "onPanelCollapsed");
    if (transfomerUtil != null) {
      transfomerUtil.onPanelClosed();
    }
    if (videoUtil != null) {
      videoUtil.onPanelClosed();
    }

    // opened is cleared only after the helpers have handled the close.
    opened = false;
  }

  private void onPanelExpanded() {
    Log.d(TAG, "onPanelExpanded");
    // opened is set before the helpers run, so isOpened() is already true during their callbacks.
    opened = true;

    if (transfomerUtil != null) {
      transfomerUtil.onPanelOpened();
    }
    if (videoUtil != null) {
      videoUtil.onPanelOpened();
    }
    if (ctlUtil != null) {
      ctlUtil.onOpened();
    }
    if (colorUtil != null) {
      colorUtil.onPanelOpened();
    }

    AnalyticsManager.getInstance().trackPlayerScreenView(currentStream);
  }

  private void adjustUI() {
    View mainContent = view.findViewById(R.id.main_content);
    // Measured with unspecified specs. The height passed on below is the laid-out height of
    // mainContent, not the measured one.
    mainContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    // we need to set the height of the main component to the height of the main content
    view.findViewById(R.id.channel_name).setSelected(true);
    // Selecting these TextViews enables their marquee scrolling.
    view.findViewById(R.id.player_station_name).setSelected(true);
    int parentHeight = mainContent.getHeight();
    main.setParentHeight(parentHeight);
    // After the parent height is set, the main component is sized to fill all of it.
    main.setHeightSize(new Size("100%"));

    viewIsMeasured = true;
  }

  public PlayerViewColorUtil getColorUtil() {
    return colorUtil;
  }

  @Override
  public void clean() {
    if (view != null) {
      view.findViewById(R.id.stream_list_button).setOnClickListener(null);
      if (viewOnLayoutChangeListener != null) {
        view.removeOnLayoutChangeListener(viewOnLayoutChangeListener);
        viewOnLayoutChangeListener = null;
      }
    }

    // Only video is paused on cleanup. If the last player event is audio, playback continues after
    // this view is gone.
    if (PlayerManager.getInstance().getLastEvent() != null && Util.isVideo(PlayerManager.getInstance().getLastEvent().getEntry())) {
      PlayerManager.getInstance().pause();
    }

    // Helpers are cleaned after super.clean() and nulled, so any later null-guarded call skips
    // them.
    super.clean();

    if (entryStatusUtil != null) {
      entryStatusUtil.clean();
      entryStatusUtil = null;
    }

    if (audioUtil != null) {
      audioUtil.clean();
      audioUtil = null;
    }

    if (videoUtil != null) {
      videoUtil.clean();
      videoUtil = null;
    }

    if (transfomerUtil != null) {
      transfomerUtil.clean();
      transfomerUtil = null;
    }

    if (colorUtil != null) {
      colorUtil.clean();
      colorUtil = null;
    }

    if (ctlUtil != null) {
      ctlUtil.clean();
      ctlUtil = null;
    }

    if (adUtils != null) {
      adUtils.clean();
      adUtils = null;
    }

    if (castUtil != null) {
      castUtil.clean();
      castUtil = null;
    }

    if (floatingUtil != null) {
      floatingUtil.clean();
      floatingUtil = null;
    }

    if (appVisibleSubscription != null) {
      appVisibleSubscription.unsubscribe();
      appVisibleSubscription = null;
    }


  }

  public boolean isOpened() {
    return opened;
  }

  public PlayerViewTransformerUtil getTransformerUtil() {
    return transfomerUtil;
  }

  public PlayerViewVideoUtil getVideoUtil() {
    return videoUtil;
  }

  public PlayerViewAdUtils getAdUtils() {
    return adUtils;
  }

  @Override
  public boolean getHideBanner() {
    // don't mix up the "player_hide_banner" with the general "hide_banner"
    return getUIAttributeBooleanValue("player_hide_banner", false) || getUIAttributeBooleanValue("hide_banner", false);
  }

  public Stream getCurrentStream() {
    return currentStream;
  }

  //------------ FOR FLOATING PLAYER ----------------//
  @Override
  public void onDisplay() {

  }

  @Override
  public void onScaleView(float elementScale) {
    // Scale and progress callbacks do nothing until the floating helper has been created on a
    // layout change under a TabsView parent.
    if (floatingUtil != null) {
      floatingUtil.scaleView(elementScale);
    }
  }

  @Override
  public void onScaleProgress(float progress) {
    if (floatingUtil != null) {
      floatingUtil.scaleProgress(progress);
    }
  }

  @Override
  public void onStateChanged(FloatingContainer.FloatingState newState) {
    Log.d(TAG, "onStateChanged " + newState);
    // dismissed has no break, so it also runs all the closed steps and ends with the player marked
    // not open. dragging only reveals the social container. expanded mirrors the panel-expanded ad
    // and video handling.
    switch (newState) {
      case dismissed:
        adUtils.hideBottomBanner();
      case closed:
        AdsManager.getInstance().resetResumeAdHandler();
        adUtils.hidePlayerAds();
        adUtils.hideBottomBanner();
        AdsManager.getInstance().resumeMainBanners();
        if (videoUtil != null) {
          videoUtil.onPanelClosed();
        }

        if (floatingUtil != null) {
          floatingUtil.onFloatingClosed();
        }

        socialContainer.setVisibility(View.GONE);
        opened = false;
        break;
      case dragging:
        socialContainer.setVisibility(View.VISIBLE);
        break;
      case expanded:
        opened = true;
        AdsManager.getInstance().resetResumeAdHandler();
        adUtils.showPlayerAds();
        if (videoUtil != null) {
          videoUtil.onPanelOpened();
        }
        break;
    }
  }

  @Override
  public void onDismiss() {
    // Pauses playback whatever the media type, unlike clean(), which pauses only video.
    PlayerManager.getInstance().pause();
  }

  public void setFloatingContainer(FloatingContainer floatingContainer) {
    this.floatingContainer = floatingContainer;
  }

  @Override
  public int getDefaultBackgroundColor() {
    // 0 is a fully transparent ARGB color.
    return 0;
  }

  @Override
  public String getTYPENAME() {
    return TYPENAME;
  }

  /**
   * We know if this is our floating player by looking at the parent name. If it's the TabsView the player is used in floating mode
   */
  public boolean isFloatingPlayer() {
    return ((parent instanceof TabsView));
  }
}
