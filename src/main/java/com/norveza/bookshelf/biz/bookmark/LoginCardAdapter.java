/*
 * Shows a single login prompt card on the bookshelf. createItemViewHolder inflates its layout, and
 * bindItem attaches a tap handler to the card container that starts login through LoginManager.
 * Binding errors are caught and printed.
 */
package com.norveza.bookshelf.biz.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.d;
import com.norveza.bookshelf.container.ShelfViewHolder;
import com.norveza.bookshelf.container.ShelfVLayoutAdapter;
import com.norveza.controller.main.R;
import com.norveza.user.LoginManager;

public class LoginCardAdapter extends ShelfVLayoutAdapter {

    public LoginCardAdapter(Context context, d layoutHelper) {
        super(context, layoutHelper, 1);
    }

    @Override
    public ShelfViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View displayView =
                    LayoutInflater.from(mContext).inflate(R.layout.bookshelf_user_login_layout, parent, false);
        return new ShelfViewHolder(displayView);
    }

    @Override
    public void bindItem(final ShelfViewHolder holder, final int position) {
        super.bindItem(holder, position);
        try {
            //可见的item顶层控件
            ViewGroup loginContainer = (ViewGroup) holder.itemView.findViewById(
                    R.id.bookshelf_user_login_card_container);
            // Taps go straight to login, with no fast-click or edit-mode check.
            loginContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                   login();
                }
            });

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * No listener is passed, so nothing in this adapter reacts to the login result.
     */
    private void login(){
        LoginManager.login(mContext);
    }
}
