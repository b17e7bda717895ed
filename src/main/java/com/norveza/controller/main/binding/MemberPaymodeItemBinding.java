/*
 * Binds the paymode item layout, collecting an icon, two text views and a selector view from the
 * inflated root into final fields. inflate always goes through bind. bind checks the four children
 * in order and builds the binding only after all of them are found, so a returned instance never
 * holds a null field.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class MemberPaymodeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewSelector;

  private MemberPaymodeItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivIcon,
      @NonNull TextView tvTip, @NonNull TextView tvTitle, @NonNull View viewSelector) {
    this.rootView = rootView;
    this.ivIcon = ivIcon;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
    this.viewSelector = viewSelector;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberPaymodeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches by itself; the parent is given so the root gets matching layout
    // params. A true attachToParent then relies on a non-null parent.
    View root = inflater.inflate(R.layout.item_member_paymode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Both factory paths end here, so the lookup rules live in one place.
    return bind(root);
  }

  @NonNull
  public static MemberPaymodeItemBinding bind(@NonNull View rootView) {
    // Each failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      ImageView ivIcon = rootView.findViewById(R.id.iv_icon);
      if (ivIcon == null) {
        missingId = "ivIcon";
        break missingId;
      }

      TextView tvTip = rootView.findViewById(R.id.tv_tip);
      if (tvTip == null) {
        missingId = "tvTip";
        break missingId;
      }

      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        missingId = "tvTitle";
        break missingId;
      }

      // Typed as plain View, so only the id's presence is checked, not the kind of widget.
      View viewSelector = rootView.findViewById(R.id.view_selector);
      if (viewSelector == null) {
        missingId = "viewSelector";
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a ConstraintLayout.
      return new MemberPaymodeItemBinding((ConstraintLayout) rootView, ivIcon, tvTip, tvTitle,
          viewSelector);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
