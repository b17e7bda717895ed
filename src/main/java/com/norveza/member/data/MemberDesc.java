/*
 * Wraps one description string as the data for the description row.
 */
package com.norveza.member.data;

public class MemberDesc {
    private String desc;

    public MemberDesc(String desc) {
        this.desc = desc;
    }
}
