/*
 * Plain public holder for an int method and two byte arrays, passed to the facade's open and
 * option calls; the arrays are stored by reference, not copied.
 */
package com.bravadex.android.readsdk.bean;

public class CipherParams {
    public int method;
    public byte[] key;
    public byte[] ex;

    public CipherParams(int method, byte[] key, byte[] ex) {
        this.method = method;
        this.key = key;
        this.ex = ex;
    }
}
