/*
 * Browser page for the monthly membership privileges, which can add a full-width pay button below
 * the page. launchPrivilegePage packs the page settings into intent extras, and onCreate sets the
 * title and then builds the button. A tap creates the pay presenter once and starts a payment
 * tagged with a source of 5 and a fixed page key.
 */
package com.norveza.monthlypay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.browser.BrowserActivity;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.monthlypay.request.PrivilegeRequest;
import com.norveza.skin.SkinViewBinder;

public class MonthlyPrivilegeActivity extends BrowserActivity {
    
    private static final String KEY_SHOW_MONTHLY_BUTTON = "isShowMonthlyButton";
    
    private Button monthlyButton;
    private MonthlyPayPresenter mMonthlyPayPresenter;
    
    /**
     * Only KEY_SHOW_MONTHLY_BUTTON is read in this class, in initMonthlyButton; the other extras
     * are left for the inherited browser page. Note that statis is stored under "status" and
     * position under "titleMode".
     */
    public static void launchPrivilegePage(Activity activity, String title, String url, boolean isShowScrollBarView,
                                           String statis, String position, boolean isShowMonthlyButton) {
        Intent intent = new Intent(activity, MonthlyPrivilegeActivity.class);
        intent.putExtra("pageTitle", title);
        intent.putExtra("targetUrl", url);
        intent.putExtra("isShowScroll", isShowScrollBarView);
        intent.putExtra("status", statis);
        intent.putExtra("titleMode", position);
        intent.putExtra(KEY_SHOW_MONTHLY_BUTTON, isShowMonthlyButton);
        ActivityLauncher.startActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_privilege));
        initMonthlyButton();
    }
    
    private void initMonthlyButton() {
        // A missing extra defaults to true, so callers that do not pass the flag still get the
        // button.
        boolean isShowMonthlyButton = getIntent().getBooleanExtra(KEY_SHOW_MONTHLY_BUTTON, true);
        if (isShowMonthlyButton) {
            monthlyButton = new Button(this);
            // The height is 48 dp converted to pixels for the current screen, for example 144 px
            // at a density of 3.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dip2px(this, 48.0F));
            monthlyButton.setLayoutParams(layoutParams);
            monthlyButton.setGravity(Gravity.CENTER);
            SkinViewBinder.applyPositiveButtonSkin(monthlyButton.getContext(), monthlyButton);
            // Assumes a current user record exists; its two membership states choose the label.
            DbUserInfo userInfo = AccountManagerProvider.getInstance().getCurrentUserInfo();
            String monthlyStatus = userInfo.getMonthlyPaymentState();
            String supperStatus = userInfo.getSupperMonthlyPaymentState();
            // The open text shows only when both the monthly and the super monthly state equal
            // "1". Any other pair, including nulls, shows the renewal text.
            if (TextUtils.equals(monthlyStatus, "1") && TextUtils.equals(supperStatus, "1")) {
                monthlyButton.setText(getString(R.string.monthly_privilege_open_button));
            } else {
                monthlyButton.setText(getString(R.string.monthly_privilege_renewals_button));
            }
            monthlyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter is created on the first tap and reused, so repeated taps share
                    // one instance.
                    if (mMonthlyPayPresenter == null) {
                        mMonthlyPayPresenter = new MonthlyPayPresenter(MonthlyPrivilegeActivity.this);
                    }
                    PrivilegeRequest privilegeRequest = new PrivilegeRequest()
                            .setFrom(5)
                            .setPageKey("my_vip_page");
                    mMonthlyPayPresenter.startPay(privilegeRequest);
                }
            });
            
            addFooterView(monthlyButton);
        }
    }
    
}
