/*
 * Binds the personal horizontal item layout, taking a Guideline, an image, three text views and a
 * divider view from a ConstraintLayout root. inflate builds the tree and finishes in bind. bind
 * checks the six children in a fixed order and constructs the binding only when every one is
 * present. The Guideline is required like the others, so a layout without it fails to bind.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class PersonalHorizontalItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guideline is a ConstraintLayout helper that draws nothing and only marks a position other
   * children can be constrained to.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView ivContent;

  @NonNull
  public final TextView tvBubble;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewDivider;

  private PersonalHorizontalItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline, @NonNull ImageView ivContent, @NonNull TextView tvBubble,
      @NonNull TextView tvContent, @NonNull TextView tvTitle, @NonNull View viewDivider) {
    this.rootView = rootView;
    this.guideline = guideline;
    this.ivContent = ivContent;
    this.tvBubble = tvBubble;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalHorizontalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the code below, so the parent only provides layout params. A true
    // attachToParent with a null parent throws there.
    View root = inflater.inflate(R.layout.item_personal_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalHorizontalItemBinding bind(@NonNull View rootView) {
    // Each failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      // Because it is first in the sequence, a missing guideline is reported even when later views
      // are also absent.
      Guideline guideline = rootView.findViewById(R.id.guideline);
      if (guideline == null) {
        missingId = "guideline";
        break missingId;
      }

      ImageView ivContent = rootView.findViewById(R.id.iv_content);
      if (ivContent == null) {
        missingId = "ivContent";
        break missingId;
      }

      TextView tvBubble = rootView.findViewById(R.id.tv_bubble);
      if (tvBubble == null) {
        missingId = "tvBubble";
        break missingId;
      }

      TextView tvContent = rootView.findViewById(R.id.tv_content);
      if (tvContent == null) {
        missingId = "tvContent";
        break missingId;
      }

      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        missingId = "tvTitle";
        break missingId;
      }

      // Declared as plain View, so any widget under this id passes and only its absence fails.
      View viewDivider = rootView.findViewById(R.id.view_divider);
      if (viewDivider == null) {
        missingId = "viewDivider";
        break missingId;
      }

      // The ConstraintLayout cast throws ClassCastException if the layout's top view is of another
      // type.
      return new PersonalHorizontalItemBinding((ConstraintLayout) rootView, guideline, ivContent,
          tvBubble, tvContent, tvTitle, viewDivider);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
