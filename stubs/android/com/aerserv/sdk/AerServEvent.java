/**
 * Stand-in for the AerServ SDK (com.aerserv.sdk), which no registry here serves. It shows no ad:
 * every load answers the config's event listener with AD_FAILED, "no fill", on the main looper.
 */
package com.aerserv.sdk;

public enum AerServEvent {
    AD_LOADED, AD_DISMISSED, AD_CLICKED, AD_COMPLETED, AD_FAILED, AD_IMPRESSION, AD_SKIPPED
}
