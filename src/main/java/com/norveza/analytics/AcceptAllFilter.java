/*
 * Declares a FeedbackTag implementation that adds no fields or methods.
 */
package com.norveza.analytics;

import com.norveza.controller.api.feedback.FeedbackTag;

public class AcceptAllFilter implements FeedbackTag {
}
