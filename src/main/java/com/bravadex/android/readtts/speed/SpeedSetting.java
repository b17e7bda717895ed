package com.bravadex.android.readtts.speed;

/**
 * 语速设置
 */
public class SpeedSetting {

    private final float speed;

    public SpeedSetting(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
