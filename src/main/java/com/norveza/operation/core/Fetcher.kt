package com.norveza.operation.core

import java.io.IOException

import org.json.JSONObject

/**
 * 真正的网络请求实现
 */
interface Fetcher {

    /**
     * @param params 请求参数
     * @return 具体的业务方返回结果，未处理过，如果还包含着多层
     * {@code
     * {"action1":{...},
     *      "action2":[{...},{...}],
     *      "action3":888}
     * }
     */
    @Throws(IOException::class)
    fun fetch(params: JSONObject): JSONObject

}
