package com.elravo.api;

/**
 * 接收一次广告请求任务过程中的 TaskEvent
 */
public interface IAdTaskEventListener {

    void onEvent(TaskEvent taskEvent);
}
