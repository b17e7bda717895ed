package com.norveza.browser.jsapi;

import com.norveza.controller.api.web.WebViewPlugin;

/**
 * JSService通用服务接口。
 */
public interface IJSServiceProxy extends WebViewPlugin {

}
