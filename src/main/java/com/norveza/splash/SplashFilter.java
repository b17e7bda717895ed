/*
 * Decides whether a splash may appear over a given activity, and holds a one-shot skip flag. The
 * static block fills an exemption list with the splash, permission and push activities, plus
 * third-party ad activities looked up by name. shouldSkipSplash checks that list, then the
 * SplashGuard interface, then a configured blacklist. markSkipNext sets a static flag that
 * consumeSkipFlag reads and clears. SplashHelper and UnlockSplashManager both call
 * shouldSkipSplash before consumeSkipFlag.
 */
package com.norveza.splash;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.permission.PermissionActivity;
import com.norveza.permission.PermissionDialogActivity;
import com.norveza.service.push.PushClickActivity;
import com.norveza.support.appconfig.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashFilter {

    // 以下页面中不显示开屏
    private static final List<Class<? extends Activity>> splashExemptActivities = new ArrayList<>();

    // 为 true 时跳过下一次开屏
    private static AtomicBoolean skipFlag = new AtomicBoolean(false);

    static {
        // ** 冷启动页面 **
        splashExemptActivities.add(SplashActivity.class);

        // ** 热启动页面 **
        splashExemptActivities.add(HotSplashActivity.class);    // 热启动Activity

        // ** 权限相关页面 **
        splashExemptActivities.add(PermissionDialogActivity.class); // 权限申请过渡页面
        splashExemptActivities.add(PermissionActivity.class);       // 权限申请页面

        // ** 推送页面 **
        splashExemptActivities.add(PushClickActivity.class);        // 推送消息点击Activity

        // ** 第三方广告页面 **
        registerActivityClass("com.bytedance.sdk.openadsdk.activity.base.TTRewardVideoActivity");
        registerActivityClass("com.bytedance.sdk.openadsdk.activity.base.TTRewardExpressVideoActivity");
        registerActivityClass("com.qq.e.ads.PortraitADActivity");
        registerActivityClass("com.qq.e.ads.RewardvideoPortraitADActivity");
        registerActivityClass("com.elravo.adn.huichuan.view.rewardvideo.HCRewardVideoActivity");
    }

    /**
     * Looking classes up by name lets the list include third-party activities that may be absent
     * at runtime. A missing class is skipped, and the remaining names are still registered.
     */
    private static void registerActivityClass(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            splashExemptActivities.add((Class<? extends Activity>) clazz); // 添加到列表中
        } catch (ClassNotFoundException e) {
            // 类不存在时忽略
        }
    }

    /**
     * The list is matched by exact Class equality through contains, so a subclass of a listed
     * activity is not exempt.
     */
    static boolean shouldSkipSplash(Activity activity) {

        // 前台页面在免除集合中
        if (splashExemptActivities.contains(activity.getClass())) {
            return true;
        }

        // 页面自身声明不允许展示开屏
        if ((activity instanceof SplashGuard)) {
            SplashGuard splashGuard = (SplashGuard) activity;
            if (!splashGuard.isSplashAllowed()) {
                return true;
            }
        }

        // 配置的黑名单页面不展示开屏
        String[] blackList = AppConfig.getStringArray("hotSplashBlackList");
        // Entries are compared with the fully qualified name from getName(), so the configured
        // blacklist must use that form.
        if (blackList.length > 0) {
            String className = activity.getClass().getName();
            for (String blackActivityName : blackList) {
                if (TextUtils.equals(className, blackActivityName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 标记下一次开屏跳过
     */
    public static void markSkipNext(int splashCode, String message) {
        skipFlag.set(true);
    }

    /**
     * 消费跳过请求，消费完后将标志清除，不影响下次广告展示
     */
    static boolean consumeSkipFlag() {
        // The flag is read and then cleared, so one mark suppresses only the next splash attempt
        // that reaches this check.
        if (skipFlag.get()) {
            skipFlag.set(false);
            return true;
        }

        return false;
    }
}
