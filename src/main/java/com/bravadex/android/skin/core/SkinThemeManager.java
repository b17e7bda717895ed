/*
 * Process-wide subject that tells registered skin views to restyle themselves, built on
 * java.util.Observable. Each ISkinView is wrapped in an ObserverWrapper that holds only a weak
 * reference, so registering does not keep an activity or dialog alive. A wrapper whose view has
 * been collected removes itself on the next notification. notifyThemeChanged marks the observable
 * changed and calls onThemeUpdate on every live view.
 */
package com.bravadex.android.skin.core;

import android.os.Build;

import com.bravadex.android.skin.SkinInstaller;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.skin.observer.SkinSubject;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * 换肤管理类，ISkinView通过调用该类的 {@link #registerObserver(ISkinView) }方法 将
 * 自己注册到该管理类，通过调用 {@link #notifyThemeChanged() } 方法，
 * 通知到所有已注册的ISkinView更新自己。
 */
public class SkinThemeManager extends Observable implements SkinSubject {

    private static volatile SkinThemeManager instance;

    public static SkinSubject getInstance() {
        if(instance == null) {
            synchronized (SkinThemeManager.class) {
                if (instance == null) {
                    instance = new SkinThemeManager();
                }
            }
        }
        return instance;
    }

    private SkinThemeManager() {
    }

    private static class ObserverWrapper implements Observer {
        private final WeakReference<ISkinView> skinObserverRef;

        public ObserverWrapper(ISkinView skinObserver) {
            skinObserverRef = new WeakReference<>(skinObserver);
        }

        @Override
        public void update(Observable observable, Object data) {
            ISkinView skinObserver = skinObserverRef.get();
            if (skinObserver != null) {
                try {
                    skinObserver.onThemeUpdate();
                } catch (Exception e) {
                    // Outside debug builds the exception is swallowed, so the remaining observers
                    // are still notified. In debug it is rethrown, which stops the notification
                    // loop.
                    if (SkinInstaller.isDebug()) {
                        e.printStackTrace();
                        throw new RuntimeException("Call onThemeUpdate on " + skinObserver, e);
                    }
                }
            } else {
                // 被回收的观察者自行注销
                observable.deleteObserver(this);
            }
        }

        /**
         * equals and hashCode use the wrapped view. That lets unregisterObserver delete a
         * registration using a brand-new wrapper, and lets Observable's duplicate check ignore a
         * second registration of the same view.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ObserverWrapper that = (ObserverWrapper) o;
            ISkinView observer1 = skinObserverRef.get();
            ISkinView observer2 = that.skinObserverRef.get();
            // Both branches compare the same way; java.util.Objects is only available from API 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Objects.equals(observer1, observer2);
            } else {
                return observer1 == observer2 || (observer1 != null && observer1.equals(observer2));
            }
        }

        @Override
        public int hashCode() {
            ISkinView observer = skinObserverRef.get();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Objects.hash(observer);
            } else {
                return observer != null ? observer.hashCode() : 0;
            }
        }
    }

    @Override
    public void registerObserver(ISkinView observer) {
        addObserver(new ObserverWrapper(observer));
    }

    @Override
    public void unregisterObserver(ISkinView observer) {
        deleteObserver(new ObserverWrapper(observer));
    }

    @Override
    public void attachObserver(ISkinView observer) {
        registerObserver(observer);
    }

    @Override
    public void notifyThemeChanged() {
        // Observable.notifyObservers does nothing unless setChanged was called first, and it
        // clears the flag again after notifying.
        setChanged();
        notifyObservers();
    }
}
