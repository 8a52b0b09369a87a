/*
 * Builds a station screen from two configured children. The "master" attribute's component fills
 * the main area, and the "player" attribute, always built as a player view, fills the panel of a
 * sliding-up layout. generateView creates both children and registers the player as the panel's
 * slide listener; onBackPressed and clean then rely on the fields set there. Without a player the
 * panel is hidden, and without a master the main area stays empty.
 */
package com.fenvitor.player.library.ui.engine.views.station;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.player.PlayerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * A station layout whose "master" component fills the screen while the player ("player") sits in
 * a sliding panel below it: collapsed to its top bar, dragged or tapped up to full size.
 */
public class MasterDetailViewGroup extends UIComponent {

    public static final String TYPENAME = "master_detail";

    private SlidingUpPanelLayout slidingLayout;
    private UIComponent master;
    private PlayerView playerView;

    public MasterDetailViewGroup(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    @Override
    protected View generateView() {
        View view = getLayoutInflater().inflate(R.layout.an_master_detail, null);
        slidingLayout = view.findViewById(R.id.sliding_layout);
        // A null typename lets the master's own "typename" attribute choose its component, so the
        // master can be any component type its config names.
        master = createChild("master", null);
        if (master != null) {
            ((ViewGroup) view.findViewById(R.id.master)).addView(master.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The player is built with the player typename whatever its config says, which is what
        // makes the cast to PlayerView hold.
        playerView = (PlayerView) createChild("player", PlayerView.TYPENAME);
        if (playerView != null) {
            ((ViewGroup) view.findViewById(R.id.detail)).addView(playerView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The player view receives the panel's slide events; clean removes this listener
            // again.
            slidingLayout.addPanelSlideListener(playerView);
        } else {
            // With no player configured, the empty panel is hidden instead of showing a blank bar.
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        return view;
    }

    /**
     * Builds the component of the named attribute, as the given typename or else its own.
     */
    private UIComponent createChild(String name, String typename) {
        // A missing attribute gives null, which both callers treat as "no child".
        UIObject object = getUIAttributeUIObjectValue(name, null);
        if (object == null) {
            return null;
        }
        return UIComponentFactory.getUIComponent(typename != null ? typename : object.getAttributeStringValue("typename", ""),
                object.getParams(), object.getPrivateParams(), getContext(), this, getFragmentManager());
    }

    /**
     * Back first collapses an expanded player, then goes to the master component.
     */
    @Override
    public boolean onBackPressed() {
        // slidingLayout is null until generateView has run, so Back before the view exists goes
        // straight to the master.
        if (slidingLayout != null && slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        // Back is left unconsumed when there is no master or the master declines it.
        return master != null && master.onBackPressed();
    }

    @Override
    public void clean() {
        super.clean();
        // The listener is removed before the player is cleaned, so the panel stops calling into
        // it.
        if (playerView != null) {
            slidingLayout.removePanelSlideListener(playerView);
            playerView.clean();
        }
        if (master != null) {
            master.clean();
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
