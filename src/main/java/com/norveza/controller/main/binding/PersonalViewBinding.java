/*
 * Binds layout_personal_view under a RelativeLayout root. It gives typed references to a
 * FrameLayout, two ImageViews, a ShapeableImageView, a RecyclerView and a TextView. Either inflate
 * overload inflates detached, optionally adds the root to the parent, and passes it to bind. bind
 * finds the six children in field order and throws, naming the first one that is absent. The
 * object never changes after construction.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.norveza.controller.main.R;

public final class PersonalViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final FrameLayout frameMsg;

  @NonNull
  public final ImageView ivMsg;

  @NonNull
  public final ImageView ivMsgRedDot;

  @NonNull
  public final ShapeableImageView ivProto;

  @NonNull
  public final RecyclerView rvPersonal;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind is the only caller and passes the six views only after each lookup has
   * succeeded.
   */
  private PersonalViewBinding(@NonNull RelativeLayout rootLayout, @NonNull FrameLayout frameMsg,
      @NonNull ImageView ivMsg, @NonNull ImageView ivMsgRedDot,
      @NonNull ShapeableImageView ivProto, @NonNull RecyclerView rvPersonal,
      @NonNull TextView tvTitle) {
    this.rootLayout = rootLayout;
    this.frameMsg = frameMsg;
    this.ivMsg = ivMsg;
    this.ivMsgRedDot = ivMsgRedDot;
    this.ivProto = ivProto;
    this.rvPersonal = rvPersonal;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PersonalViewBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false return the root detached, with no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PersonalViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root; a non-null parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.layout_personal_view, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PersonalViewBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs; that name is reported if it is missing.
    String missingId;
    missingId: {
      missingId = "frameMsg";
      FrameLayout frameMsg = rootView.findViewById(R.id.frame_msg);
      if (frameMsg == null) {
        break missingId;
      }

      missingId = "ivMsg";
      ImageView ivMsg = rootView.findViewById(R.id.iv_msg);
      if (ivMsg == null) {
        break missingId;
      }

      missingId = "ivMsgRedDot";
      ImageView ivMsgRedDot = rootView.findViewById(R.id.iv_msg_red_dot);
      if (ivMsgRedDot == null) {
        break missingId;
      }

      missingId = "ivProto";
      // The generic findViewById result is cast by this assignment, so a view with this id that is
      // not a ShapeableImageView throws ClassCastException.
      ShapeableImageView ivProto = rootView.findViewById(R.id.iv_proto);
      if (ivProto == null) {
        break missingId;
      }

      missingId = "rvPersonal";
      RecyclerView rvPersonal = rootView.findViewById(R.id.rv_personal);
      if (rvPersonal == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a RelativeLayout.
      return new PersonalViewBinding((RelativeLayout) rootView, frameMsg, ivMsg, ivMsgRedDot,
          ivProto, rvPersonal, tvTitle);
    }
    // For example, if rv_personal is absent the message ends in "rvPersonal", after frameMsg
    // through ivProto have been found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
