/*
 * Binds act_member_home_page: a LinearLayout root holding a bottom container and four text views.
 * Both inflate overloads inflate without attaching, optionally add the view to a parent, and then
 * call bind. bind checks each ID in a fixed order and throws NullPointerException naming the first
 * one missing.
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

import com.norveza.controller.main.R;

public final class MemberHomePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomViewContainer;

  @NonNull
  public final TextView openVipBtn;

  @NonNull
  public final TextView priceView;

  @NonNull
  public final TextView vipAgreementText;

  @NonNull
  public final TextView vipAgreementSecondText;

  private MemberHomePageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomViewContainer, @NonNull TextView openVipBtn,
      @NonNull TextView priceView, @NonNull TextView vipAgreementText,
      @NonNull TextView vipAgreementSecondText) {
    this.rootView = rootView;
    this.bottomViewContainer = bottomViewContainer;
    this.openVipBtn = openVipBtn;
    this.priceView = priceView;
    this.vipAgreementText = vipAgreementText;
    this.vipAgreementSecondText = vipAgreementSecondText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static MemberHomePageBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the view gets no parent layout parameters and is not added
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberHomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, root must be non-null or addView throws. The view is added before
    // bind runs, so a missing ID still leaves it attached.
    View root1 = inflater.inflate(R.layout.act_member_home_page, root, false);
    if (attachToRoot) {
      root.addView(root1);
    }
    return bind(root1);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberHomePageBinding bind(@NonNull View rootView) {
    String missingView;
    // Names follow the IDs, not the fields: a missing tv_price is reported as tvPrice, and
    // vip_agreement_textview1 as vipAgreementTextview1. Later IDs are not searched after the first
    // miss.
    missingId: {
      missingView = "bottomViewContainer";
      LinearLayout bottomViewContainer = (LinearLayout) rootView.findViewById(R.id.bottom_view_container);
      if (bottomViewContainer == null) {
        break missingId;
      }

      missingView = "openVipBtn";
      TextView openVipBtn = (TextView) rootView.findViewById(R.id.open_vip_btn);
      if (openVipBtn == null) {
        break missingId;
      }

      missingView = "tvPrice";
      TextView priceView = (TextView) rootView.findViewById(R.id.tv_price);
      if (priceView == null) {
        break missingId;
      }

      missingView = "vipAgreementTextview";
      TextView vipAgreementText = (TextView) rootView.findViewById(R.id.vip_agreement_textview);
      if (vipAgreementText == null) {
        break missingId;
      }

      missingView = "vipAgreementTextview1";
      TextView vipAgreementSecondText = (TextView) rootView.findViewById(R.id.vip_agreement_textview1);
      if (vipAgreementSecondText == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other type throws ClassCastException here.
      return new MemberHomePageBinding((LinearLayout) rootView, bottomViewContainer, openVipBtn,
          priceView, vipAgreementText, vipAgreementSecondText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
