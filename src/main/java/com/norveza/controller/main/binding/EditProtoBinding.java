/*
 * Gives typed access to the views of the activity_edit_proto layout: a ShapeableImageView and a
 * RecyclerView under a LinearLayout root. inflate builds the view tree and delegates to bind. bind
 * looks both views up by id and throws before construction if either is absent, so a returned
 * holder has every field set.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.norveza.controller.main.R;

public final class EditProtoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ShapeableImageView protoImage;

  @NonNull
  public final RecyclerView protoList;

  private EditProtoBinding(@NonNull LinearLayout rootView,
      @NonNull ShapeableImageView protoImage, @NonNull RecyclerView protoList) {
    this.rootView = rootView;
    this.protoImage = protoImage;
    this.protoList = protoList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditProtoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not taken from any container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditProtoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_edit_proto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditProtoBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    missingId: {
      missingId = "ivProto";
      // The cast throws ClassCastException if iv_proto resolves to a view that is not a
      // ShapeableImageView; the null check below only covers an absent id.
      ShapeableImageView protoImage = (ShapeableImageView) rootView.findViewById(R.id.iv_proto);
      if (protoImage == null) {
        break missingId;
      }

      missingId = "rvProtos";
      RecyclerView protoList = (RecyclerView) rootView.findViewById(R.id.rv_protos);
      if (protoList == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast fails even after both lookups
      // succeed.
      return new EditProtoBinding((LinearLayout) rootView, protoImage, protoList);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
