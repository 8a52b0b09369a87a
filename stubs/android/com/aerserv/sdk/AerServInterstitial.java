/**
 * Stand-in for the AerServ SDK (com.aerserv.sdk), which no registry here serves. It shows no ad:
 * every load answers the config's event listener with AD_FAILED, "no fill", on the main looper.
 */
package com.aerserv.sdk;

public class AerServInterstitial {
    public AerServInterstitial(AerServConfig config) {
        config.answerNoFill();
    }

    public void show() {
    }
}
