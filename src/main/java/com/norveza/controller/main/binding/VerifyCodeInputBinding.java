/*
 * Binds the activity_verify_code_input layout, a ConstraintLayout root with three TextViews and a
 * VerifyCodeInputView, into one holder of final fields. Either inflate overload builds the tree
 * and delegates to bind, which can also be called directly on an existing root. bind resolves the
 * four ids in order and throws a NullPointerException naming the first one it cannot find.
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
import com.norveza.user.widget.VerifyCodeInputView;

public final class VerifyCodeInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView countdownText;

  @NonNull
  public final TextView inputVerifyCodeText;

  @NonNull
  public final TextView phoneText;

  /**
   * Its id is view_code and its reported name viewCode, neither matching this field name.
   */
  @NonNull
  public final VerifyCodeInputView verifyCodeInput;

  private VerifyCodeInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView countdownText, @NonNull TextView inputVerifyCodeText,
      @NonNull TextView phoneText, @NonNull VerifyCodeInputView verifyCodeInput) {
    this.rootView = rootView;
    this.countdownText = countdownText;
    this.inputVerifyCodeText = inputVerifyCodeText;
    this.phoneText = phoneText;
    this.verifyCodeInput = verifyCodeInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerifyCodeInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerifyCodeInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params only; the inflater does not attach, so the
    // next step decides that and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_verify_code_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerifyCodeInputBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    missingId: {
      missingId = "tvCountdown";
      TextView countdownText = (TextView) rootView.findViewById(R.id.tv_countdown);
      if (countdownText == null) {
        break missingId;
      }

      missingId = "tvInputVerifyCode";
      TextView inputVerifyCodeText = (TextView) rootView.findViewById(R.id.tv_input_verify_code);
      if (inputVerifyCodeText == null) {
        break missingId;
      }

      missingId = "tvPhone";
      TextView phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
      if (phoneText == null) {
        break missingId;
      }

      missingId = "viewCode";
      // A view found under view_code that is not a VerifyCodeInputView throws ClassCastException
      // here, before the null check runs.
      VerifyCodeInputView verifyCodeInput =
          (VerifyCodeInputView) rootView.findViewById(R.id.view_code);
      if (verifyCodeInput == null) {
        break missingId;
      }

      // The three TextView arguments come first in lookup order; reordering them would compile yet
      // swap which view each field holds.
      return new VerifyCodeInputBinding((ConstraintLayout) rootView, countdownText,
          inputVerifyCodeText, phoneText, verifyCodeInput);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
