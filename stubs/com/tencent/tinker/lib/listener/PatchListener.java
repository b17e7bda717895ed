package com.tencent.tinker.lib.listener;

/**
 * Stand-in for Tinker's patch listener: receives a patch file and returns 0 when it is taken.
 */
public interface PatchListener {
    int onPatchReceived(String path);
}
