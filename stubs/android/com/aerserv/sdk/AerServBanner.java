/**
 * Stand-in for the AerServ SDK (com.aerserv.sdk), which no registry here serves. It shows no ad:
 * every load answers the config's event listener with AD_FAILED, "no fill", on the main looper.
 */
package com.aerserv.sdk;

import android.content.Context;
import android.view.View;

public class AerServBanner extends View implements AerServAd {
    private AerServConfig config;

    public AerServBanner(Context context) {
        super(context);
    }

    public AerServBanner configure(AerServConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        config.answerNoFill();
    }

    @Override
    public void pause() {
    }

    @Override
    public void play() {
    }

    @Override
    public void kill() {
    }
}
