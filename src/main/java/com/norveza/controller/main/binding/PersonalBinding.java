/*
 * Gives typed access to layout_personal: a PullRoRefreshPersonalView and a view named
 * viewStatusbar under a RelativeLayout root. inflate needs a non-null parent. It inflates
 * detached, adds the root only on request and binds it. bind checks the two children in order and
 * names the first one that is missing.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;
import com.norveza.personal.PullRoRefreshPersonalView;

public final class PersonalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final PullRoRefreshPersonalView personalView;

  @NonNull
  public final View viewStatusbar;

  private PersonalBinding(@NonNull RelativeLayout rootLayout,
      @NonNull PullRoRefreshPersonalView personalView, @NonNull View viewStatusbar) {
    this.rootLayout = rootLayout;
    this.personalView = personalView;
    this.viewStatusbar = viewStatusbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PersonalBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating detached lets the parent supply layout params, while the inflated root remains the
    // value passed to bind.
    View root = inflater.inflate(R.layout.layout_personal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs; that name is reported if it is missing.
    String missingId;
    missingId: {
      missingId = "personalView";
      PullRoRefreshPersonalView personalView = rootView.findViewById(R.id.personal_view);
      if (personalView == null) {
        break missingId;
      }

      missingId = "viewStatusbar";
      View viewStatusbar = rootView.findViewById(R.id.view_statusbar);
      if (viewStatusbar == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout's root is a RelativeLayout.
      return new PersonalBinding((RelativeLayout) rootView, personalView, viewStatusbar);
    }
    // For example, if only view_statusbar is absent the message ends in "viewStatusbar". If
    // personal_view is also absent, only "personalView" is reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
