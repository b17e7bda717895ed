/*
 * Page-turn styles for the reader. Stored settings refer to a style by its ordinal: smooth 0,
 * simulation 1, scroll 2, no effect 3, cover 4 and fade 5. The helpers convert ordinals back to
 * modes, flag moves into or out of scrolling, and test OpenGL support.
 */
package com.norveza.android.reader.contants;

public enum PageTurningMode {

    MODE_SMOOTH, MODE_SIMULATION, MODE_SCROLL, MODE_NO_EFFECT, MODE_COVER, MODE_FADE_IN_OUT;

    /**
     * Indexes values() directly; a negative ordinal or one above 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PageTurningMode getPageTurningMode(final int ordinal) {
        PageTurningMode[] modes = values();
        return modes[ordinal];
    }

    // True when the mode changes to or from scroll mode
    public static boolean adjustPageModeChangedOnModel(final int oldMode, final int newMode) {
        // For example, 0 to 2 and 2 to 0 give true, 0 to 1 gives false, and 2 to 2 gives false.
        return ((oldMode == MODE_SCROLL.ordinal()) || (newMode == MODE_SCROLL.ordinal()))
                && (oldMode != newMode);
    }

    /**
     * Scroll mode maps to 0 and every other mode maps to 1.
     */
    public static int getCachedBitmapPageTurnMode(final int mode) {
        return mode == MODE_SCROLL.ordinal() ? 0 : 1;
    }

    // Each mode is enabled for OpenGL by its own bit in the flag; fade in/out always is
    public static boolean getFlgAllOpenGLMode(final PageTurningMode pageTurnModeFalpha,
            final int mAniamationFlag) {
        boolean canOpenGLPageTurningMode = false;
        // Bits sit one per hex digit: 0x1000 simulation, 0x0100 smooth, 0x0010 no effect, 0x0001
        // scroll. A flag of 0x0100 therefore passes smooth but not simulation, and cover is never
        // enabled.
        boolean turnModeCanOpenGL = (pageTurnModeFalpha == PageTurningMode.MODE_SIMULATION && (mAniamationFlag & 0x1000) != 0);
        canOpenGLPageTurningMode |= turnModeCanOpenGL;
        turnModeCanOpenGL = (pageTurnModeFalpha == PageTurningMode.MODE_SMOOTH && (mAniamationFlag & 0x0100) != 0);
        canOpenGLPageTurningMode |= turnModeCanOpenGL;
        turnModeCanOpenGL = (pageTurnModeFalpha == PageTurningMode.MODE_NO_EFFECT && (mAniamationFlag & 0x0010) != 0);
        canOpenGLPageTurningMode |= turnModeCanOpenGL;
        turnModeCanOpenGL = (pageTurnModeFalpha == PageTurningMode.MODE_SCROLL && (mAniamationFlag & 0x0001) != 0);
        canOpenGLPageTurningMode |= turnModeCanOpenGL;
        turnModeCanOpenGL = pageTurnModeFalpha == PageTurningMode.MODE_FADE_IN_OUT;
        canOpenGLPageTurningMode |= turnModeCanOpenGL;
        return canOpenGLPageTurningMode;
    }

}
