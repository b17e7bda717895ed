/*
 * Binds the personal header layout: an avatar ShapeableImageView, a state icon and three text
 * views are taken from a ConstraintLayout root and kept as final fields. inflate produces the tree
 * and always ends in bind. bind's lookups stop at the first missing child and throw instead of
 * returning a partial binding. It shares the iv_proto, iv_state and tv_nick ids with the member
 * card layout, but each binding searches only inside its own root.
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

public final class PersonalHeaderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView ivProto;

  @NonNull
  public final ImageView ivState;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvLogin;

  @NonNull
  public final TextView tvNick;

  private PersonalHeaderItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivProto, @NonNull ImageView ivState, @NonNull TextView tvDesc,
      @NonNull TextView tvLogin, @NonNull TextView tvNick) {
    this.rootView = rootView;
    this.ivProto = ivProto;
    this.ivState = ivState;
    this.tvDesc = tvDesc;
    this.tvLogin = tvLogin;
    this.tvNick = tvNick;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalHeaderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach; the parent is used for layout params only. A true
    // attachToParent then calls addView on it, which needs the parent to be non-null.
    View root = inflater.inflate(R.layout.item_personal_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalHeaderItemBinding bind(@NonNull View rootView) {
    // Each failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      // A view under this id that is not a ShapeableImageView makes the assignment throw
      // ClassCastException, not the missing-view error.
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

      TextView tvDesc = rootView.findViewById(R.id.tv_desc);
      if (tvDesc == null) {
        missingId = "tvDesc";
        break missingId;
      }

      TextView tvLogin = rootView.findViewById(R.id.tv_login);
      if (tvLogin == null) {
        missingId = "tvLogin";
        break missingId;
      }

      TextView tvNick = rootView.findViewById(R.id.tv_nick);
      if (tvNick == null) {
        missingId = "tvNick";
        break missingId;
      }

      // Casting to ConstraintLayout fails with ClassCastException for any other top view type.
      return new PersonalHeaderItemBinding((ConstraintLayout) rootView, ivProto, ivState, tvDesc,
          tvLogin, tvNick);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
