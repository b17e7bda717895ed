package com.bravadex.android.utils.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记事件订阅方法：public、一个参数（事件类型）。
 * 方法名以 MainThread 结尾时在主线程接收，以 Async 结尾时在后台线程接收，否则在发送线程接收。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
}
