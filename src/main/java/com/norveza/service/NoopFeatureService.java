/*
 * Empty implementation of ListenTag that adds no members.
 */
package com.norveza.service;

import com.norveza.controller.account.ListenTag;

public class NoopFeatureService implements ListenTag {
}
