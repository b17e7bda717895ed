package com.norveza.y4.font2;

/**
 * flag 标记相关工具类
 */
public class FlagUtils {

    /**
     * 判断 flag 第一个 bit 是否未置位
     *
     * @param flag flag 标记位
     * @return  true 是，false 否
     */
    public static boolean isFirstBitClear(int flag) {
        // flag 第一个bit
        int firstFlag = 1;
        // The result is true when bit 0 is not set. For example, flag 2 gives true and flag 3
        // gives false.
        return (flag & firstFlag) != firstFlag;
    }

    /**
     * 判断 flag 第二个 bit 是否置位
     *
     * @return  true 是，false 否
     */
    public static boolean isSecondBitSet(int flag) {
        int secondFlag = 2;
        // The result is true when bit 1 is set. For example, flag 2 or 3 gives true and flag 1
        // gives false.
        return (flag & secondFlag) == secondFlag;
    }
}
