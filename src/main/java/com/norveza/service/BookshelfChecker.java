/*
 * Grants the permission check exactly when ProtocolDisplayManager says the protocol still needs to
 * be shown.
 */
package com.norveza.service;

import com.norveza.bookshelf.protocol.ProtocolDisplayManager;
import com.norveza.controller.account.PermissionChecker;

public class BookshelfChecker implements PermissionChecker {

    @Override
    public boolean hasPermission() {
        return ProtocolDisplayManager.needShowProtocol();
    }
}
