/*
 * Binds the item_proto_header layout to a typed holder that exposes its title TextView. inflate
 * always inflates detached, adds the root to the parent itself when asked, and passes the tree to
 * bind, which checks that the required view exists and wraps the root.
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

/**
 * Proto header.
 */
public final class ProtoHeaderBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvTitle;

    private ProtoHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProtoHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Attaching is done by hand below rather than by passing true here, so the returned View
        // is always the inflated root and not the parent.
        View root = inflater.inflate(R.layout.item_proto_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProtoHeaderBinding bind(@NonNull View rootView) {

        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        if (tvTitle == null) {
            throw new NullPointerException("Missing required view with ID: ".concat("tvTitle"));
        }

        // The root must be a ConstraintLayout; any other view type fails this cast with
        // ClassCastException.
        return new ProtoHeaderBinding((ConstraintLayout) rootView, tvTitle);
    }
}
