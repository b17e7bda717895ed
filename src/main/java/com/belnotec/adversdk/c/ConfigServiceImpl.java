/*
 * Concrete config service with no overrides, which ServiceFactory returns for ConfigService
 * requests.
 */
package com.belnotec.adversdk.c;

import com.belnotec.adversdk.base.service.ConfigService;

public class ConfigServiceImpl extends ConfigService {
}
