/*
 * Receives the previous and the new user records when the account changes.
 */
package com.norveza.account2;

import com.norveza.database.model.DbUserInfo;

public interface AccountChangeListener {

    void onAccountChanged(DbUserInfo oldAccount, DbUserInfo newAccount);
}
