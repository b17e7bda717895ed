/*
 * Empty abstract root type that the page animation hierarchy extends.
 */
package com.bravadex.android.readsdk.extension.anim;

public abstract class AnimationBase {

}
