package com.fenvitor.player.library.restrict;

import com.fenvitor.player.library.managers.application.ApplicationManager;
import com.fenvitor.playerlibrary.model.ApplicationRestriction;

/**
 * Restricted content of the application: the restriction of the app config, and the bonus
 * listening time that rewarded ads grant.
 */
public class RestrictionsManager {

    private static RestrictionsManager instance = null;

    /**
     * Time (ms) until which the rewarded bonus time runs.
     */
    private long bonusTimeEnd = 0;

    public static RestrictionsManager getInstance() {
        if (instance == null)
            instance = new RestrictionsManager();
        return instance;
    }

    /**
     * The restriction of the application config, null when the application has none.
     */
    public ApplicationRestriction getAppRestriction() {
        return ApplicationManager.getInstance().getApplication().getRestriction();
    }

    /**
     * Adds the seconds of a rewarded ad on top of the bonus time still running.
     */
    public void addBonusTime(int seconds) {
        bonusTimeEnd = Math.max(bonusTimeEnd, System.currentTimeMillis()) + seconds * 1000L;
    }
}
