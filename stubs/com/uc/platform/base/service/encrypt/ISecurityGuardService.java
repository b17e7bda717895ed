package com.uc.platform.base.service.encrypt;

/**
 * Stand-in for the UC platform's security guard service, subclassed by the app.
 */
public abstract class ISecurityGuardService {
    protected abstract String getSecureNo();
}
