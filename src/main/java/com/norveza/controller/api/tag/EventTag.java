/*
 * Empty marker interface with no members or behavior.
 */
package com.norveza.controller.api.tag;

public interface EventTag {
}
