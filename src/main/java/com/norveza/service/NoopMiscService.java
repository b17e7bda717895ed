/*
 * Empty implementation of ActionTag that adds no members.
 */
package com.norveza.service;

import com.norveza.controller.account.ActionTag;

public class NoopMiscService implements ActionTag {
}
