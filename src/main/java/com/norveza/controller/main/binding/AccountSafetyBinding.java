/*
 * Holds typed references to the views of the activity_account_safety layout, so callers need no
 * lookups of their own. Either inflate overload builds the layout and passes its root to bind.
 * bind can also take a view tree that was inflated elsewhere; it finds each required child by id
 * and throws if any is absent. The result never changes after construction, and getRoot returns
 * the LinearLayout at the top of the layout.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class AccountSafetyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final ImageView ivPhoneMore;

  @NonNull
  public final ImageView ivWechatMore;

  @NonNull
  public final RelativeLayout rlAccount;

  @NonNull
  public final RelativeLayout rlPhone;

  @NonNull
  public final RelativeLayout rlWechat;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvWechat;

  private AccountSafetyBinding(@NonNull LinearLayout rootLayout, @NonNull ImageView ivPhoneMore,
      @NonNull ImageView ivWechatMore, @NonNull RelativeLayout rlAccount,
      @NonNull RelativeLayout rlPhone, @NonNull RelativeLayout rlWechat,
      @NonNull TextView tvAccount, @NonNull TextView tvPhone, @NonNull TextView tvWechat) {
    this.rootLayout = rootLayout;
    this.ivPhoneMore = ivPhoneMore;
    this.ivWechatMore = ivWechatMore;
    this.rlAccount = rlAccount;
    this.rlPhone = rlPhone;
    this.rlWechat = rlWechat;
    this.tvAccount = tvAccount;
    this.tvPhone = tvPhone;
    this.tvWechat = tvWechat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static AccountSafetyBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false return the root detached, with no layout params taken from any
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountSafetyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root; attaching here would return the
    // parent instead. A non-null parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_account_safety, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountSafetyBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs; that name is reported if it is missing.
    String missingId;
    missingId: {
      missingId = "ivPhoneMore";
      // findViewById searches rootView and all of its descendants and returns the first match.
      ImageView ivPhoneMore = rootView.findViewById(R.id.iv_phone_more);
      if (ivPhoneMore == null) {
        break missingId;
      }

      missingId = "ivWechatMore";
      ImageView ivWechatMore = rootView.findViewById(R.id.iv_wechat_more);
      if (ivWechatMore == null) {
        break missingId;
      }

      missingId = "rlAccount";
      RelativeLayout rlAccount = rootView.findViewById(R.id.rl_account);
      if (rlAccount == null) {
        break missingId;
      }

      missingId = "rlPhone";
      RelativeLayout rlPhone = rootView.findViewById(R.id.rl_phone);
      if (rlPhone == null) {
        break missingId;
      }

      missingId = "rlWechat";
      RelativeLayout rlWechat = rootView.findViewById(R.id.rl_wechat);
      if (rlWechat == null) {
        break missingId;
      }

      missingId = "tvAccount";
      TextView tvAccount = rootView.findViewById(R.id.tv_account);
      if (tvAccount == null) {
        break missingId;
      }

      missingId = "tvPhone";
      TextView tvPhone = rootView.findViewById(R.id.tv_phone);
      if (tvPhone == null) {
        break missingId;
      }

      missingId = "tvWechat";
      TextView tvWechat = rootView.findViewById(R.id.tv_wechat);
      if (tvWechat == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new AccountSafetyBinding((LinearLayout) rootView, ivPhoneMore, ivWechatMore,
          rlAccount, rlPhone, rlWechat, tvAccount, tvPhone, tvWechat);
    }
    // Reached only through a break. For example, if iv_wechat_more is absent the message ends in
    // "ivWechatMore". The lookups run in a fixed order, so only the first missing view is named.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
