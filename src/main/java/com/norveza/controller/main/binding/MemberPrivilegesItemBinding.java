/*
 * Binds the privileges item layout, which combines an image, a nested RecyclerView and two text
 * views under a ConstraintLayout root. inflate creates the tree and delegates to bind. bind
 * resolves the four children in order and hands them to the private constructor only when none is
 * missing, so each public field is non-null once a binding exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class MemberPrivilegesItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final RecyclerView rvPrivilege;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  private MemberPrivilegesItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMore, @NonNull RecyclerView rvPrivilege, @NonNull TextView tvDesc,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivMore = ivMore;
    this.rvPrivilege = rvPrivilege;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberPrivilegesItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given for layout params while attaching is kept off. The manual addView below
    // then requires a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_member_privileges, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberPrivilegesItemBinding bind(@NonNull View rootView) {
    // Each failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      ImageView ivMore = rootView.findViewById(R.id.iv_more);
      if (ivMore == null) {
        missingId = "ivMore";
        break missingId;
      }

      // This list sits inside the root and is bound like any other child. Giving it an adapter is
      // left to the caller.
      RecyclerView rvPrivilege = rootView.findViewById(R.id.rv_privilege);
      if (rvPrivilege == null) {
        missingId = "rvPrivilege";
        break missingId;
      }

      TextView tvDesc = rootView.findViewById(R.id.tv_desc);
      if (tvDesc == null) {
        missingId = "tvDesc";
        break missingId;
      }

      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        missingId = "tvTitle";
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new MemberPrivilegesItemBinding((ConstraintLayout) rootView, ivMore, rvPrivilege,
          tvDesc, tvTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
