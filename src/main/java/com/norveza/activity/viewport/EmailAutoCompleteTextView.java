/*
 * An AutoCompleteTextView that suggests complete email addresses. The adapter holds only fixed
 * domain suffixes. performFiltering filters on the text from "@" onward, or on "@" alone while the
 * input is a bare local part. getView and replaceText put the text before "@" in front of the
 * chosen suffix. Gaining focus with text present runs filtering again so the dropdown comes back.
 */
package com.norveza.activity.viewport;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.norveza.controller.main.R;

/**
 * 邮箱账号TextView
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String TAG = "EmailAutoCompleteTextView";

    /**
     * These suffixes are both the adapter's data and the list an exact match is checked against to
     * hide the dropdown.
     */
    private String[] emailSuffixes = new String[]{
            "@qq.com",
            "@163.com",
            "@126.com",
            "@sina.com",
            "@yahoo.com",
            "@gmail.com",
            "@sina.cn",
            "@hotmail.com",
            "@sohu.com",
            "@foxmail.com"
    };

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * 初始化
     *
     * @param context 上下文
     */
    private void init(Context context) {

        // The adapter filters the suffix strings themselves, so filtering keys on the suffix only,
        // never on the name part.
        ArrayAdapter<String> adapter = new EmailSuggestionAdapter(context,
                R.layout.email_auto_complete_item, emailSuffixes);

        setAdapter(adapter);
        setThreshold(1); // 重要，一个字符就开始搜索，默认的2，为2时，用户要打两个字符才能出现自动提示

        // 控件获取焦点,再次弹出自动提示提示
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    String txt = EmailAutoCompleteTextView.this.getText().toString();
                    // An empty field is not filtered on focus.
                    if (!"".equals(txt))
                        EmailAutoCompleteTextView.this.performFiltering(txt, 0);
                }
            }
        });
    }

    /**
     * 选中了自动提示的子项
     *
     * @param text 文字
     */
    @Override
    protected void replaceText(CharSequence text) {

        String autoCompleteStr = EmailAutoCompleteTextView.this.getText()
                .toString();

        int position = autoCompleteStr.indexOf("@");
        if (position != -1) {
            autoCompleteStr = autoCompleteStr.substring(0, position);
        }

        text = autoCompleteStr + text;
        super.replaceText(text);

    }

    /**
     * 输入每个字符，都会触发自动提示提示
     *
     * @param filterText 文字
     */
    @Override
    protected void performFiltering(CharSequence filterText, int keyCode) {
        // 1.获取@符号的位置
        // 2.拿到@前面的字符串
        // 3.获取@后面的字符串,进行过滤,过滤的条件通过匹配之后的后缀的数组列表
        // 4.@符号前面的字符串+自动提示子项
        String filterStr = filterText.toString();
        int poistion = filterStr.indexOf("@");
        if (poistion != -1) {
            // 说明输入@符号之后,获取@符号后面的字符串
            String atAfter = filterStr.substring(poistion);
            boolean isFilter = false;
            for (String suffix : emailSuffixes) {
                // Only an exact, case-sensitive match with a listed suffix closes the dropdown; a
                // partial one keeps filtering.
                if (suffix.equals(atAfter)) {
                    isFilter = true;
                    break;
                }
            }
            if (isFilter) {
                dismissDropDown(); // 关闭下拉框
            } else {
                super.performFiltering(filterStr.substring(poistion),
                        keyCode);
            }
        } else {
            // filterStr可能是一个字母，也可能是一个数字
            String regex = "^[a-zA-Z0-9_]+$";
            // The name part may hold only ASCII letters, digits and underscores before suggestions
            // appear.
            if (filterStr.matches(regex)) {
                super.performFiltering("@", keyCode);
            } else {
                dismissDropDown(); // 关闭下拉框
            }
        }
    }

    /**
     * 自定义ArrayAdapter
     */
    private class EmailSuggestionAdapter extends ArrayAdapter<String> {

        public EmailSuggestionAdapter(Context context, int resource,
                                      String[] objects) {
            super(context, resource, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when one is given; a new row is inflated without a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.email_auto_complete_item, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.tv);

            // The current text is read each time a row is drawn, so the shown prefix follows what
            // the user has typed.
            String autoCompleteStr = EmailAutoCompleteTextView.this
                    .getText().toString();
            int position1 = autoCompleteStr.indexOf("@");
            if (position1 != -1) {
                // 说明用户输入的内容带@符号
                autoCompleteStr = autoCompleteStr.substring(0, position1);
            }

            tv.setText(autoCompleteStr + getItem(position));


            return convertView;
        }

    }


}
