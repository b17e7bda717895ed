package com.bravadex.android.utils.watcher;

/**
 * All watcher interface must extends from this interface. <br>
 * 所有观察者借口需要继承此接口
 */
public interface Watcher {

}
