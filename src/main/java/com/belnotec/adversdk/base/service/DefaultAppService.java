/*
 * Concrete app service with no overrides, which ServiceFactory creates for AppService requests.
 */
package com.belnotec.adversdk.base.service;

public class DefaultAppService extends AppService{
}
