/*
 * Binds a layout whose FrameLayout root holds one RecyclerView. inflate creates the tree, and bind
 * checks for that list and wraps it together with the root.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class MemberPackagesPaymodesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvPackages;

  private MemberPackagesPaymodesBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView rvPackages) {
    this.rootView = rootView;
    this.rvPackages = rvPackages;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberPackagesPaymodesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only. Because attaching is done by hand below, a true
    // attachToParent with a null parent throws.
    View root = inflater.inflate(R.layout.item_member_packages_paymodes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberPackagesPaymodesBinding bind(@NonNull View rootView) {
    // A failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      // If the id resolves to a view that is not a RecyclerView, the generic assignment throws
      // ClassCastException before the null check is reached.
      RecyclerView rvPackages = rootView.findViewById(R.id.rv_packages);
      if (rvPackages == null) {
        missingId = "rvPackages";
        break missingId;
      }

      // The root must be a FrameLayout for this cast to pass.
      return new MemberPackagesPaymodesBinding((FrameLayout) rootView, rvPackages);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
