/*
 * Binds view_reader_righttop_setting, whose views are inflated straight into a required parent.
 * inflate attaches the layout to parent and binds parent itself. As a result, getRoot returns
 * parent, and the ImageView, LinearLayout and TextView are found anywhere under it. bind throws,
 * naming the first of the three that is absent.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class ReaderRightTopSettingBinding implements ViewBinding {
  /**
   * Typed as plain View because it is the parent passed to inflate, or whatever view was passed to
   * bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivSettingIcon;

  @NonNull
  public final LinearLayout readerInnerSetting;

  @NonNull
  public final TextView tvSetting;

  private ReaderRightTopSettingBinding(@NonNull View rootView, @NonNull ImageView ivSettingIcon,
      @NonNull LinearLayout readerInnerSetting, @NonNull TextView tvSetting) {
    this.rootView = rootView;
    this.ivSettingIcon = ivSettingIcon;
    this.readerInnerSetting = readerInnerSetting;
    this.tvSetting = tvSetting;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReaderRightTopSettingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parameter is annotated @NonNull but still checked, so a null here fails with "parent"
    // instead of deeper in inflate or bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this overload attaches the inflated views to parent; the returned
    // parent is not needed.
    inflater.inflate(R.layout.view_reader_righttop_setting, parent);
    // Binding the parent means findViewById returns the first matching view under parent,
    // including views that were there before this call.
    return bind(parent);
  }

  @NonNull
  public static ReaderRightTopSettingBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs; that name is reported if it is missing.
    String missingId;
    missingId: {
      missingId = "ivSettingIcon";
      ImageView ivSettingIcon = rootView.findViewById(R.id.iv_setting_icon);
      if (ivSettingIcon == null) {
        break missingId;
      }

      missingId = "readerInnerSetting";
      LinearLayout readerInnerSetting = rootView.findViewById(R.id.reader_inner_setting);
      if (readerInnerSetting == null) {
        break missingId;
      }

      missingId = "tvSetting";
      TextView tvSetting = rootView.findViewById(R.id.tv_setting);
      if (tvSetting == null) {
        break missingId;
      }

      // No cast: rootView is kept as whatever View was given.
      return new ReaderRightTopSettingBinding(rootView, ivSettingIcon, readerInnerSetting,
          tvSetting);
    }
    // For example, if only tv_setting is missing, the message ends in "tvSetting".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
