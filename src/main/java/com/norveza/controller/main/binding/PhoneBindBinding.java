/*
 * Wraps the activity_phone_bind layout, exposing a PhoneEditText and two TextViews held by a
 * ConstraintLayout root. Either inflate overload builds the tree and then calls bind. bind may
 * also be called alone on a root inflated elsewhere, and on both paths it fails fast when a
 * required child id cannot be found.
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

import com.norveza.controller.main.R;
import com.norveza.user.widget.PhoneEditText;

public final class PhoneBindBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PhoneEditText phoneInput;

  @NonNull
  public final TextView verifyCodeButton;

  @NonNull
  public final TextView tipText;

  private PhoneBindBinding(@NonNull ConstraintLayout rootView, @NonNull PhoneEditText phoneInput,
      @NonNull TextView verifyCodeButton, @NonNull TextView tipText) {
    this.rootView = rootView;
    this.phoneInput = phoneInput;
    this.verifyCodeButton = verifyCodeButton;
    this.tipText = tipText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneBindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root rather than the parent,
    // which is the view bind expects to cast.
    View root = inflater.inflate(R.layout.activity_phone_bind, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneBindBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    missingId: {
      missingId = "etPhone";
      // findViewById searches rootView and its descendants; a view of another type under et_phone
      // makes this cast throw ClassCastException.
      PhoneEditText phoneInput = (PhoneEditText) rootView.findViewById(R.id.et_phone);
      if (phoneInput == null) {
        break missingId;
      }

      missingId = "tvGetVerifyCode";
      TextView verifyCodeButton = (TextView) rootView.findViewById(R.id.tv_get_verify_code);
      if (verifyCodeButton == null) {
        break missingId;
      }

      missingId = "tvTip";
      TextView tipText = (TextView) rootView.findViewById(R.id.tv_tip);
      if (tipText == null) {
        break missingId;
      }

      return new PhoneBindBinding((ConstraintLayout) rootView, phoneInput, verifyCodeButton,
          tipText);
    }
    // The reported name is the camel-case form set in missingId, such as tvGetVerifyCode, not the
    // resource name tv_get_verify_code.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
