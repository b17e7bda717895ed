/*
 * Holds ten per-slot on/off flags in one shared instance: disableSlot turns a slot off and
 * isSlotEnabled reads it back. A read reports the stored flag only while the device is on a
 * connected, non-WiFi network. A read in any other network state turns every slot back on and
 * returns false, so a slot disabled earlier is forgotten the first time it is checked off mobile
 * data.
 */
package com.norveza.common;

import com.bravadex.android.utils.NetworkUtils;

/**
 * 功能开关管理类
 *
 * 管理 10 个独立的功能开关槽位（slot），支持按 slot 禁用功能；
 * 只在已连接且非 WiFi 的网络下读取槽位状态，其他情况下全部重置。
 */
public class FeatureSwitches {

    /**
     * Created eagerly when the class loads; the flags below have no synchronization.
     */
    private static FeatureSwitches instance = new FeatureSwitches();

    public static FeatureSwitches getInstance() {
        return instance;
    }

    /**
     * Every slot starts enabled, so a slot reads false on mobile data only after disableSlot has
     * been called for it.
     */
    private boolean slotEnabled1 = true;
    private boolean slotEnabled2 = true;
    private boolean slotEnabled3 = true;
    private boolean slotEnabled4 = true;
    private boolean slotEnabled5 = true;
    private boolean slotEnabled6 = true;
    private boolean slotEnabled7 = true;
    private boolean slotEnabled8 = true;
    private boolean slotEnabled9 = true;
    private boolean slotEnabled10 = true;

    /**
     * 重置所有槽位为启用状态
     */
    private void resetSlots() {
        slotEnabled1 = true;
        slotEnabled5 = true;
        slotEnabled2 = true;
        slotEnabled3 = true;
        slotEnabled4 = true;
        slotEnabled6 = true;
        slotEnabled7 = true;
        slotEnabled8 = true;
        slotEnabled9 = true;
        slotEnabled10 = true;
    }

    /**
     * 禁用指定槽位的功能
     *
     * @param slot 槽位编号 (1-10)
     */
    public void disableSlot(int slot) {
        // Numbers outside 1 to 10 reach the default branch and change nothing.
        switch (slot) {
            case 1:
                slotEnabled1 = false;
                break;
            case 2:
                slotEnabled2 = false;
                break;
            case 3:
                slotEnabled3 = false;
                break;
            case 4:
                slotEnabled4 = false;
                break;
            case 5:
                slotEnabled5 = false;
                break;
            case 6:
                slotEnabled6 = false;
                break;
            case 7:
                slotEnabled7 = false;
                break;
            case 8:
                slotEnabled8 = false;
                break;
            case 9:
                slotEnabled9 = false;
                break;
            case 10:
                slotEnabled10 = false;
                break;
            default:
                break;
        }
    }

    /**
     * 检查指定槽位的功能是否启用
     *
     * 仅在已连接且非 WiFi 的网络下返回槽位状态；
     * 其他情况下重置所有槽位并返回 false
     *
     * @param slot 槽位编号 (1-10)
     * @return true 表示功能已启用
     */
    public boolean isSlotEnabled(int slot) {
        if (NetworkUtils.isNetworkConnected() && !NetworkUtils.isWifi()) {
            // Starts as true, so a slot number outside 1 to 10 reads as enabled on mobile data.
            // Example: isSlotEnabled(0) on a connected cellular link returns true, while the same
            // call on WiFi returns false.
            boolean enabled = true;
            switch (slot) {
                case 1:
                    enabled = slotEnabled1;
                    break;
                case 2:
                    enabled = slotEnabled2;
                    break;
                case 3:
                    enabled = slotEnabled3;
                    break;
                case 4:
                    enabled = slotEnabled4;
                    break;
                case 5:
                    enabled = slotEnabled5;
                    break;
                case 6:
                    enabled = slotEnabled6;
                    break;
                case 7:
                    enabled = slotEnabled7;
                    break;
                case 8:
                    enabled = slotEnabled8;
                    break;
                case 9:
                    enabled = slotEnabled9;
                    break;
                case 10:
                    enabled = slotEnabled10;
                    break;
                default:
                    break;
            }
            return enabled;
        }

        // Reached when offline or on WiFi, and the reset is a side effect of the read. Example:
        // disableSlot(3), then isSlotEnabled(3) on WiFi, re-enables slot 3 for later cellular
        // reads.
        resetSlots();
        return false;
    }
}
