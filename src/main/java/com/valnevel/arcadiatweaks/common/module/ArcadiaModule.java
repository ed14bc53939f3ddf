package com.valnevel.arcadiatweaks.common.module;

/**
 * One group of patches, reported at server start when its mods are present and its toggle is on.
 */
public interface ArcadiaModule {
    String id();

    boolean enabledByConfig();

    void onServerStarting();
}
