/*
 * Implements PrefetchHandler but declares only three private string constants, two of them
 * Prefetch action names, and no methods.
 */
package android.taobao.windvane.prefetch;

import com.taobao.weaver.prefetch.PrefetchHandler;

/**
 * WindVane 预加载处理器
 * 
 */
public class WindVanePrefetchHandler implements PrefetchHandler {
    private static String REQUEST_DATA = "Prefetch.requestData";
    private static String GET_DATA = "Prefetch.getData";
    private static String TEST = "test";
}
