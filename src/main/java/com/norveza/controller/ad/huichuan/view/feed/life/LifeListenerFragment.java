/*
 * Forwards the fragment's start, resume, pause, stop and destroy callbacks to one optional
 * LifeCycleListener, so that another object can follow the lifecycle of whatever hosts this
 * fragment. Each callback runs the superclass first and then calls the listener only if one is
 * set.
 */
package com.norveza.controller.ad.huichuan.view.feed.life;

import android.app.Fragment;
import android.os.Bundle;

public class LifeListenerFragment extends Fragment {
    /**
     * This is the only receiver: setting a new listener replaces the old one, and null turns
     * forwarding off.
     */
    private LifeCycleListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(LifeCycleListener listener) {
        this.listener = listener;
    }

    /**
     * After this call, later lifecycle callbacks still run the superclass but notify no one, and
     * the fragment drops its reference to the old listener.
     */
    public void clearListener() {
        listener = null;
    }

	@Override
	public void onStart() {
		super.onStart();
        if(listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(listener != null) {
            listener.onStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(listener != null) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(listener != null) {
            listener.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(listener != null) {
            listener.onDestroy();
        }
    }
}
