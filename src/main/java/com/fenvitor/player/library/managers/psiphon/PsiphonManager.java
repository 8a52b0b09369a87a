package com.fenvitor.player.library.managers.psiphon;

/**
 * Routing of the API traffic through a Psiphon tunnel. The tunnel is not part of this build, so it is
 * never in use and URLs go out as they are.
 */
public class PsiphonManager {
    private static final PsiphonManager instance = new PsiphonManager();
    private boolean used = false;

    public static PsiphonManager getInstance() {
        return instance;
    }

    public boolean isUsed() {
        return used;
    }

    /**
     * The URL a request takes through the tunnel; without a tunnel it is the URL itself.
     */
    public String formatUrl(String url) {
        return url;
    }
}
