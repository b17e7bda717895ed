/*
 * Exposes the app-wide AppConfig debug flag as the switch for this package's debug logging.
 */
package com.norveza.service.push;

import com.norveza.support.global.app.AppConfig;

/**
 * 推送组件常量
 */
public class PushConfig {

    public static final boolean DEBUG = AppConfig.DEBUG;

}
