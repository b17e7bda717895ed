/*
 * Implements the top-view ad handle over a TopViewAdContainer and the host TopViewAdView callback.
 * show asks the callback to render into the container and passes a runnable that removes the ad
 * with a fade. detach closes through the callback and removes the ad at once. Both paths go
 * through removeAd, which runs only once, detaches the container from its parent and notifies
 * TopViewAdListener watchers.
 */
package com.norveza.ad.topview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bravadex.android.utils.watcher.WatcherManager;

class TopViewAdImpl implements TopViewAd {

    /**
     * Once set, both detach and removeAd do nothing, so closing and removal happen at most once.
     */
    private boolean removed = false;
    private TopViewAdContainer container;
    private TopViewAdView callback;

    public TopViewAdImpl(TopViewAdView callback) {
        this.callback = callback;
    }

    @Override
    public Rect getBounds() {
        if (container == null) {
            return new Rect();
        }
        int[] coords = new int[2];
        container.getLocationInWindow(coords);
        return new Rect(coords[0], coords[1], coords[0] + container.getWidth(), coords[1] + container.getHeight());
    }

    @Override
    public void detach() {
        if (removed) {
            return;
        }
        if (callback != null) {
            callback.closeTopViewAd();
        }
        // Removal here is immediate with no fade, because the exit animation, if any, is driven by
        // the controller.
        removeAd(false);
    }

    @Override
    public boolean show() {
        // Returns false without calling the host when the callback or the container is missing;
        // otherwise the host's result decides whether the controller animates.
        if (callback == null || container == null) {
            return false;
        }
        return callback.showIn(container.getContext(), container, new Runnable() {

            @Override
            public void run() {
                removeAd(true);
            }
        });
    }

    private void removeAd(boolean playAnim) {
        if (removed) {
            return;
        }
        // The flag is set before the container check, so a call with no container still marks the
        // ad as removed.
        removed = true;
        if (container == null) {
            return;
        }

        // Clears container after removing it from any ViewGroup parent, which also makes later
        // update ticks skip setAlpha.
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (container == null) {
                    return;
                }

                ViewParent parent = container.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(container);
                }
                container = null;
                WatcherManager.getProxy(TopViewAdListener.class).onAdRemoved();
            }
        };

        if (playAnim) {
            // A 300 ms fade from alpha 1 to 0. Removal waits for onAnimationEnd, which Android
            // also calls after a cancel.
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (container != null) {
                        float value = (float) animation.getAnimatedValue();
                        container.setAlpha(value);
                    }
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    task.run();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } else {
            task.run();
        }
    }
}
