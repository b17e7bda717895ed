/*
 * Shows a consent dialog whose text holds two tappable links, one for the service agreement and
 * one for privacy. Style 1 builds the normal text. Any other style builds the second-round text,
 * with a title, a refuse label and the two links on separate lines. Both buttons dismiss the
 * dialog and then report agree or refuse to the listener. The content is built in onCreate, so
 * style and showExitButton must be set through the constructor before show().
 */
package com.norveza.bookshelf.protocol;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.norveza.controller.main.R;
import com.norveza.dialog.StatefulDialog;

public class ProtocolDialog extends StatefulDialog {

    /**
     * Optional. When it is null, the buttons only dismiss the dialog.
     */
    private ProtocolDialogListener listener;
    private boolean showExitButton = false;
    /**
     * 1 selects bindNormalContent; any other value selects bindDoubleContent.
     */
    private int style = 1;

    public ProtocolDialog(Context context, int style, boolean showExitButton) {
        super(context);
        this.style = style;
        this.showExitButton = showExitButton;
    }

    public void setListener(ProtocolDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_introduction_protocol);
        // The back key and outside touches do not close the dialog, which leaves the two buttons
        // to end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Must come after setContentView, since initView looks up views in that layout.
        initView();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected int getDialogType() {
        return 19;
    }


    private void initView() {
        if (style == 1) {
            bindNormalContent();
        } else {
            bindDoubleContent();
        }
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens a
                // follow-up dialog does so after this one is gone.
                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRefuse();
                }
            }
        });
    }

    private void bindNormalContent() {
        Context context = getContext();
        // With no context, nothing is bound and the layout's default texts remain.
        if (context == null) return;
        // The left button gets the exit label only when asked to. Otherwise it keeps the text from
        // the layout.
        if (showExitButton) {
            TextView exitBtn = findViewById(R.id.btn_left);
            exitBtn.setText(context.getResources().getString(R.string.introduction_protocol_exit));
        }
        // The text is built in this order: intro, service link (span type 1), middle text, privacy
        // link (span type 2), closing text.
        TextView descView = findViewById(R.id.dialog_content);
        descView.setText(context.getResources().getString(R.string.introduction_protocol_1));
        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.new_guide_last_item_agree_protocol));
        // The span covers the whole string. EXCLUSIVE_EXCLUSIVE keeps text appended next to it
        // from joining the link.
        spannableString.setSpan(new ProtocolLinkSpan(context, 1), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.append(spannableString);
        descView.append(new SpannableString(context.getResources().getString(R.string.introduction_protocol_2)));
        SpannableString spannableString2 = new SpannableString(context.getResources().getString(R.string.new_guide_last_item_agree_private_protocol));
        spannableString2.setSpan(new ProtocolLinkSpan(context, 2), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.append(spannableString2);
        descView.append(new SpannableString(context.getResources().getString(R.string.introduction_protocol_3)));
        // ClickableSpan only receives taps when a LinkMovementMethod is set. The transparent
        // highlight hides the tint shown on press.
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setHighlightColor(context.getResources().getColor(R.color.transparent));
    }

    /**
     * Unlike the normal style, this one always relabels the left button and sets the title. A
     * newline separates the two links, and no closing text follows.
     */
    private void bindDoubleContent() {
        Context context = getContext();
        if (context == null) return;
        TextView exitBtn = findViewById(R.id.btn_left);
        exitBtn.setText(context.getResources().getString(R.string.introduction_protocol_double_refuse));
        TextView dialogTitle = findViewById(R.id.dialog_title);
        dialogTitle.setText(context.getResources().getString(R.string.introduction_protocol_double_title));
        TextView descView = findViewById(R.id.dialog_content);
        descView.setText(context.getResources().getString(R.string.introduction_protocol_double_1));
        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.new_guide_last_item_agree_protocol));
        spannableString.setSpan(new ProtocolLinkSpan(context, 1), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.append(spannableString);
        descView.append(new SpannableString("\n"));
        SpannableString spannableString2 = new SpannableString(context.getResources().getString(R.string.new_guide_last_item_agree_private_protocol));
        spannableString2.setSpan(new ProtocolLinkSpan(context, 2), 0, spannableString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.append(spannableString2);
        descView.setMovementMethod(LinkMovementMethod.getInstance());
        descView.setHighlightColor(context.getResources().getColor(R.color.transparent));
    }

    public interface ProtocolDialogListener {
        void onAgree();

        void onRefuse();
    }
}
