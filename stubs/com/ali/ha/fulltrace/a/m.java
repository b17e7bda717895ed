/*
 * Stand-in for the full-trace library's obfuscated low-memory event com.ali.ha.fulltrace.a.m.
 */
package com.ali.ha.fulltrace.a;

public class m {
    public float adN;
}
