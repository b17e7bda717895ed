/*
 * Stand-in for the configuration class that the Qigsaw build plugin generates (the plugin is not
 * part of this build): the dynamic features of this app, as the feature loaders name them
 * (controller/feature/ListenBookFeatureLoader, SampleFeatureLoader). Their code is built into the app.
 */
package com.iqiyi.qigsaw;

public final class QigsawConfig {

    public static final String[] DYNAMIC_FEATURES = {"listen_tts_feature", "sample_feature"};

    private QigsawConfig() {
    }
}
