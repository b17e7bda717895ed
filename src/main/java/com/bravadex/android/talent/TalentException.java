package com.bravadex.android.talent;

/**
 * Talent 装配失败。
 */
public class TalentException extends RuntimeException {
    public TalentException(String message) {
        super(message);
    }
}
