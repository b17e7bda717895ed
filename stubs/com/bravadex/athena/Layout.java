/*
 * Part of the stand-in for the native Athena typesetting engine (com.bravadex.athena): the layout
 * settings the SDK hands the engine (screen, margins, font, sizes, spacing, colours) and the paints
 * built from them. Every change bumps the version, so chapters laid out before it are laid out again.
 */
package com.bravadex.athena;

import android.graphics.Paint;
import android.graphics.Typeface;

class Layout {
    int version = 1;
    int screenWidth = 720;
    int screenHeight = 1280;
    int baseFontSize = 16;
    float density = 1f;
    float zoom = 1f;
    float lineHeightScale = 1f;
    int indentCount = 2;
    int textColor = 0xFF333333;
    int backgroundColor = 0;
    DataObject.AthStyleParam style = new DataObject.AthStyleParam();
    DataObject.AthTextStyleParam textStyle = new DataObject.AthTextStyleParam();
    Typeface typeface = Typeface.DEFAULT;

    void changed() {
        version++;
    }

    float textSize() {
        return Math.max(8f, baseFontSize * density * (zoom > 0 ? zoom : 1f));
    }

    Paint bodyPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize());
        paint.setTypeface(typeface);
        paint.setColor(textColor);
        return paint;
    }

    Paint titlePaint() {
        Paint paint = bodyPaint();
        paint.setTextSize(textSize() * 1.4f);
        paint.setFakeBoldText(true);
        DataObject.AthTextHeaderStyle title = textStyle.chTitle;
        if (title != null && title.color != 0) {
            paint.setColor(title.color);
        }
        return paint;
    }

    /** Line height: the text size times the style's line height factor and the engine's scale. */
    float lineHeight() {
        float factor = style.lineHeight > 0 ? style.lineHeight : 1.5f;
        return textSize() * factor * (lineHeightScale > 0 ? lineHeightScale : 1f);
    }

    float paragraphGap() {
        return style.paraGap > 1 ? textSize() * (style.paraGap - 1) : 0;
    }

    String indent() {
        int count = style.indentCJK > 0 ? style.indentCJK : indentCount;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append('\u3000');
        }
        return sb.toString();
    }

    float titleTopMargin() {
        return textStyle.chTitle != null ? textStyle.chTitle.fixedTopMarginPx : 0;
    }

    float titleBottomMargin() {
        return textStyle.chTitle != null ? Math.max(0, textStyle.chTitle.hrGap) : 0;
    }

    int left() {
        return style.margin != null ? style.margin.left : 0;
    }

    float contentWidth() {
        int right = style.margin != null ? style.margin.right : 0;
        return Math.max(textSize() * 2, screenWidth - left() - right);
    }

    float contentTop() {
        return style.margin != null ? style.margin.top : 0;
    }

    float contentBottom() {
        int bottom = style.margin != null ? style.margin.bottom : 0;
        return Math.max(contentTop() + lineHeight(), screenHeight - bottom);
    }
}
