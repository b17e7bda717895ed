/*
 * Binds the privilege item layout, whose LinearLayout root holds a ShapeableImageView and a text
 * view. inflate creates the tree, and bind looks up both children and wraps them with the root.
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

import com.google.android.material.imageview.ShapeableImageView;
import com.norveza.controller.main.R;

public final class MemberPrivilegeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView ivPrivilege;

  @NonNull
  public final TextView tvPrivilege;

  private MemberPrivilegeItemBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView ivPrivilege, @NonNull TextView tvPrivilege) {
    // Fields are set once, so the binding keeps referring to these exact views for its whole life.
    this.rootView = rootView;
    this.ivPrivilege = ivPrivilege;
    this.tvPrivilege = tvPrivilege;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberPrivilegeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching happens by hand, so a true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_member_privilege, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberPrivilegeItemBinding bind(@NonNull View rootView) {
    // Each failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      // The image is checked first, so if both views are absent the error names ivPrivilege.
      ShapeableImageView ivPrivilege = rootView.findViewById(R.id.iv_privilege);
      if (ivPrivilege == null) {
        missingId = "ivPrivilege";
        break missingId;
      }

      TextView tvPrivilege = rootView.findViewById(R.id.tv_privilege);
      if (tvPrivilege == null) {
        missingId = "tvPrivilege";
        break missingId;
      }

      // Unlike most of these bindings, the root is cast to LinearLayout, and any other top view
      // type throws ClassCastException.
      return new MemberPrivilegeItemBinding((LinearLayout) rootView, ivPrivilege, tvPrivilege);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
