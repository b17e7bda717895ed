package com.norveza.event;

/**
 * 阅读页中设置项发生变化事件
 */

public class ReaderSettingChangeEvent {

}
