/*
 * Binds act_qigsaw_debug, all under a LinearLayout root. Its fields are three pairs of title and
 * content TextViews, three Buttons, and the LinearLayout named buttonGroups. Either inflate
 * overload inflates detached, optionally adds the root to the parent, and passes it to bind. bind
 * looks up the ten children in field order and throws on the first one that is absent, so a
 * binding it returns has no null fields. The binding sets no text or listeners itself; callers
 * work through the public fields.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class QigsawDebugBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot; it is typed LinearLayout because bind casts the root to
   * that type.
   */
  @NonNull
  private final LinearLayout rootLayout;

  /**
   * Content view for allModules; its title is the separate allModulesTitle field, and the
   * installed and preloading fields follow the same pairing.
   */
  @NonNull
  public final TextView allModules;

  @NonNull
  public final TextView allModulesTitle;

  /**
   * Like the other two Button fields, this is a plain reference with nothing attached to it by the
   * binding.
   */
  @NonNull
  public final Button btnInstallAllNow;

  @NonNull
  public final Button btnLoadSample;

  @NonNull
  public final Button btnUninstallAllDeferred;

  @NonNull
  public final LinearLayout buttonGroups;

  @NonNull
  public final TextView installedModules;

  @NonNull
  public final TextView installedModulesTitle;

  @NonNull
  public final TextView preloadingModules;

  @NonNull
  public final TextView preloadingModulesTitle;

  /**
   * Private; only bind calls it, passing the ten views in field order after all were found.
   */
  private QigsawDebugBinding(@NonNull LinearLayout rootLayout, @NonNull TextView allModules,
      @NonNull TextView allModulesTitle, @NonNull Button btnInstallAllNow,
      @NonNull Button btnLoadSample, @NonNull Button btnUninstallAllDeferred,
      @NonNull LinearLayout buttonGroups, @NonNull TextView installedModules,
      @NonNull TextView installedModulesTitle, @NonNull TextView preloadingModules,
      @NonNull TextView preloadingModulesTitle) {
    this.rootLayout = rootLayout;
    this.allModules = allModules;
    this.allModulesTitle = allModulesTitle;
    this.btnInstallAllNow = btnInstallAllNow;
    this.btnLoadSample = btnLoadSample;
    this.btnUninstallAllDeferred = btnUninstallAllDeferred;
    this.buttonGroups = buttonGroups;
    this.installedModules = installedModules;
    this.installedModulesTitle = installedModulesTitle;
    this.preloadingModules = preloadingModules;
    this.preloadingModulesTitle = preloadingModulesTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static QigsawDebugBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false return the root detached, with no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QigsawDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps root as the inflated view; attaching here would return the parent
    // instead. A parent, if given, still supplies layout params.
    View root = inflater.inflate(R.layout.act_qigsaw_debug, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QigsawDebugBinding bind(@NonNull View rootView) {
    // Each lookup records the name of the view it needs; that name is reported if it is missing.
    String missingId;
    missingId: {
      missingId = "allModules";
      // findViewById searches rootView and every descendant and returns the first match for the
      // id.
      TextView allModules = rootView.findViewById(R.id.all_modules);
      if (allModules == null) {
        break missingId;
      }

      missingId = "allModulesTitle";
      TextView allModulesTitle = rootView.findViewById(R.id.all_modules_title);
      if (allModulesTitle == null) {
        break missingId;
      }

      missingId = "btnInstallAllNow";
      // The generic findViewById result is cast by this assignment; a view with this id that is
      // not a Button throws ClassCastException rather than the missing-view error.
      Button btnInstallAllNow = rootView.findViewById(R.id.btn_install_all_now);
      if (btnInstallAllNow == null) {
        break missingId;
      }

      missingId = "btnLoadSample";
      Button btnLoadSample = rootView.findViewById(R.id.btn_load_sample);
      if (btnLoadSample == null) {
        break missingId;
      }

      missingId = "btnUninstallAllDeferred";
      Button btnUninstallAllDeferred = rootView.findViewById(R.id.btn_uninstall_all_deferred);
      if (btnUninstallAllDeferred == null) {
        break missingId;
      }

      missingId = "buttonGroups";
      // buttonGroups is required in its own right, not just as the holder of the buttons; its
      // absence fails the bind even if the buttons are found.
      LinearLayout buttonGroups = rootView.findViewById(R.id.button_groups);
      if (buttonGroups == null) {
        break missingId;
      }

      missingId = "installedModules";
      TextView installedModules = rootView.findViewById(R.id.installed_modules);
      if (installedModules == null) {
        break missingId;
      }

      missingId = "installedModulesTitle";
      TextView installedModulesTitle = rootView.findViewById(R.id.installed_modules_title);
      if (installedModulesTitle == null) {
        break missingId;
      }

      missingId = "preloadingModules";
      TextView preloadingModules = rootView.findViewById(R.id.preloading_modules);
      if (preloadingModules == null) {
        break missingId;
      }

      missingId = "preloadingModulesTitle";
      TextView preloadingModulesTitle = rootView.findViewById(R.id.preloading_modules_title);
      if (preloadingModulesTitle == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new QigsawDebugBinding((LinearLayout) rootView, allModules, allModulesTitle,
          btnInstallAllNow, btnLoadSample, btnUninstallAllDeferred, buttonGroups, installedModules,
          installedModulesTitle, preloadingModules, preloadingModulesTitle);
    }
    // For example, a tree lacking btn_load_sample gives "Missing required view with ID:
    // btnLoadSample", after three earlier lookups have succeeded.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
