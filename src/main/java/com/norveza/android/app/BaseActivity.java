/*
 * Base for the app's activities, built on a talent container. configTalentList picks the talents:
 * activity stack, slide back, one of two skin talents chosen by UiTypeConfig, and the base
 * activity talent. Most public methods look a talent up and quietly do nothing when it is absent.
 * Window brightness follows BrightnessManager only between onPostResume and onPause, and
 * setBrightness writes to the window only if the launching intent did not turn that off. The class
 * also keeps the last shown permission dialog, dismissing it in onDestroy, and forwards
 * configuration changes to an optional ConfigChangeListener.
 */
package com.norveza.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.observer.DynamicView;
import com.bravadex.android.talent.Talent;
import com.bravadex.android.talent.TalentContainerActivity;
import com.bravadex.android.talent.baseact.BaseActivityTalent;
import com.bravadex.android.talent.baseact.IMsgAlertListener;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.talent.permission.PermissionClickListener;
import com.bravadex.android.talent.permission.PermissionTalent;
import com.bravadex.android.talent.skin.SkinTalent;
import com.bravadex.android.talent.skin.SkinTalent2;
import com.bravadex.android.talent.slideback.SlideBackTalent;
import com.bravadex.android.talent.slideback.activitystack.ActivityStackTalent;
import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.norveza.android.brightness.BrightnessManager;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.utils.PermissionRequester;
import com.norveza.android.utils.PermissionUIHelper;
import com.norveza.base.toast.ToastHelper;
import com.norveza.UiTypeConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends TalentContainerActivity implements
        DynamicView {
    private static final String TAG = "BaseActivity";

    /**
     * 权限申请拒绝再次显示的类型
     */
    private static final String KEY_PERMISSION_TYPE = "DynamicPermissonType";
    /**
     * 窗口亮度改变需求标签
     */
    public static final String NEED_CHANGE_WINDOW_BRIGHTNESS = "need_change_window_brightness";
    // 缺省状态下是否需要改变窗口亮度
    public static final boolean DEFAULT_CHANGE_WINDOW_BRIGHTNESS = true;

    public interface Callback2 {
        void onFinish();
    }

    /**
     * 当前是否需要改变窗口亮度
     */
    private boolean mNeedChangeWindowBrightness = true;

    /**
     * Set through setEventListener; onConfigurationChanged is the only caller here and always
     * passes isFirst as false.
     */
    protected ConfigChangeListener eventListener;

    /**
     * 权限申请对话框
     */
    private SqAlertDialog mPermissionDialog;

    public void setEventListener(final ConfigChangeListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Runs before super.onCreate and does nothing unless getTalent finds a PermissionTalent;
        // configTalentList itself never lists one, so a subclass has to add it in
        // appendCustomTalent.
        setAutoCheckNecessaryPermission(false);
        super.onCreate(savedInstanceState);
        // Reads the per-launch brightness flag from the intent before any resume can register for
        // brightness changes.
        setNeedChangeWindowBrightness();
        handleMsgShow();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registration here pairs with the unregister in onPause, so the activity only follows
        // brightness changes while it is in the foreground.
        setWindowBrightness();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消观察屏幕亮度变化监听
        BrightnessManager.getInstance().unregisterObserver(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left attached to an
        // activity being destroyed.
        dismissPermissionApplyDialog();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (eventListener != null) {
            eventListener.onConfigChanged(this, newConfig, false);
        }
    }

    public Pair<String, String> getPageUTParams() {
        // Returns null by default; subclasses override it to supply their own pair.
        return null;
    }

    /**
     * 弹出toast提示
     *
     * @param msg 提示内容
     */
    public void showMsg(final String msg) {
        ToastHelper.showShortToast(msg);
    }

    /**
     * @Return SystemBarTintManager
     */
    public SystemBarTintManager getSystemBarTintManager() {
        // Null when no BaseActivityTalent is present, so callers must check the result.
        BaseActivityTalent baseActivityTalent = getTalent(BaseActivityTalent.class);
        if (baseActivityTalent != null) {
            return baseActivityTalent.getSystemBarTintManager();
        }
        return null;
    }

    /**
     * 是否支持SystemBarTint
     *
     * @return ：是否支持SystemBarTint
     */
    public static boolean isSupportedSystemBarTint() {
        return SystemBarTintManager.isSupportedSystemBarTint();
    }

    /**
     * 设置是否需要改变窗口亮度
     */
    private void setNeedChangeWindowBrightness() {
        Intent data = getIntent();
        if (data != null) {
            // A missing extra gives DEFAULT_CHANGE_WINDOW_BRIGHTNESS (true); a null intent leaves
            // the field at its initial true.
            mNeedChangeWindowBrightness = data.getBooleanExtra(
                    NEED_CHANGE_WINDOW_BRIGHTNESS,
                    DEFAULT_CHANGE_WINDOW_BRIGHTNESS);
        }
    }

    /**
     * 设置窗口亮度
     */
    private void setWindowBrightness() {
        // 注册屏幕亮度变化观察者
        BrightnessManager.getInstance().registerObserver(this);
    }

    /**
     * 是否跟随夜间模式亮度变化
     */
    protected boolean followNightBrightness() {
        return true;
    }

    /**
     * 设置窗口亮度
     *
     * @param brightness 窗口亮度，范围是：0 ～ 1
     */
    public void setBrightness(float brightness) {
        // When the intent turned brightness changes off, every call is ignored.
        if (mNeedChangeWindowBrightness) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Skips rewriting the window attributes when the value is unchanged; Float.compare
            // also treats two NaN values as equal.
            if (Float.compare(params.screenBrightness, brightness) != 0) {
                params.screenBrightness = brightness;
                getWindow().setAttributes(params);
            }
        }
    }

    private void handleMsgShow() {
        BaseActivityTalent baseActivityTalent = getTalent(BaseActivityTalent.class);
        if (baseActivityTalent != null) {
            // Messages raised by the talent go to a short toast, the same path as showMsg.
            baseActivityTalent.setIMsgAlertListener(new IMsgAlertListener() {
                @Override
                public void showToast(String msg) {
                    ToastHelper.showShortToast(msg);
                }
            });
        }
    }

    @Override
    public void dynamicAddView(View view, List<SkinAttr> pAttrs) {
        // The skin talent is chosen by the same UiTypeConfig check as configTalentList, so the
        // view goes to whichever of the two talents was configured; if none is found, the view is
        // not registered.
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            final SkinTalent2 skinTalent2 = getTalent(SkinTalent2.class);
            if (skinTalent2 != null) {
                skinTalent2.dynamicAddView(view, pAttrs);
            }
        } else {
            SkinTalent skinTalent = getTalent(SkinTalent.class);
            if (skinTalent != null) {
                skinTalent.dynamicAddView(view, pAttrs);
            }
        }
    }

    @Override
    public void dynamicRemoveView(View view, List<Class> viewAttr) {
        // Mirrors dynamicAddView, so removal goes to the same skin talent that registration used.
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            final SkinTalent2 talent2 = getTalent(SkinTalent2.class);
            if (talent2 != null) {
                talent2.dynamicRemoveView(view, viewAttr);
            }
        } else {
            SkinTalent skinTalent = getTalent(SkinTalent.class);
            if (skinTalent != null) {
                skinTalent.dynamicRemoveView(view, viewAttr);
            }
        }
    }

    /**
     * 设置Activity支持滑动返回
     *
     * @param slidable :true -- 支持，false -- 不支持
     */
    public void setSlideable(boolean slidable) {
        SlideBackTalent slideBackTalent = getTalent(SlideBackTalent.class);
        if (null != slideBackTalent) {
            // No-op when the slide-back talent is absent.
            slideBackTalent.setEnable(slidable);
        }
    }

    /**
     * 获取Activity滑动返回支持状态
     *
     * @return :true -- 当前活动支持滑动，false -- 当前活动不支持滑动
     */
    public boolean isSlideable() {
        SlideBackTalent slideBackTalent = getTalent(SlideBackTalent.class);
        // Reports false when the slide-back talent is absent, not only when it is disabled.
        return (null != slideBackTalent) && slideBackTalent.isEnable();
    }

    /**
     * 设置容器活动窗口的背景色
     *
     * @param backgroundColor ：窗口的背景色
     */
    public void setWindowBackgroundColor(int backgroundColor) {
        BaseActivityTalent baseActivityTalent = getTalent(BaseActivityTalent.class);
        if (baseActivityTalent != null) {
            baseActivityTalent.setWindowBackgroundColor(backgroundColor);
        }
    }

    /**
     * 设置是否自动检查各个需要权限并申请
     *
     * @param autoCheck : true，自动检查各个需要权限并申请，false，不自动检查各个需要权限并申请
     */
    public void setAutoCheckNecessaryPermission(final boolean autoCheck) {
        PermissionTalent permissionTalent = getTalent(PermissionTalent.class);
        if (permissionTalent != null) {
            permissionTalent.setAutoCheckNecessaryPermission(autoCheck);
        }
    }

    /**
     * 显示权限申请对话框
     *
     * @param strTitleResId     标题文字资源ID
     * @param strPosBtnResId    确定按钮文字资源ID
     * @param strNegBtnResId    取消按钮文字资源ID
     * @param permissionListener 权限对话框按键监听接口
     */
    protected void showPermissionApplyDialog(final int strTitleResId,
                                             final int strPosBtnResId,
                                             final int strNegBtnResId,
                                             final PermissionClickListener permissionListener) {
        // An id of -1 for any of the three texts is rejected with a RuntimeException before a
        // dialog is built.
        if (strTitleResId == -1 || strNegBtnResId == -1
                || strPosBtnResId == -1) {
            throw new RuntimeException("PermissionDialog Resources ID error");
        }
        // Each call replaces the stored reference, so isPermissionApplyDialogShowing,
        // dismissPermissionApplyDialog and onDestroy see only the latest dialog.
        mPermissionDialog = PermissionUIHelper.showPermissionDialog(
                this,
                strTitleResId,
                strNegBtnResId,
                strPosBtnResId,
                new PermissionRequester.PermissionDialogCallback() {

                    @Override
                    public void onCancel(DialogInterface dialog, int which) {
                        // With a null listener both buttons only do what the dialog itself does.
                        if (permissionListener != null) {
                            permissionListener.onCancel(dialog, which);
                        }

                    }

                    @Override
                    public void onPositive(DialogInterface dialog, int which) {
                        if (permissionListener != null) {
                            permissionListener.onPositive(dialog, which);
                        }
                    }
                });
        // 显示对话框
        if (!mPermissionDialog.isShowing()) {
            mPermissionDialog.show();
        }
    }

    /**
     * 权限申请对话框是否显示
     *
     * @return : true : 对话框已显示, false: 对话框没有显示
     */
    protected boolean isPermissionApplyDialogShowing() {
        return mPermissionDialog != null && mPermissionDialog.isShowing();
    }

    /**
     * 隐藏权限申请对话框
     */
    public void dismissPermissionApplyDialog() {
        if (mPermissionDialog != null) {
            mPermissionDialog.dismiss();
        }
    }

    @Override
    protected List<Class<? extends Talent>> configTalentList() {
        List<Class<? extends Talent>> list = new ArrayList<Class<? extends Talent>>();
        // Talents are listed in a fixed order, and the subclass hook runs last, so custom talents
        // always follow the built-in ones.
        list.add(ActivityStackTalent.class);
        list.add(SlideBackTalent.class);
        if (UiTypeConfig.getInstance().isTypeTwo()) {
            list.add(SkinTalent2.class);
        } else {
            list.add(SkinTalent.class);
        }
        list.add(BaseActivityTalent.class);
        // The hook adds in place to the list that is then returned, so anything a subclass appends
        // is used as configured.
        appendCustomTalent(list);
        return list;
    }

    /**
     * 补充自定义的Talent到Talent列表
     *
     * @param talentList : 已有的Talent列表
     */
    protected void appendCustomTalent(List<Class<? extends Talent>> talentList) {
    }

    public interface ConfigChangeListener {
        /**
         * 当配置进行了改变的时候回调
         *
         * @param activity    配置改变的Activity
         * @param configuration 改变后的配置
         */
        void onConfigChanged(Activity activity, Configuration configuration, boolean isFirst);
    }

    @Override
    public Resources getResources() {
        // Runs on every call, loading resources from installed split modules into the base
        // Resources before they are returned.
        SplitInstallHelper.loadResources(this, super.getResources());
        return super.getResources();
    }
}
