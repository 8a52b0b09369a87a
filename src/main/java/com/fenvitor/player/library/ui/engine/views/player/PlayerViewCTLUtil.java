package com.fenvitor.player.library.ui.engine.views.player;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.entry.CTLManager;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * Call to listen: the button calls the station's number, shown while the station has one; the
 * header tells how it works while a CTL entry is the current one.
 */
class PlayerViewCTLUtil {

    private PlayerView playerView;
    private View callToListenButton;
    private TextView ctlHeader;

    PlayerViewCTLUtil(PlayerView pv) {
        this.playerView = pv;
        callToListenButton = pv.getView().findViewById(R.id.call_to_listen_button);
        ctlHeader = pv.getView().findViewById(R.id.ctl_header);
        ctlHeader.setText(StringsManager.getInstance().getString(R.string.an_ctl_description));
        callToListenButton.setOnClickListener(v -> CTLManager.getInstance().call(playerView.getContext(),
                playerView.getFragmentManager(), playerView.getStation(), playerView.getCurrentStream()));
        onOpened();
    }

    /**
     * The phone and the entry may have changed since the player was last open.
     */
    void onOpened() {
        String phone = CTLManager.getInstance().getPhone(playerView.getStationId());
        callToListenButton.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        boolean ctlEntry = PlayerManager.getInstance().getLastEvent() != null
                && PlayerManager.getInstance().getLastEvent().getEntry() != null
                && PlayerManager.getInstance().getLastEvent().getEntry().getType() == Stream.TypeEnum.CTL;
        ctlHeader.setVisibility(ctlEntry ? View.VISIBLE : View.GONE);
    }

    void clean() {
        callToListenButton.setOnClickListener(null);
        playerView = null;
    }
}
