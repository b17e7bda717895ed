package com.elravo.sdk.business.adn;

import android.view.View;

/**
 * A source whose ad is one ready view (banner), with its ad-choices mark.
 */
public interface NativeAdDelegate {

    View view();

    View adChoiceView();

    void destroy();
}
