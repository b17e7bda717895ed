/*
 * Binds the activity_settings layout, whose root is a ScrollView, exposing sixteen required
 * children: two ImageViews, eight RelativeLayouts, one CustomToggleButton and five TextViews. A
 * caller inflates through either inflate overload or hands an existing root to bind. bind resolves
 * every id in a fixed sequence and throws a NullPointerException naming the first one absent.
 * Otherwise it builds a holder of final fields that keeps references only and adds no behaviour
 * beyond getRoot.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;
import com.norveza.ui.CustomToggleButton;

public final class SettingsBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root to it; getRoot returns this narrower type, so
   * callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView cacheImage;

  @NonNull
  public final RelativeLayout aboutLayout;

  @NonNull
  public final RelativeLayout clearCacheLayout;

  @NonNull
  public final RelativeLayout dayNightLayout;

  /**
   * Its lookup id is switch_day_night and its reported name switchDayNight, both differing from
   * the field name, which matters when tracing a failure message back to this field.
   */
  @NonNull
  public final CustomToggleButton dayNightToggle;

  @NonNull
  public final RelativeLayout infoLayout;

  @NonNull
  public final TextView logoutText;

  @NonNull
  public final RelativeLayout privacySettingsLayout;

  @NonNull
  public final TextView privacyText;

  @NonNull
  public final ImageView pushImage;

  @NonNull
  public final RelativeLayout pushLayout;

  @NonNull
  public final TextView pushText;

  @NonNull
  public final TextView pushTipText;

  @NonNull
  public final RelativeLayout readSettingsLayout;

  @NonNull
  public final RelativeLayout safetyLayout;

  @NonNull
  public final TextView cacheText;

  /**
   * Parameters run in lookup order, not field order; eight RelativeLayout and five TextView
   * arguments sit in long runs, so a transposed pair compiles and binds a field to the wrong view.
   */
  private SettingsBinding(@NonNull ScrollView rootView, @NonNull ImageView cacheImage,
      @NonNull ImageView pushImage, @NonNull RelativeLayout aboutLayout,
      @NonNull RelativeLayout clearCacheLayout, @NonNull RelativeLayout dayNightLayout,
      @NonNull RelativeLayout infoLayout, @NonNull RelativeLayout privacySettingsLayout,
      @NonNull RelativeLayout pushLayout, @NonNull RelativeLayout readSettingsLayout,
      @NonNull RelativeLayout safetyLayout, @NonNull CustomToggleButton dayNightToggle,
      @NonNull TextView cacheText, @NonNull TextView logoutText, @NonNull TextView pushText,
      @NonNull TextView privacyText, @NonNull TextView pushTipText) {
    this.rootView = rootView;
    this.cacheImage = cacheImage;
    this.pushImage = pushImage;
    this.aboutLayout = aboutLayout;
    this.clearCacheLayout = clearCacheLayout;
    this.dayNightLayout = dayNightLayout;
    this.infoLayout = infoLayout;
    this.privacySettingsLayout = privacySettingsLayout;
    this.pushLayout = pushLayout;
    this.readSettingsLayout = readSettingsLayout;
    this.safetyLayout = safetyLayout;
    this.dayNightToggle = dayNightToggle;
    this.cacheText = cacheText;
    this.logoutText = logoutText;
    this.pushText = pushText;
    this.privacyText = privacyText;
    this.pushTipText = pushTipText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater create layout params for it, while attachToRoot false
    // keeps the returned view as the ScrollView root that bind casts.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Only a true flag adds the root to parent here, and then a null parent throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    missingId: {
      // Sixteen lookups follow, each guarded the same way; if several ids are missing, the
      // earliest in this sequence is the one reported.
      missingId = "ivCache";
      ImageView cacheImage = (ImageView) rootView.findViewById(R.id.iv_cache);
      if (cacheImage == null) {
        break missingId;
      }

      missingId = "ivPush";
      ImageView pushImage = (ImageView) rootView.findViewById(R.id.iv_push);
      if (pushImage == null) {
        break missingId;
      }

      missingId = "rlAbout";
      RelativeLayout aboutLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about);
      if (aboutLayout == null) {
        break missingId;
      }

      missingId = "rlClearCache";
      RelativeLayout clearCacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_clear_cache);
      if (clearCacheLayout == null) {
        break missingId;
      }

      missingId = "rlDayNight";
      RelativeLayout dayNightLayout = (RelativeLayout) rootView.findViewById(R.id.rl_day_night);
      if (dayNightLayout == null) {
        break missingId;
      }

      missingId = "rlInfo";
      RelativeLayout infoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_info);
      if (infoLayout == null) {
        break missingId;
      }

      missingId = "rlPrivacySettings";
      RelativeLayout privacySettingsLayout =
          (RelativeLayout) rootView.findViewById(R.id.rl_privacy_settings);
      if (privacySettingsLayout == null) {
        break missingId;
      }

      missingId = "rlPush";
      RelativeLayout pushLayout = (RelativeLayout) rootView.findViewById(R.id.rl_push);
      if (pushLayout == null) {
        break missingId;
      }

      missingId = "rlReadSettings";
      RelativeLayout readSettingsLayout =
          (RelativeLayout) rootView.findViewById(R.id.rl_read_settings);
      if (readSettingsLayout == null) {
        break missingId;
      }

      missingId = "rlSafety";
      RelativeLayout safetyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_safety);
      if (safetyLayout == null) {
        break missingId;
      }

      // The missing-view name here is switchDayNight even though the field is dayNightToggle, so
      // search for either name when tracing a failure.
      missingId = "switchDayNight";
      CustomToggleButton dayNightToggle =
          (CustomToggleButton) rootView.findViewById(R.id.switch_day_night);
      if (dayNightToggle == null) {
        break missingId;
      }

      missingId = "tvCache";
      TextView cacheText = (TextView) rootView.findViewById(R.id.tv_cache);
      if (cacheText == null) {
        break missingId;
      }

      missingId = "tvLogout";
      TextView logoutText = (TextView) rootView.findViewById(R.id.tv_logout);
      if (logoutText == null) {
        break missingId;
      }

      missingId = "tvPrivacy";
      TextView privacyText = (TextView) rootView.findViewById(R.id.tv_privacy);
      if (privacyText == null) {
        break missingId;
      }

      missingId = "tvPush";
      TextView pushText = (TextView) rootView.findViewById(R.id.tv_push);
      if (pushText == null) {
        break missingId;
      }

      missingId = "tvPushTip";
      TextView pushTipText = (TextView) rootView.findViewById(R.id.tv_push_tip);
      if (pushTipText == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeed, so every field of the new holder is
      // non-null; the ScrollView cast still throws ClassCastException if the layout's root is
      // another type.
      return new SettingsBinding((ScrollView) rootView, cacheImage, pushImage, aboutLayout,
          clearCacheLayout, dayNightLayout, infoLayout, privacySettingsLayout, pushLayout,
          readSettingsLayout, safetyLayout, dayNightToggle, cacheText, logoutText, pushText,
          privacyText, pushTipText);
    }
    // For instance, a layout without tv_push_tip passes the first fifteen checks and throws here
    // with a message ending in tvPushTip.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
