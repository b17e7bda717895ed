/*
 * A confirmation dialog for a book recognised from pasted text. It shows an optional title, the
 * book name and the author from a CommandInfo, and on confirm opens the reader for that book. It
 * reports dialog type 11. UrlCommandHandler registers that type with DialogTalentHelper before
 * showing the dialog, and CommandIdentifyManager declines new commands whenever that helper
 * reports a type above zero.
 */
package com.norveza.service.share.command;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.bookcoverweb.ReadFromCoverLauncher;
import com.norveza.controller.main.R;
import com.norveza.dialog.StatefulDialog;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

public class CommandDialog extends StatefulDialog {

    private static final String TAG = CommonUtils.addSqPrefix("CommandIdentifyDialog");

    private Activity mActivity;

    private CommandInfo commandInfo;

    public CommandDialog(Activity context, CommandInfo commandInfo) {
        super(context);
        this.mActivity = context;
        this.commandInfo = commandInfo;
        getWindow().setWindowAnimations(R.style.checkin_dialog_window_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_command);
        // A null CommandInfo closes the dialog right after the content view is set, before
        // initView would dereference it.
        if (commandInfo == null) {
            dismiss();
            return;
        }
        if (AppConfig.DEBUG) {
            AppLog.i(TAG, "commandInfo :: title: " + commandInfo.getTitle()
                    + ", bookname:" + commandInfo.getBookName()
                    + ", author:" + commandInfo.getAuthor()
                    + ", bookId:" + commandInfo.getBookId()
            );
        }
        initView();
    }

    private void initView() {
        // With no title, the whole title row is hidden rather than showing an empty line.
        if (TextUtils.isEmpty(commandInfo.getTitle())) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(commandInfo.getTitle());
        }

        TextView bookNameView = (TextView) findViewById(R.id.bookname);
        // The book name goes through the book_name format string, while the author is shown as
        // given.
        bookNameView.setText(getContext().getString(R.string.book_name, commandInfo.getBookName()));

        TextView authorView = (TextView) findViewById(R.id.author);
        authorView.setText(commandInfo.getAuthor());

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reader with an empty source string, then closes this dialog.
                ReadFromCoverLauncher.openReaderWithSource(mActivity, commandInfo.getBookId(),
                        commandInfo.getBookName(), commandInfo.getAuthor(), "");
                dismiss();
            }
        });
    }

    @Override
    protected int getDialogType() {
        return 11;
    }
}
