/*
 * Binds the five text views of an app-info layout whose root is a LinearLayout, checking that each
 * one exists. bind is the only entry point, because the constructor is private and there is no
 * inflate method. AdAppendViewBinding calls bind on an included child view.
 */
package com.norveza.controller.main.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class AdAppInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView developerView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView permissionView;

  @NonNull
  public final TextView privacyView;

  @NonNull
  public final TextView versionView;

  private AdAppInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView developerView,
      @NonNull TextView nameView, @NonNull TextView permissionView, @NonNull TextView privacyView,
      @NonNull TextView versionView) {
    this.rootView = rootView;
    this.developerView = developerView;
    this.nameView = nameView;
    this.permissionView = permissionView;
    this.privacyView = privacyView;
    this.versionView = versionView;
  }

  @NonNull
  public LinearLayout getRootView() {
    // Same object as getRoot, but typed as LinearLayout so callers need no cast.
    return rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AdAppInfoBinding bind(@NonNull View rootView) {
    String missingView;
    // missingView is overwritten before each lookup, so at a break it names the first view not
    // found. For example, if ad_app_name is absent, the message ends in adAppName and the later
    // three IDs are never searched.
    missingId: {
      missingView = "adAppDeveloper";
      TextView developerView = (TextView) rootView.findViewById(R.id.ad_app_developer);
      if (developerView == null) {
        break missingId;
      }

      missingView = "adAppName";
      TextView nameView = (TextView) rootView.findViewById(R.id.ad_app_name);
      if (nameView == null) {
        break missingId;
      }

      missingView = "adAppPermission";
      TextView permissionView = (TextView) rootView.findViewById(R.id.ad_app_permission);
      if (permissionView == null) {
        break missingId;
      }

      missingView = "adAppPrivacy";
      TextView privacyView = (TextView) rootView.findViewById(R.id.ad_app_privacy);
      if (privacyView == null) {
        break missingId;
      }

      missingView = "adAppVersion";
      TextView versionView = (TextView) rootView.findViewById(R.id.ad_app_version);
      if (versionView == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a LinearLayout throws
      // ClassCastException after all five lookups succeed.
      return new AdAppInfoBinding((LinearLayout) rootView, developerView, nameView, permissionView,
          privacyView, versionView);
    }
    // Reached only through a break out of the labeled block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
