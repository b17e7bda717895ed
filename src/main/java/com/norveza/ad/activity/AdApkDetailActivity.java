package com.norveza.ad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.controller.lite.R;

/**
 * 下载类广告的应用详情页：隐私协议图片，或调用权限列表
 */
public class AdApkDetailActivity extends Activity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_IS_IMAGE = "is_image";

    /**
     * @param content 图片地址（isImage 为 true 时）或要展示的文字
     */
    public static void openDetail(Activity activity, String title, String content, boolean isImage) {
        Intent intent = new Intent(activity, AdApkDetailActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_IS_IMAGE, isImage);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_apk_detail);
        Intent intent = getIntent();
        String content = intent.getStringExtra(EXTRA_CONTENT);
        ((TextView) findViewById(R.id.ad_apk_detail_title)).setText(intent.getStringExtra(EXTRA_TITLE));
        findViewById(R.id.ad_apk_detail_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NorvezaNetImageView imageView = findViewById(R.id.ad_apk_detail_image);
        TextView textView = findViewById(R.id.ad_apk_detail_text);
        if (intent.getBooleanExtra(EXTRA_IS_IMAGE, false)) {
            textView.setVisibility(View.GONE);
            imageView.setImageUrl(content);
        } else {
            imageView.setVisibility(View.GONE);
            textView.setText(content);
        }
    }
}
