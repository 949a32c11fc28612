/*
 * Stand-in for the platform app's build constants, not the real class: the version a game's 006
 * analytics SDK reads by reflection to pick how it builds the host's analytics event.
 */
package com.meta.config;

public class LibBuildConfig {

    /** A platform app of version 3.0.0 or later. */
    public static final int META_VERSION_CODE = 3000000;
}
