/*
 * Binds the package item layout. The inflated root is searched for an image, a LinearLayout title
 * row, five text views and a plain divider view, and the views it finds are kept as final public
 * fields. inflate creates the tree and always finishes through bind, so both entry points share
 * the same checks. bind stops at the first missing child and reports it by name instead of
 * returning a partly filled binding.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class MemberPackageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivFooter;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final TextView tvOrgMoney;

  @NonNull
  public final TextView tvPatch;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewDivider;

  private MemberPackageItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivFooter,
      @NonNull LinearLayout llTitle, @NonNull TextView tvOrgMoney, @NonNull TextView tvPatch,
      @NonNull TextView tvPrice, @NonNull TextView tvTip, @NonNull TextView tvTitle,
      @NonNull View viewDivider) {
    this.rootView = rootView;
    this.ivFooter = ivFooter;
    this.llTitle = llTitle;
    this.tvOrgMoney = tvOrgMoney;
    this.tvPatch = tvPatch;
    this.tvPrice = tvPrice;
    this.tvTip = tvTip;
    this.tvTitle = tvTitle;
    this.viewDivider = viewDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberPackageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while the parent still shapes the root's
    // layout params. When attachToParent is true the view is added afterwards, which throws if
    // parent is null.
    View root = inflater.inflate(R.layout.item_member_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberPackageItemBinding bind(@NonNull View rootView) {
    // Each failed lookup records the binding name of the missing view.
    String missingId;
    missingId: {
      // Lookups run in a fixed order, so when several views are absent only the first one in this
      // sequence is named in the error. findViewById searches the whole subtree, so these views
      // need not be direct children of the root.
      ImageView ivFooter = rootView.findViewById(R.id.iv_footer);
      if (ivFooter == null) {
        missingId = "ivFooter";
        break missingId;
      }

      LinearLayout llTitle = rootView.findViewById(R.id.ll_title);
      if (llTitle == null) {
        missingId = "llTitle";
        break missingId;
      }

      TextView tvOrgMoney = rootView.findViewById(R.id.tv_org_money);
      if (tvOrgMoney == null) {
        missingId = "tvOrgMoney";
        break missingId;
      }

      TextView tvPatch = rootView.findViewById(R.id.tv_patch);
      if (tvPatch == null) {
        missingId = "tvPatch";
        break missingId;
      }

      TextView tvPrice = rootView.findViewById(R.id.tv_price);
      if (tvPrice == null) {
        missingId = "tvPrice";
        break missingId;
      }

      TextView tvTip = rootView.findViewById(R.id.tv_tip);
      if (tvTip == null) {
        missingId = "tvTip";
        break missingId;
      }

      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        missingId = "tvTitle";
        break missingId;
      }

      // Any view type is accepted here, so this lookup fails only when the id is absent.
      View viewDivider = rootView.findViewById(R.id.view_divider);
      if (viewDivider == null) {
        missingId = "viewDivider";
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if the layout's top view is
      // of another type.
      return new MemberPackageItemBinding((ConstraintLayout) rootView, ivFooter, llTitle, tvOrgMoney,
          tvPatch, tvPrice, tvTip, tvTitle, viewDivider);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
