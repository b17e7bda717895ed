/*
 * Forwards the fragment's start, stop, resume, pause and destroy callbacks to one
 * LifeCycleListener, each after the framework's own handling, so the listener follows the host's
 * lifecycle. With no listener set, the callbacks do nothing extra.
 */
package com.norveza.controller.ad.common.view.feed.life;

import android.app.Fragment;
import android.os.Bundle;

public class LifeListenerFragment extends Fragment {
    private LifeCycleListener lifeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only the latest listener receives callbacks; a new one replaces the old, and null stops
     * forwarding.
     */
    public void setLifeListener(LifeCycleListener listener) {
        this.lifeListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(lifeListener !=null){
            lifeListener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(lifeListener !=null){
            lifeListener.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(lifeListener !=null){
            lifeListener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(lifeListener !=null){
            lifeListener.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(lifeListener !=null){
            lifeListener.onDestroy();
        }
    }
}
