/*
 * Callback interface whose single method receives a privilege count as an int.
 */
package com.norveza.payment.memberprivilege;

public interface PrivilegeSelectListener {
    void onPrivilegeCountChanged(int count);
}
