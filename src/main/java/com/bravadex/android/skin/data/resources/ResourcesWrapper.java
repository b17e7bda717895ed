/*
 * Forwards nearly every resource lookup to a Resources object given at construction, while itself
 * being a Resources built on that object's AssetManager, DisplayMetrics and Configuration, so it
 * can stand in wherever a Resources is expected. Subclasses override selected getters and call
 * super to reach the forwarded behaviour. The held object and the inherited state are kept in step
 * only through updateConfiguration, which updates both. The themed getColor and getColorStateList
 * overloads are the two lookups that resolve through the inherited state rather than the held
 * object.
 */
package com.bravadex.android.skin.data.resources;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Resources 的封装类，将大部分调用转发给被包装的 Resources。
 */
class ResourcesWrapper extends Resources {

    /**
     * The object every forwarding method reads from. It is assigned only after the superclass
     * constructor returns, so it is still null for any code that runs during that constructor.
     */
    private final Resources mResources;

    /**
     * The superclass is built from the wrapped object's own AssetManager, DisplayMetrics and
     * Configuration as they are at this moment, so inherited lookups see the same assets. Later
     * configuration changes reach that inherited state only through updateConfiguration below.
     */
    public ResourcesWrapper(Resources resources) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        mResources = resources;
    }

    /**
     * Gives callers the original object, so they can read resources without the overrides a
     * subclass such as SkinResources adds.
     */
    public Resources getWrappedResources() {
        return mResources;
    }

    @Override
    public CharSequence getText(int id) throws Resources.NotFoundException {
        return mResources.getText(id);
    }

    @Override
    public CharSequence getQuantityText(int id, int quantity) throws Resources.NotFoundException {
        return mResources.getQuantityText(id, quantity);
    }

    @Override
    public String getString(int id) throws Resources.NotFoundException {
        return mResources.getString(id);
    }

    @Override
    public String getString(int id, Object... formatArgs) throws Resources.NotFoundException {
        return mResources.getString(id, formatArgs);
    }

    @Override
    public String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return mResources.getQuantityString(id, quantity, formatArgs);
    }

    @Override
    public String getQuantityString(int id, int quantity) throws Resources.NotFoundException {
        return mResources.getQuantityString(id, quantity);
    }

    @Override
    public CharSequence getText(int id, CharSequence def) {
        return mResources.getText(id, def);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws Resources.NotFoundException {
        return mResources.getTextArray(id);
    }

    @Override
    public String[] getStringArray(int id) throws Resources.NotFoundException {
        return mResources.getStringArray(id);
    }

    @Override
    public int[] getIntArray(int id) throws Resources.NotFoundException {
        return mResources.getIntArray(id);
    }

    @Override
    public TypedArray obtainTypedArray(int id) throws Resources.NotFoundException {
        return mResources.obtainTypedArray(id);
    }

    @Override
    public float getDimension(int id) throws Resources.NotFoundException {
        // Forwarded unchanged here; SkinResources overrides this method to consult skin packages
        // before reaching this forward through super.
        return mResources.getDimension(id);
    }

    @Override
    public int getDimensionPixelOffset(int id) throws Resources.NotFoundException {
        return mResources.getDimensionPixelOffset(id);
    }

    @Override
    public int getDimensionPixelSize(int id) throws Resources.NotFoundException {
        return mResources.getDimensionPixelSize(id);
    }

    @Override
    public float getFraction(int id, int base, int pbase) {
        return mResources.getFraction(id, base, pbase);
    }

    @Override
    public Drawable getDrawable(int id) throws Resources.NotFoundException {
        // The deprecated one-argument form is forwarded as is, so any theme it applies is whatever
        // the wrapped object's own overload uses.
        return mResources.getDrawable(id);
    }

    @Override
    public Drawable getDrawable(int id, Resources.Theme theme) throws Resources.NotFoundException {
        return mResources.getDrawable(id, theme);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density) throws Resources.NotFoundException {
        return mResources.getDrawableForDensity(id, density);
    }

    @Override
    public Drawable getDrawableForDensity(int id, int density, Resources.Theme theme) {
        return mResources.getDrawableForDensity(id, density, theme);
    }

    @Override
    public Movie getMovie(int id) throws Resources.NotFoundException {
        return mResources.getMovie(id);
    }

    @Override
    public int getColor(int id) throws Resources.NotFoundException {
        return mResources.getColor(id);
    }

    @SuppressLint("NewApi")
    @Override
    public int getColor(int id, Resources.Theme theme) throws Resources.NotFoundException {
        // Unlike its neighbours, this overload uses the inherited lookup, which reads the
        // AssetManager and Configuration captured at construction rather than the wrapped object.
        // The lint suppression is there because the Theme overload exists only from API 23.
        return super.getColor(id, theme);
    }

    @Override
    public ColorStateList getColorStateList(int id) throws Resources.NotFoundException {
        return mResources.getColorStateList(id);
    }

    @SuppressLint("NewApi")
    @Override
    public ColorStateList getColorStateList(int id, Resources.Theme theme) throws Resources.NotFoundException {
        // Like the themed getColor, this resolves through the inherited state rather than the
        // wrapped object, and it also needs API 23.
        return super.getColorStateList(id, theme);
    }

    @Override
    public boolean getBoolean(int id) throws Resources.NotFoundException {
        return mResources.getBoolean(id);
    }

    @Override
    public int getInteger(int id) throws Resources.NotFoundException {
        return mResources.getInteger(id);
    }

    @Override
    public XmlResourceParser getLayout(int id) throws Resources.NotFoundException {
        return mResources.getLayout(id);
    }

    @Override
    public XmlResourceParser getAnimation(int id) throws Resources.NotFoundException {
        return mResources.getAnimation(id);
    }

    @Override
    public XmlResourceParser getXml(int id) throws Resources.NotFoundException {
        return mResources.getXml(id);
    }

    @Override
    public InputStream openRawResource(int id) throws Resources.NotFoundException {
        return mResources.openRawResource(id);
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) throws Resources.NotFoundException {
        return mResources.openRawResource(id, value);
    }

    @Override
    public AssetFileDescriptor openRawResourceFd(int id) throws Resources.NotFoundException {
        return mResources.openRawResourceFd(id);
    }

    @Override
    public void getValue(int id, TypedValue outValue, boolean resolveRefs) throws Resources.NotFoundException {
        mResources.getValue(id, outValue, resolveRefs);
    }

    @SuppressLint("NewApi")
    @Override
    public void getValueForDensity(int id, int density, TypedValue outValue, boolean resolveRefs) throws Resources.NotFoundException {
        // Forwarded like the other value lookups; the lint suppression covers the wrapped call,
        // which needs a newer API level than some devices provide.
        mResources.getValueForDensity(id, density, outValue, resolveRefs);
    }

    @Override
    public void getValue(String name, TypedValue outValue, boolean resolveRefs) throws Resources.NotFoundException {
        mResources.getValue(name, outValue, resolveRefs);
    }

    @Override
    public TypedArray obtainAttributes(AttributeSet set, int[] attrs) {
        return mResources.obtainAttributes(set, attrs);
    }

    @Override
    public void updateConfiguration(Configuration config, DisplayMetrics metrics) {
        // Both the inherited state and the wrapped object are updated, so the forwarded lookups
        // and the two themed lookups that use super keep seeing the same configuration.
        super.updateConfiguration(config, metrics);
        // mResources is null while the superclass constructor is still running. If that
        // constructor calls this override, the check avoids a NullPointerException, and only the
        // inherited state is updated.
        if (mResources != null) {
            mResources.updateConfiguration(config, metrics);
        }
    }

    @Override
    public DisplayMetrics getDisplayMetrics() {
        // Returns the wrapped object's metrics rather than the values handed to the superclass, so
        // callers see what the forwarded lookups actually use.
        return mResources.getDisplayMetrics();
    }

    @Override
    public Configuration getConfiguration() {
        return mResources.getConfiguration();
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        // Names are resolved against the wrapped object's tables, so the ids returned are the ones
        // its forwarded getters expect.
        return mResources.getIdentifier(name, defType, defPackage);
    }

    @Override
    public String getResourceName(int resid) throws Resources.NotFoundException {
        return mResources.getResourceName(resid);
    }

    @Override
    public String getResourcePackageName(int resid) throws Resources.NotFoundException {
        return mResources.getResourcePackageName(resid);
    }

    @Override
    public String getResourceTypeName(int resid) throws Resources.NotFoundException {
        return mResources.getResourceTypeName(resid);
    }

    @Override
    public String getResourceEntryName(int resid) throws Resources.NotFoundException {
        return mResources.getResourceEntryName(resid);
    }

    @Override
    public void parseBundleExtras(XmlResourceParser parser, Bundle outBundle) throws XmlPullParserException, IOException {
        // Bundle parsing is forwarded as well, so the wrapped object's attribute handling decides
        // what goes into outBundle.
        mResources.parseBundleExtras(parser, outBundle);
    }

    @Override
    public void parseBundleExtra(String tagName, AttributeSet attrs, Bundle outBundle) throws XmlPullParserException {
        mResources.parseBundleExtra(tagName, attrs, outBundle);
    }

}
