/*
 * Empty marker interface with no members or behavior.
 */
package com.norveza.controller.api.feedback;

public interface FeedbackTag {
}
