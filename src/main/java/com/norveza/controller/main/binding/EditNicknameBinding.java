/*
 * Gives typed access to the two required views of the activity_edit_nickname layout, an EditText
 * and a TextView, under a FrameLayout root. A caller either inflates through an inflate overload,
 * which hands the new root to bind, or passes an already inflated root straight to bind. bind
 * checks each view and only then builds the holder, whose fields stay fixed afterwards.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.norveza.controller.main.R;

public final class EditNicknameBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText nicknameInput;

  @NonNull
  public final TextView saveText;

  private EditNicknameBinding(@NonNull FrameLayout rootView, @NonNull EditText nicknameInput,
      @NonNull TextView saveText) {
    this.rootView = rootView;
    this.nicknameInput = nicknameInput;
    this.saveText = saveText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditNicknameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it; attaching is left to
    // the next step, so attachToParent true with a null parent throws NullPointerException at
    // addView.
    View root = inflater.inflate(R.layout.activity_edit_nickname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditNicknameBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first required view that is missing.
    String missingId;
    missingId: {
      missingId = "etNickname";
      EditText nicknameInput = (EditText) rootView.findViewById(R.id.et_nickname);
      if (nicknameInput == null) {
        break missingId;
      }

      missingId = "tvSave";
      TextView saveText = (TextView) rootView.findViewById(R.id.tv_save);
      if (saveText == null) {
        break missingId;
      }

      return new EditNicknameBinding((FrameLayout) rootView, nicknameInput, saveText);
    }
    // For example, a root holding et_nickname but no tv_save reaches here with missingId set to
    // "tvSave", so the message ends in tvSave.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
