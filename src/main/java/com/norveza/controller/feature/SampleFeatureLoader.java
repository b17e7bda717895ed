/*
 * Configures loading of the "sample_feature" EventTag implementation: it names the class to load
 * and the fallback type, and it adds no methods that forward calls.
 */
package com.norveza.controller.feature;

import com.norveza.controller.api.tag.EventTag;

public class SampleFeatureLoader extends FeatureServiceLoader<EventTag> implements EventTag{

    @Override
    protected String getImplClassName() {
        return "com.quatabex.sample.FeatureSampleServiceInternal";
    }

    @Override
    protected Class<EventTag> getServiceType() {
        return EventTag.class;
    }

    @Override
    protected String getFeatureName() {
        return "sample_feature";
    }

}
