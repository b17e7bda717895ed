/*
 * Binds the item_proto layout to a typed holder for its FrameLayout container and its
 * ShapeableImageView. inflate creates the view tree detached, adds it to the parent only on
 * request, and hands it to bind, which looks up both required views and fails fast if either is
 * absent.
 */
package com.norveza.controller.main.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.imageview.ShapeableImageView;
import com.norveza.controller.main.R;

/**
 * Proto item.
 */
public final class ProtoItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout frameProto;

    @NonNull
    public final ShapeableImageView ivProto;

    private ProtoItemBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout frameProto,
            @NonNull ShapeableImageView ivProto) {
        this.rootView = rootView;
        this.frameProto = frameProto;
        this.ivProto = ivProto;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProtoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated with attachToParent false so the returned view is the layout root; attaching
        // happens below.
        View root = inflater.inflate(R.layout.item_proto, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProtoItemBinding bind(@NonNull View rootView) {

        // Views are checked in declaration order, so the message names the first missing one: if
        // frame_proto is absent, iv_proto is never looked up and the message ends with
        // "frameProto".
        String missingId;
        FrameLayout frameProto = rootView.findViewById(R.id.frame_proto);
        if (frameProto != null) {
            ShapeableImageView ivProto = rootView.findViewById(R.id.iv_proto);
            if (ivProto != null) {
                // The root itself must be a FrameLayout, or this cast throws ClassCastException.
                return new ProtoItemBinding((FrameLayout) rootView, frameProto, ivProto);
            }
            missingId = "ivProto";
        } else {
            missingId = "frameProto";
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
