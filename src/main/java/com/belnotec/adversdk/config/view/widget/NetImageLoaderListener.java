package com.belnotec.adversdk.config.view.widget;

/**
 * Set on a NetImageView by the views that show its image.
 */
public interface NetImageLoaderListener {
}
