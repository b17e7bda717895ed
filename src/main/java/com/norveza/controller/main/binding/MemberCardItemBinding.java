/*
 * Wraps an inflated member card row and gives typed references to its avatar image, state icon and
 * three text views, so callers skip repeated lookups. inflate builds the view tree from the layout
 * and hands it to bind. bind resolves each child once, stops at the first one that is absent, and
 * passes all of them to the private constructor. The fields are final, so a binding always refers
 * to the views of the single root it was built from.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.norveza.controller.main.R;

public final class MemberCardItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivProto;

  @NonNull
  public final ImageView ivState;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvNick;

  @NonNull
  public final TextView tvState;

  private MemberCardItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivProto, @NonNull ImageView ivState,
      @NonNull TextView tvEndTime, @NonNull TextView tvNick, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.ivProto = ivProto;
    this.ivState = ivState;
    this.tvEndTime = tvEndTime;
    this.tvNick = tvNick;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberCardItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent only so the root receives layout params suited to it. Attaching
    // is left false here and done by hand below, so a true attachToParent needs a non-null parent
    // or addView throws.
    View root = inflater.inflate(R.layout.item_member_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberCardItemBinding bind(@NonNull View rootView) {
    // Each failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      ShapeableImageView ivProto = rootView.findViewById(R.id.iv_proto);
      if (ivProto == null) {
        missingId = "ivProto";
        break missingId;
      }

      ImageView ivState = rootView.findViewById(R.id.iv_state);
      if (ivState == null) {
        missingId = "ivState";
        break missingId;
      }

      TextView tvEndTime = rootView.findViewById(R.id.tv_end_time);
      if (tvEndTime == null) {
        missingId = "tvEndTime";
        break missingId;
      }

      TextView tvNick = rootView.findViewById(R.id.tv_nick);
      if (tvNick == null) {
        missingId = "tvNick";
        break missingId;
      }

      TextView tvState = rootView.findViewById(R.id.tv_state);
      if (tvState == null) {
        missingId = "tvState";
        break missingId;
      }

      // The root is cast to ConstraintLayout, so any other root type throws ClassCastException
      // instead of returning.
      return new MemberCardItemBinding((ConstraintLayout) rootView, ivProto, ivState, tvEndTime,
          tvNick, tvState);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
