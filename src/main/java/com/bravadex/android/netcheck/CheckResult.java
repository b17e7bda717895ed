/*
 * Holds the outcome of one diagnosis: a state code, the full log text, a user message and the
 * total milliseconds, built only inside this package.
 */
package com.bravadex.android.netcheck;

public class CheckResult {

    /**
     * 结果状态
     */
    public int state = 1;

    /**
     * 诊断日志
     */
    public String log = "";

    /**
     * 错误信息
     */
    public String message = "";

    /**
     * 耗时
     */
    public long totalTime = 0l;

    CheckResult(int state, String log, String message, long time) {
        this.state = state;
        this.log = log;
        this.message = message;
        this.totalTime = time;
    }
}
