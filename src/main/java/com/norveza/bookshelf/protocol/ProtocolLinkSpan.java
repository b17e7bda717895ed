/*
 * A clickable link span drawn in a fixed colour with no underline. A tap opens
 * OriginWebViewActivity with "url" and "title" extras. Type 1 opens the service agreement and any
 * other type opens the privacy policy.
 */
package com.norveza.bookshelf.protocol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.norveza.browser.OriginWebViewActivity;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;

public class ProtocolLinkSpan extends ClickableSpan {

    /**
     * Used both to read the title strings and to start the activity.
     */
    private Context mContext;
    private int mType; //1:服务协议  2:隐私政策

    public ProtocolLinkSpan(Context context, int type) {
        mContext = context;
        mType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // The fixed colour replaces the link colour set by super, and the underline is removed.
        ds.setColor(Color.parseColor("#ff00c98d"));
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // Only 1 picks the service agreement; 2 and every other value fall to the privacy branch.
        if (mType == 1) {
            String title = mContext.getString(R.string.about_agree_user_protocol);
            String url = UrlConstants.getServiceProtocol();
            Intent intent = new Intent(mContext, OriginWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            mContext.startActivity(intent);
        } else {
            String title = mContext.getString(R.string.about_agree_user_private_protocol);
            String url = UrlConstants.getPrivacyProtocol();
            Intent intent = new Intent(mContext, OriginWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            mContext.startActivity(intent);
        }
    }
}
