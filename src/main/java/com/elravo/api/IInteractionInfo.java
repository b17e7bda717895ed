package com.elravo.api;

/**
 * 开屏互动广告（摇一摇、滑动等）的互动信息，内容由广告源给出
 */
public interface IInteractionInfo {

    Object getInteractionInfo();
}
