package com.norveza.model.bean.gson;

import java.io.Serializable;

/**
 * The user's transaction state in a book's discount activity.
 */
public class PrivilegeInfoTransactionInfo implements Serializable {

    private int transactionStatus;

    public int getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(int transactionStatus) {
        this.transactionStatus = transactionStatus;
    }
}
