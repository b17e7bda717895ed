/*
 * Stand-in for orange's com.taobao.orange.ICandidateCompare: compares a candidate value with a
 * rule's value.
 */
package com.taobao.orange;

public interface ICandidateCompare {
    boolean equals(String clientVal, String serverVal);

    boolean isGreaterThan(String clientVal, String serverVal);

    boolean isLessThan(String clientVal, String serverVal);

    boolean isGreaterOrEqual(String clientVal, String serverVal);

    boolean isLessOrEqual(String clientVal, String serverVal);

    boolean isNotEqual(String clientVal, String serverVal);

    boolean isPrefixOf(String clientVal, String serverVal);

    boolean isSuffixOf(String clientVal, String serverVal);
}
