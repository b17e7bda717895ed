package com.norveza.payment.memberprivilege;

/**
 * Receives the new privilege count each time it changes.
 */
public interface PrivilegeMatchListener {
    void onPrivilegeCountChanged(int count);
}
