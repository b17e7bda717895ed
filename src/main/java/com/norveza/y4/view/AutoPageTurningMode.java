package com.norveza.y4.view;

/**
 * 自动翻页方式：仿真翻页、平滑滚动。设置中按序号保存。
 */
public enum AutoPageTurningMode {
    AUTO_MODE_SIMULATION,
    AUTO_MODE_SMOOTH;

    /**
     * 按保存的序号取方式，无效序号取平滑滚动
     */
    public static AutoPageTurningMode getPageTurningMode(int ordinal) {
        AutoPageTurningMode[] modes = values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : AUTO_MODE_SMOOTH;
    }
}
