/*
 * Binds the dialog_gender_select layout, a LinearLayout holding three TextViews, to final fields
 * so callers can reach them without repeated lookups. Inflation hands the root to bind. bind looks
 * the three views up in a fixed order and stops at the first missing one with a
 * NullPointerException naming it.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class GenderSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cancelText;

  @NonNull
  public final TextView manText;

  @NonNull
  public final TextView womanText;

  private GenderSelectBinding(@NonNull LinearLayout rootView, @NonNull TextView cancelText,
      @NonNull TextView manText, @NonNull TextView womanText) {
    this.rootView = rootView;
    this.cancelText = cancelText;
    this.manText = manText;
    this.womanText = womanText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GenderSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GenderSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_gender_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GenderSelectBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    // Lookups run cancel, man, woman, and only the first missing id in this order is reported;
    // with tv_man and tv_woman both absent, the message names tvMan.
    missingId: {
      missingId = "tvCancel";
      TextView cancelText = (TextView) rootView.findViewById(R.id.tv_cancel);
      if (cancelText == null) {
        break missingId;
      }

      missingId = "tvMan";
      TextView manText = (TextView) rootView.findViewById(R.id.tv_man);
      if (manText == null) {
        break missingId;
      }

      missingId = "tvWoman";
      TextView womanText = (TextView) rootView.findViewById(R.id.tv_woman);
      if (womanText == null) {
        break missingId;
      }

      // All three views are TextViews, so swapping constructor arguments here would still compile
      // but wire a field to the wrong view.
      return new GenderSelectBinding((LinearLayout) rootView, cancelText, manText, womanText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
