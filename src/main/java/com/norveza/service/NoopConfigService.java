/*
 * Empty implementation of PayloadTag that adds no members.
 */
package com.norveza.service;

import com.norveza.controller.account.PayloadTag;

public class NoopConfigService implements PayloadTag {
}
