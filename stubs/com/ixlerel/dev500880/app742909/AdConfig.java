package com.ixlerel.dev500880.app742909;

/**
 * Stand-in for the ad network's configuration: there is no ad network here. It names the
 * placements the screens ask for.
 */
public final class AdConfig {

    public enum Placement {
        CONTENT
    }

    private AdConfig() {
    }
}
