/*
 * Gives typed access to the activity_change_phone views: one EditText and three TextViews under a
 * LinearLayout root. inflate builds the layout and passes its root to bind. bind looks up the four
 * children in order and fails fast, naming the first one that is absent.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class ChangePhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootLayout;

  @NonNull
  public final EditText etVcode;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvSendVcode;

  @NonNull
  public final TextView tvVerify;

  /**
   * Private; only bind creates instances, and only after all four views were found.
   */
  private ChangePhoneBinding(@NonNull LinearLayout rootLayout, @NonNull EditText etVcode,
      @NonNull TextView tvPhone, @NonNull TextView tvSendVcode, @NonNull TextView tvVerify) {
    this.rootLayout = rootLayout;
    this.etVcode = etVcode;
    this.tvPhone = tvPhone;
    this.tvSendVcode = tvSendVcode;
    this.tvVerify = tvVerify;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ChangePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the root detached, with no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated view. A parent, if given, only supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_change_phone, parent, false);
    // attachToParent true requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePhoneBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs; that name is reported if it is missing.
    String missingId;
    missingId: {
      missingId = "etVcode";
      // et_vcode is checked first, so if it is missing the other three lookups never run.
      EditText etVcode = rootView.findViewById(R.id.et_vcode);
      if (etVcode == null) {
        break missingId;
      }

      missingId = "tvPhone";
      TextView tvPhone = rootView.findViewById(R.id.tv_phone);
      if (tvPhone == null) {
        break missingId;
      }

      missingId = "tvSendVcode";
      TextView tvSendVcode = rootView.findViewById(R.id.tv_send_vcode);
      if (tvSendVcode == null) {
        break missingId;
      }

      missingId = "tvVerify";
      TextView tvVerify = rootView.findViewById(R.id.tv_verify);
      if (tvVerify == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ChangePhoneBinding((LinearLayout) rootView, etVcode, tvPhone, tvSendVcode,
          tvVerify);
    }
    // For example, a tree that lacks only tv_verify gives "Missing required view with ID:
    // tvVerify".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
