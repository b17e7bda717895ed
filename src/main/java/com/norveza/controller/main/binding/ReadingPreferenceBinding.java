/*
 * Holds the four required children of the activity_reading_preference layout under a
 * ConstraintLayout root: one TextView and three views kept as plain View. inflate creates the tree
 * and calls bind. bind resolves the children by id in a fixed order and returns a holder only when
 * all four exist, throwing otherwise.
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

public final class ReadingPreferenceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as View, so the layout may use any view class for view_classic without breaking the
   * binding.
   */
  @NonNull
  public final View classicView;

  @NonNull
  public final View manView;

  @NonNull
  public final TextView selectText;

  @NonNull
  public final View womanView;

  private ReadingPreferenceBinding(@NonNull ConstraintLayout rootView, @NonNull View classicView,
      @NonNull View manView, @NonNull TextView selectText, @NonNull View womanView) {
    this.rootView = rootView;
    this.classicView = classicView;
    this.manView = manView;
    this.selectText = selectText;
    this.womanView = womanView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadingPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadingPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_reading_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadingPreferenceBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    missingId: {
      missingId = "tvSelect";
      // This is the only child lookup with a cast, so it alone can also fail with
      // ClassCastException besides an absent id.
      TextView selectText = (TextView) rootView.findViewById(R.id.tv_select);
      if (selectText == null) {
        break missingId;
      }

      missingId = "viewClassic";
      // No cast is applied to this and the next two lookups, so only an absent id can fail them.
      View classicView = rootView.findViewById(R.id.view_classic);
      if (classicView == null) {
        break missingId;
      }

      missingId = "viewMan";
      View manView = rootView.findViewById(R.id.view_man);
      if (manView == null) {
        break missingId;
      }

      missingId = "viewWoman";
      View womanView = rootView.findViewById(R.id.view_woman);
      if (womanView == null) {
        break missingId;
      }

      // Constructor order is classic, man, select, woman, unlike the lookup order that starts with
      // tvSelect; the three View arguments are interchangeable to the compiler, so their order
      // must be kept by hand.
      return new ReadingPreferenceBinding((ConstraintLayout) rootView, classicView, manView,
          selectText, womanView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
