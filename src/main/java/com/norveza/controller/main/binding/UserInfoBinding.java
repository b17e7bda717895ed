/*
 * Exposes the eleven required children of the activity_userinfo layout under a LinearLayout root:
 * four image views, four RelativeLayouts and three TextViews. Inflation passes the new root to
 * bind. bind looks each child up by id and stops with a NullPointerException naming the first
 * absent one. Otherwise it fills every final field through the private constructor, and the holder
 * keeps no other state.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.norveza.controller.main.R;

public final class UserInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout accountLayout;

  @NonNull
  public final TextView accountText;

  @NonNull
  public final ImageView nickMoreImage;

  @NonNull
  public final RelativeLayout nicknameLayout;

  @NonNull
  public final TextView nickText;

  /**
   * Only this image field is a ShapeableImageView; the other three are plain ImageView, and its
   * lookup casts to the narrower type.
   */
  @NonNull
  public final ShapeableImageView protoImage;

  @NonNull
  public final ImageView protoMoreImage;

  @NonNull
  public final RelativeLayout protoLayout;

  @NonNull
  public final RelativeLayout sexLayout;

  @NonNull
  public final ImageView sexMoreImage;

  @NonNull
  public final TextView sexText;

  /**
   * Arguments are grouped by type, images, then layouts, then texts, which is also the order bind
   * looks them up; field declarations follow a different order.
   */
  private UserInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView nickMoreImage,
      @NonNull ShapeableImageView protoImage, @NonNull ImageView protoMoreImage,
      @NonNull ImageView sexMoreImage, @NonNull RelativeLayout accountLayout,
      @NonNull RelativeLayout nicknameLayout, @NonNull RelativeLayout protoLayout,
      @NonNull RelativeLayout sexLayout, @NonNull TextView accountText, @NonNull TextView nickText,
      @NonNull TextView sexText) {
    this.rootView = rootView;
    this.nickMoreImage = nickMoreImage;
    this.protoImage = protoImage;
    this.protoMoreImage = protoMoreImage;
    this.sexMoreImage = sexMoreImage;
    this.accountLayout = accountLayout;
    this.nicknameLayout = nicknameLayout;
    this.protoLayout = protoLayout;
    this.sexLayout = sexLayout;
    this.accountText = accountText;
    this.nickText = nickText;
    this.sexText = sexText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root rather than the parent, so bind
    // receives the LinearLayout it casts.
    View root = inflater.inflate(R.layout.activity_userinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    missingId: {
      // Each step sets missingId before its lookup so that a break leaves the name of the view
      // just tried; dropping an assignment would make a failure report the previous name.
      missingId = "ivNickMore";
      ImageView nickMoreImage = (ImageView) rootView.findViewById(R.id.iv_nick_more);
      if (nickMoreImage == null) {
        break missingId;
      }

      missingId = "ivProto";
      // Besides a missing id, a view of another class under iv_proto fails here with
      // ClassCastException rather than the NullPointerException below.
      ShapeableImageView protoImage = (ShapeableImageView) rootView.findViewById(R.id.iv_proto);
      if (protoImage == null) {
        break missingId;
      }

      missingId = "ivProtoMore";
      ImageView protoMoreImage = (ImageView) rootView.findViewById(R.id.iv_proto_more);
      if (protoMoreImage == null) {
        break missingId;
      }

      missingId = "ivSexMore";
      ImageView sexMoreImage = (ImageView) rootView.findViewById(R.id.iv_sex_more);
      if (sexMoreImage == null) {
        break missingId;
      }

      missingId = "rlAccount";
      RelativeLayout accountLayout = (RelativeLayout) rootView.findViewById(R.id.rl_account);
      if (accountLayout == null) {
        break missingId;
      }

      missingId = "rlNickname";
      RelativeLayout nicknameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_nickname);
      if (nicknameLayout == null) {
        break missingId;
      }

      missingId = "rlProto";
      RelativeLayout protoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_proto);
      if (protoLayout == null) {
        break missingId;
      }

      missingId = "rlSex";
      RelativeLayout sexLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sex);
      if (sexLayout == null) {
        break missingId;
      }

      missingId = "tvAccount";
      TextView accountText = (TextView) rootView.findViewById(R.id.tv_account);
      if (accountText == null) {
        break missingId;
      }

      missingId = "tvNick";
      TextView nickText = (TextView) rootView.findViewById(R.id.tv_nick);
      if (nickText == null) {
        break missingId;
      }

      missingId = "tvSex";
      TextView sexText = (TextView) rootView.findViewById(R.id.tv_sex);
      if (sexText == null) {
        break missingId;
      }

      // All eleven references are non-null at this point; the constructor takes them positionally,
      // so the runs of same-typed arguments must keep this order or fields bind to the wrong
      // views.
      return new UserInfoBinding((LinearLayout) rootView, nickMoreImage, protoImage, protoMoreImage,
          sexMoreImage, accountLayout, nicknameLayout, protoLayout, sexLayout, accountText,
          nickText, sexText);
    }
    // With iv_nick_more present and iv_proto absent, the message is the prefix followed by
    // ivProto.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
