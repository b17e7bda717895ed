package com.taobao.wireless.security.sdk.securesignature;

import com.taobao.wireless.security.sdk.SecurityGuardParamContext;

/**
 * Stand-in for SecurityGuard's (older sdk API) request signing component.
 */
public interface ISecureSignatureComponent {
    String signRequest(SecurityGuardParamContext context);
}
