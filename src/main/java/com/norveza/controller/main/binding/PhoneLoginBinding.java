/*
 * Collects the eight required child views of the activity_phone_login layout into final fields of
 * one holder rooted at a ConstraintLayout. These include a MaterialCheckBox, a PhoneEditText, two
 * ShapeableImageViews and four TextViews. The inflate overloads create the tree and pass its root
 * to bind. bind resolves every id in turn and either returns a complete holder or throws, naming
 * the first absent view. Nothing is cached between calls; each inflate or bind produces a new
 * holder.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.imageview.ShapeableImageView;
import com.norveza.controller.main.R;
import com.norveza.user.widget.PhoneEditText;

public final class PhoneLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCheckBox privacyCheckBox;

  @NonNull
  public final PhoneEditText phoneInput;

  @NonNull
  public final ShapeableImageView iconImage;

  @NonNull
  public final ShapeableImageView wechatImage;

  @NonNull
  public final TextView verifyCodeButton;

  @NonNull
  public final TextView lastLoginWechatText;

  @NonNull
  public final TextView wechatText;

  @NonNull
  public final TextView privacyText;

  /**
   * Arguments are positional and several share the TextView or ShapeableImageView types, so the
   * call in bind must match this list exactly; wechatText comes before privacyText here.
   */
  private PhoneLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCheckBox privacyCheckBox, @NonNull PhoneEditText phoneInput,
      @NonNull ShapeableImageView iconImage, @NonNull ShapeableImageView wechatImage,
      @NonNull TextView verifyCodeButton, @NonNull TextView lastLoginWechatText,
      @NonNull TextView wechatText, @NonNull TextView privacyText) {
    this.rootView = rootView;
    this.privacyCheckBox = privacyCheckBox;
    this.phoneInput = phoneInput;
    this.iconImage = iconImage;
    this.wechatImage = wechatImage;
    this.verifyCodeButton = verifyCodeButton;
    this.lastLoginWechatText = lastLoginWechatText;
    this.wechatText = wechatText;
    this.privacyText = privacyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so it returns the layout's own ConstraintLayout root,
    // which bind casts; any attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_phone_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneLoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    missingId: {
      // The lookup order differs from the constructor's: tvPrivacy is checked before tvWechat, so
      // with both missing the message names tvPrivacy.
      missingId = "cbPrivacy";
      MaterialCheckBox privacyCheckBox = (MaterialCheckBox) rootView.findViewById(R.id.cb_privacy);
      if (privacyCheckBox == null) {
        break missingId;
      }

      missingId = "etPhone";
      // If cb_privacy resolves but et_phone does not, missingId still holds "etPhone" when the
      // block is left, and the message ends with etPhone.
      PhoneEditText phoneInput = (PhoneEditText) rootView.findViewById(R.id.et_phone);
      if (phoneInput == null) {
        break missingId;
      }

      missingId = "ivIcon";
      ShapeableImageView iconImage = (ShapeableImageView) rootView.findViewById(R.id.iv_icon);
      if (iconImage == null) {
        break missingId;
      }

      missingId = "ivWechat";
      ShapeableImageView wechatImage = (ShapeableImageView) rootView.findViewById(R.id.iv_wechat);
      if (wechatImage == null) {
        break missingId;
      }

      missingId = "tvGetVerifyCode";
      TextView verifyCodeButton = (TextView) rootView.findViewById(R.id.tv_get_verify_code);
      if (verifyCodeButton == null) {
        break missingId;
      }

      missingId = "tvLastLoginWechat";
      TextView lastLoginWechatText = (TextView) rootView.findViewById(R.id.tv_last_login_wechat);
      if (lastLoginWechatText == null) {
        break missingId;
      }

      missingId = "tvPrivacy";
      TextView privacyText = (TextView) rootView.findViewById(R.id.tv_privacy);
      if (privacyText == null) {
        break missingId;
      }

      missingId = "tvWechat";
      TextView wechatText = (TextView) rootView.findViewById(R.id.tv_wechat);
      if (wechatText == null) {
        break missingId;
      }

      // The order switches back to the constructor's here, passing wechatText ahead of privacyText
      // even though privacyText was looked up first.
      return new PhoneLoginBinding((ConstraintLayout) rootView, privacyCheckBox, phoneInput,
          iconImage, wechatImage, verifyCodeButton, lastLoginWechatText, wechatText, privacyText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
