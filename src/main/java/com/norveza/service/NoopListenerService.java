/*
 * Empty implementation of ServiceTag that adds no members.
 */
package com.norveza.service;

import com.norveza.controller.account.ServiceTag;

public class NoopListenerService implements ServiceTag {
}
