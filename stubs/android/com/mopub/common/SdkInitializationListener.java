/**
 * Stand-in for the MoPub SDK (com.mopub), which no registry here serves. It shows no ad: every load
 * answers its listener with "no fill" on the main looper.
 */
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
