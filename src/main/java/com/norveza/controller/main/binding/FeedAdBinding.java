/*
 * Gives typed access to layout_feed_ad: a RelativeLayout container and two TextViews under a
 * RelativeLayout root. inflate always needs a parent. It inflates without attaching, adds the root
 * only when asked, and passes the root to bind, which throws on the first missing view.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class FeedAdBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout adContainer;

  @NonNull
  public final TextView tvAdTip;

  @NonNull
  public final TextView tvTip;

  private FeedAdBinding(@NonNull RelativeLayout rootLayout, @NonNull RelativeLayout adContainer,
      @NonNull TextView tvAdTip, @NonNull TextView tvTip) {
    this.rootLayout = rootLayout;
    this.adContainer = adContainer;
    this.tvAdTip = tvAdTip;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FeedAdBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Passing false keeps root as the inflated view, while the parent still supplies layout
    // params. The parent is added to only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_feed_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedAdBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs; that name is reported if it is missing.
    String missingId;
    missingId: {
      // The reported name is "rlAdContainer", which follows the id rl_ad_container; the field is
      // named adContainer.
      missingId = "rlAdContainer";
      RelativeLayout adContainer = rootView.findViewById(R.id.rl_ad_container);
      if (adContainer == null) {
        break missingId;
      }

      missingId = "tvAdTip";
      TextView tvAdTip = rootView.findViewById(R.id.tv_ad_tip);
      if (tvAdTip == null) {
        break missingId;
      }

      missingId = "tvTip";
      TextView tvTip = rootView.findViewById(R.id.tv_tip);
      if (tvTip == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root; otherwise it throws ClassCastException.
      return new FeedAdBinding((RelativeLayout) rootView, adContainer, tvAdTip, tvTip);
    }
    // For example, if tv_tip alone is absent, the message ends in "tvTip".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
