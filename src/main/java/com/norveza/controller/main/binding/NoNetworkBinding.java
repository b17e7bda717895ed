/*
 * Binds a no-network layout made of a LinearLayout root, an icon and two text views. Only bind is
 * offered, so the view must be inflated elsewhere. bind looks up the three IDs in order and throws
 * NullPointerException naming the first one absent.
 */
package com.norveza.controller.main.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class NoNetworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView noNetworkIcon;

  @NonNull
  public final TextView exceptionView;

  @NonNull
  public final TextView retryButton;

  private NoNetworkBinding(@NonNull LinearLayout rootView, @NonNull ImageView noNetworkIcon,
      @NonNull TextView exceptionView, @NonNull TextView retryButton) {
    this.rootView = rootView;
    this.noNetworkIcon = noNetworkIcon;
    this.exceptionView = exceptionView;
    this.retryButton = retryButton;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NoNetworkBinding bind(@NonNull View rootView) {
    String missingView;
    // If iv_no_network is found but tv_exception is not, missingView holds tvException at the
    // break, and tv_retry_btn is never searched.
    missingId: {
      missingView = "ivNoNetwork";
      ImageView noNetworkIcon = (ImageView) rootView.findViewById(R.id.iv_no_network);
      if (noNetworkIcon == null) {
        break missingId;
      }

      missingView = "tvException";
      TextView exceptionView = (TextView) rootView.findViewById(R.id.tv_exception);
      if (exceptionView == null) {
        break missingId;
      }

      missingView = "tvRetryBtn";
      TextView retryButton = (TextView) rootView.findViewById(R.id.tv_retry_btn);
      if (retryButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout unchecked, so another root type throws
      // ClassCastException.
      return new NoNetworkBinding((LinearLayout) rootView, noNetworkIcon, exceptionView,
          retryButton);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
