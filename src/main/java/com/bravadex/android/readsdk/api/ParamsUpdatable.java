/*
 * Declares one hook that receives a new set of ReaderParams.
 */
package com.bravadex.android.readsdk.api;

public interface ParamsUpdatable {
    void updateParams(ReaderParams params);
}
