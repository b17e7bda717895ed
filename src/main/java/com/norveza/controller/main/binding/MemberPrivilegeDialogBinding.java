/*
 * Binds the privilege dialog layout: a RelativeLayout root holding a button, a close image, an
 * inner RelativeLayout, a RecyclerView and a LinearLayout box. The one-argument inflate forwards
 * to the three-argument one with no parent, and that method hands the new tree to bind. bind
 * checks the five children in a fixed order and builds the binding only when all of them are
 * found.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class MemberPrivilegeDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RecyclerView rvPrivilege;

  @NonNull
  public final LinearLayout whiteBox;

  private MemberPrivilegeDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull ImageView ivClose, @NonNull RelativeLayout container,
      @NonNull RecyclerView rvPrivilege, @NonNull LinearLayout whiteBox) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.ivClose = ivClose;
    this.container = container;
    this.rvPrivilege = rvPrivilege;
    this.whiteBox = whiteBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberPrivilegeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent to build layout params from, so the root's own
    // layout attributes are not turned into params. Attaching is off, so nothing is added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberPrivilegeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_member_privilege, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberPrivilegeDialogBinding bind(@NonNull View rootView) {
    // Each failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      Button btnOk = rootView.findViewById(R.id.btn_ok);
      if (btnOk == null) {
        missingId = "btnOk";
        break missingId;
      }

      // The field is ivClose but the id is close, and the error text reports close, so a failure
      // names the id-derived name rather than the field.
      ImageView ivClose = rootView.findViewById(R.id.close);
      if (ivClose == null) {
        missingId = "close";
        break missingId;
      }

      RelativeLayout container = rootView.findViewById(R.id.container);
      if (container == null) {
        missingId = "container";
        break missingId;
      }

      RecyclerView rvPrivilege = rootView.findViewById(R.id.rv_privilege);
      if (rvPrivilege == null) {
        missingId = "rvPrivilege";
        break missingId;
      }

      LinearLayout whiteBox = rootView.findViewById(R.id.white_box);
      if (whiteBox == null) {
        missingId = "whiteBox";
        break missingId;
      }

      // The root is cast to RelativeLayout, and any other top view type throws ClassCastException.
      return new MemberPrivilegeDialogBinding((RelativeLayout) rootView, btnOk, ivClose, container,
          rvPrivilege, whiteBox);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
