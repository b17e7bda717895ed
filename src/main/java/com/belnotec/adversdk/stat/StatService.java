/*
 * Declares a concrete subclass of AdStatService that adds no members of its own.
 */
package com.belnotec.adversdk.stat;

import com.belnotec.adversdk.base.service.AdStatService;

public class StatService extends AdStatService {
}
