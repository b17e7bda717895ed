/*
 * Abstract job base that nests a two-valued SUCCESS/FAILURE outcome type.
 */
package com.norveza.userpreference.job;

public abstract class Job {
    public enum Result {
        SUCCESS, FAILURE
    }
}
