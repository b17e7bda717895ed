/*
 * Binds the views of layout_ad_append_view through fourteen ID lookups, one of which feeds a
 * nested AdAppInfoBinding. inflate always inflates without attaching, adds the view to the parent
 * itself when asked, then hands the view to bind. bind checks each ID in a fixed order and throws
 * NullPointerException naming the first one missing. As a result, every looked-up view in a
 * returned binding is non-null.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;
import com.norveza.y4.widget.ReaderNightSupportImageView;

public final class AdAppendViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Wraps the included compliance block; its root is the ad_append_compliance view, so its text
   * views sit one level below this binding's root.
   */
  @NonNull
  public final AdAppInfoBinding adAppInfo;

  @NonNull
  public final RelativeLayout adExtraInfo;

  @NonNull
  public final FrameLayout appendElementAdFl;

  @NonNull
  public final ReaderNightSupportImageView appendElementViewBtn;

  @NonNull
  public final LinearLayout appendElementViewLl;

  @NonNull
  public final LinearLayout appendElementViewLogo;

  @NonNull
  public final View nightMarkHorizontal;

  @NonNull
  public final View nightMarkVertical;

  @NonNull
  public final RelativeLayout appendElementViewRl;

  @NonNull
  public final TextView sourceNameView;

  @NonNull
  public final TextView bottomButton;

  @NonNull
  public final TextView descView;

  @NonNull
  public final TextView subDescView;

  @NonNull
  public final View topMaskView;

  private AdAppendViewBinding(@NonNull RelativeLayout rootView, @NonNull AdAppInfoBinding adAppInfo,
      @NonNull RelativeLayout adExtraInfo, @NonNull FrameLayout appendElementAdFl,
      @NonNull ReaderNightSupportImageView appendElementViewBtn,
      @NonNull LinearLayout appendElementViewLl, @NonNull LinearLayout appendElementViewLogo,
      @NonNull View nightMarkHorizontal, @NonNull View nightMarkVertical,
      @NonNull RelativeLayout appendElementViewRl, @NonNull TextView sourceNameView,
      @NonNull TextView bottomButton, @NonNull TextView descView, @NonNull TextView subDescView,
      @NonNull View topMaskView) {
    this.rootView = rootView;
    this.adAppInfo = adAppInfo;
    this.adExtraInfo = adExtraInfo;
    this.appendElementAdFl = appendElementAdFl;
    this.appendElementViewBtn = appendElementViewBtn;
    this.appendElementViewLl = appendElementViewLl;
    this.appendElementViewLogo = appendElementViewLogo;
    this.nightMarkHorizontal = nightMarkHorizontal;
    this.nightMarkVertical = nightMarkVertical;
    this.appendElementViewRl = appendElementViewRl;
    this.sourceNameView = sourceNameView;
    this.bottomButton = bottomButton;
    this.descView = descView;
    this.subDescView = subDescView;
    this.topMaskView = topMaskView;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  /**
   * root may be null only when attachToRoot is false; with true, root.addView runs and a null root
   * throws NullPointerException. Passing root to inflate without attaching still lets the inflater
   * build layout parameters suited to that parent.
   */
  @NonNull
  public static AdAppendViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    View root1 = inflater.inflate(R.layout.layout_ad_append_view, root, false);
    if (attachToRoot) {
      // Adding here keeps the value handed to bind the inflated view itself, since an inflate call
      // that attaches returns the parent instead.
      root.addView(root1);
    }
    // bind runs after the optional addView, so a layout missing a required ID throws even though
    // the view was already added to root.
    return bind(root1);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AdAppendViewBinding bind(@NonNull View rootView) {
    String missingView;
    // missingView is overwritten before each lookup, so the throw names the first view not found.
    // For example, if tv_desc is absent, the message ends in tvDesc and tv_sub_desc and v_top_mask
    // are never searched.
    missingId: {
      missingView = "adAppendCompliance";
      View adAppendCompliance = rootView.findViewById(R.id.ad_append_compliance);
      if (adAppendCompliance == null) {
        break missingId;
      }
      // Built right after the compliance view is found and before any outer lookup. A missing view
      // inside the included block therefore throws from AdAppInfoBinding.bind with its own name,
      // such as adAppName. That call also casts the compliance view to LinearLayout.
      AdAppInfoBinding adAppInfo = AdAppInfoBinding.bind(adAppendCompliance);

      missingView = "adExtraInfo";
      RelativeLayout adExtraInfo = (RelativeLayout) rootView.findViewById(R.id.ad_extra_info);
      if (adExtraInfo == null) {
        break missingId;
      }

      missingView = "appendElementAdFl";
      FrameLayout appendElementAdFl = (FrameLayout) rootView.findViewById(R.id.append_element_ad_fl);
      if (appendElementAdFl == null) {
        break missingId;
      }

      missingView = "appendElementViewBtn";
      ReaderNightSupportImageView appendElementViewBtn = (ReaderNightSupportImageView) rootView.findViewById(R.id.append_element_view_btn);
      if (appendElementViewBtn == null) {
        break missingId;
      }

      missingView = "appendElementViewLl";
      LinearLayout appendElementViewLl = (LinearLayout) rootView.findViewById(R.id.append_element_view_ll);
      if (appendElementViewLl == null) {
        break missingId;
      }

      missingView = "appendElementViewLogo";
      LinearLayout appendElementViewLogo = (LinearLayout) rootView.findViewById(R.id.append_element_view_logo);
      if (appendElementViewLogo == null) {
        break missingId;
      }

      // Reported names follow the IDs, not the fields: a missing nightMarkHorizontal is reported
      // as appendElementViewNightMarkHorizontal, and sourceNameView as appendExtSourceName.
      missingView = "appendElementViewNightMarkHorizontal";
      View nightMarkHorizontal = rootView.findViewById(R.id.append_element_view_night_mark_horizontal);
      if (nightMarkHorizontal == null) {
        break missingId;
      }

      missingView = "appendElementViewNightMarkVertical";
      View nightMarkVertical = rootView.findViewById(R.id.append_element_view_night_mark_vertical);
      if (nightMarkVertical == null) {
        break missingId;
      }

      missingView = "appendElementViewRl";
      RelativeLayout appendElementViewRl = (RelativeLayout) rootView.findViewById(R.id.append_element_view_rl);
      if (appendElementViewRl == null) {
        break missingId;
      }

      missingView = "appendExtSourceName";
      TextView sourceNameView = (TextView) rootView.findViewById(R.id.append_ext_source_name);
      if (sourceNameView == null) {
        break missingId;
      }

      missingView = "tvBottomBtn";
      TextView bottomButton = (TextView) rootView.findViewById(R.id.tv_bottom_btn);
      if (bottomButton == null) {
        break missingId;
      }

      missingView = "tvDesc";
      TextView descView = (TextView) rootView.findViewById(R.id.tv_desc);
      if (descView == null) {
        break missingId;
      }

      missingView = "tvSubDesc";
      TextView subDescView = (TextView) rootView.findViewById(R.id.tv_sub_desc);
      if (subDescView == null) {
        break missingId;
      }

      missingView = "vTopMask";
      View topMaskView = rootView.findViewById(R.id.v_top_mask);
      if (topMaskView == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout without a check, so a root of another type throws
      // ClassCastException after all lookups succeed.
      return new AdAppendViewBinding((RelativeLayout) rootView, adAppInfo, adExtraInfo,
          appendElementAdFl, appendElementViewBtn, appendElementViewLl, appendElementViewLogo,
          nightMarkHorizontal, nightMarkVertical, appendElementViewRl, sourceNameView, bottomButton,
          descView, subDescView, topMaskView);
    }
    // Reached only through a break out of the labeled block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingView));
  }
}
