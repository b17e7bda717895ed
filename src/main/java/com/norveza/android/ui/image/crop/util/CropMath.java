/*
 * Static, stateless float helpers for crop-window geometry: aspect ratios from a rectangle or its
 * four sides, a width or height derived from a target ratio, and conversions of deltas, offsets
 * and edges between scaled and unscaled coordinates. None of them guards against a zero divisor.
 */
package com.norveza.android.ui.image.crop.util;

import android.graphics.Rect;

public class CropMath {

   public static float aspectRatio(Rect rect) {
      // The cast makes this a float division, so a 3x2 rect gives 1.5 rather than 1; a zero height
      // gives Infinity or NaN instead of throwing.
      return rect.width() / (float) rect.height();
   }

   public static float scaleDelta(float oldDelta, float newDelta, float oldScale) {
      return (newDelta - oldDelta) * oldScale;
   }

   public static float unscaleDelta(float oldDelta, float newDelta, float newScale) {
      return (newDelta - oldDelta) / newScale;
   }

   public static float computeScale(float oldScaledLengthBegin, float oldScaledLengthEnd, float oldUnscaledStart, float newUnscaledStart) {
      return (oldScaledLengthBegin - oldUnscaledStart) / (oldScaledLengthEnd - newUnscaledStart);
   }

   public static float offsetFromEdge(float oldEdge, float newEdge, float previousScale, float newScale) {
      return newEdge - newScale * (previousScale - oldEdge);
   }

   public static float edgeFromScale(float oldEdge, float oldOffset, float previousScale, float newScale) {
      return previousScale - (oldOffset - oldEdge) / newScale;
   }

   public static float scaleFromDelta(float oldScale, float oldOffset, float newOffset, float newScale) {
      return oldScale + newScale * (newOffset - oldOffset);
   }

   /** width / height of the rectangle the four sides make */
   public static float calculateAspectRatio(float left, float top, float right, float bottom) {
      return (right - left) / (bottom - top);
   }

   /** the width that a height from top to bottom has at the aspect ratio */
   public static float calculateWidth(float top, float bottom, float targetAspectRatio) {
      // Example: top 100, bottom 300 and ratio 1.5 give a width of 300.
      return (bottom - top) * targetAspectRatio;
   }

   /** the height that a width from left to right has at the aspect ratio */
   public static float calculateHeight(float left, float right, float targetAspectRatio) {
      // Example: left 0, right 300 and ratio 1.5 give a height of 200.
      return (right - left) / targetAspectRatio;
   }

   public static float scaledOffset(float oldOffset, float oldIntercept, float newIntercept, float scale) {
      return (newIntercept - oldOffset) / scale + oldIntercept;
   }
}
