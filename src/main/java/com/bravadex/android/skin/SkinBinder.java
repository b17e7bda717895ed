/*
 * Collects per-view skin attribute requests into a batch and applies them in one pass.
 * SkinBinder.with binds a Batch to a fallback DynamicView, callers add ViewAttrs built with
 * ViewAttrs.of, and apply sends every entry through applyAll. For each view, applyAll resolves
 * each resource id against the batch-level defaults. It turns nonzero ids into SkinAttr objects
 * and zero ids into removals, registers both with the view's DynamicView, then applies the new
 * attributes at once. Resource fields use -1 for "not set", 0 for "remove" and any other value as
 * a resource id.
 */
package com.bravadex.android.skin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravadex.android.skin.attr2.AbsListViewSelectorAttr;
import com.bravadex.android.skin.attr2.CheckedTextViewAttr;
import com.bravadex.android.skin.attr2.CompoundButtonAttr;
import com.bravadex.android.skin.attr2.ImageViewAttr;
import com.bravadex.android.skin.attr2.ListViewDividerAttr;
import com.bravadex.android.skin.attr2.ProgressBarDrawableAttr;
import com.bravadex.android.skin.attr2.ProgressBarIndeterminateAttr;
import com.bravadex.android.skin.attr2.SeekBarThumbAttr;
import com.bravadex.android.skin.attr2.SkinAttr;
import com.bravadex.android.skin.attr2.SkinAttrFactory;
import com.bravadex.android.skin.attr2.TextViewBottomDrawableAttr;
import com.bravadex.android.skin.attr2.TextViewHintColorAttr;
import com.bravadex.android.skin.attr2.TextViewLeftDrawableAttr;
import com.bravadex.android.skin.attr2.TextViewRightDrawableAttr;
import com.bravadex.android.skin.attr2.TextViewTextColorAttr;
import com.bravadex.android.skin.attr2.TextViewTopDrawableAttr;
import com.bravadex.android.skin.attr2.ViewBackgroundAttr;
import com.bravadex.android.skin.core.SkinInflaterFactory;
import com.bravadex.android.skin.observer.DynamicView;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 ViewAttrs 为核心单位，SkinAttr 不直接处理，而是收集成 List 再一并处理
 */
public class SkinBinder {

    /**
     * The given DynamicView receives the registrations for any view that does not carry an
     * inflater-factory tag of its own.
     */
    public static Batch with(DynamicView inflater) {
        return new Batch(inflater);
    }

    /**
     * Holds the queued ViewAttrs plus batch-wide defaults; no view is touched until apply is
     * called.
     */
    public static class Batch {

        @NonNull
        private final DynamicView inflater;
        /**
         * Processed in insertion order, so if the same view is added twice, its later entry is
         * registered and applied after the earlier one.
         */
        @SuppressWarnings("rawtypes")
        private final List<ViewAttrs> views = new ArrayList<>();
        /**
         * Each view in this list has all of its registered skin attributes dropped after the
         * ViewAttrs entries have been handled.
         */
        private final List<android.view.View> removedViews = new ArrayList<>();

        /**
         * Batch-level fallbacks that applyAll uses only when the matching ViewAttrs field is still
         * -1, so -1 here means no default. Only these five fields have batch defaults; src,
         * selector, divider, thumb and the drawable fields come from the ViewAttrs alone.
         */
        private int textColor = -1;
        private int hintTextColor = -1;
        private int background = -1;
        private int colorfulRes = -1;
        private int colorfulMode = -1;

        private Batch(DynamicView inflater) {
            this.inflater = inflater;
        }

        public Batch add(ViewAttrs attrs) {
            views.add(attrs);
            return this;
        }

        /**
         * The queued list is not cleared, so each call re-runs the full pass over the same views.
         */
        public void apply() {
            applyAll(this);
        }
    }

    /**
     * Per-view request in which every resource field starts at -1, so applyAll skips a field
     * unless it was set. A value of 0 asks for the property to be cleared and unregistered rather
     * than skinned.
     */
    public static class ViewAttrs {
        @NonNull
        private View view;

        private int textColor = -1;
        private int hintTextColor = -1;
        private int src = -1;
        private int background = -1;
        private int selector = -1;
        private int divider = -1;
        private int thumb = -1;
        private int progressDrawable = -1;
        private int drawableLeft = -1;
        private int drawableRight = -1;
        private int drawableTop = -1;
        private int drawableBottom = -1;
        private int button = -1;
        private int indeterminateDrawable = -1;
        private int checkMark = -1;

        /**
         * Passed to SkinAttrFactory with each created attribute; as with the batch values, -1
         * defers to the Batch's own setting.
         */
        private int colorfulRes = -1;
        private int colorfulMode = -1;

        @NonNull
        public static ViewAttrs of(@NonNull View view) {
            return new ViewAttrs(view);
        }

        private ViewAttrs(@NonNull View view) {
            this.view = view;
        }

        /**
         * Setting 0 makes applyAll set the text color to 0 and unregister the text-color
         * attribute; setting -1 falls back to the batch default again.
         */
        public ViewAttrs setTextColor(int resId) {
            textColor = resId;
            return this;
        }
    }

    /**
     * Runs once per Batch.apply. For each ViewAttrs it fills two lists: attrs holds new SkinAttr
     * objects to register and apply, and clazz holds attribute classes whose registration is
     * removed. The fixed order of the addAttr calls below is also the order in which the
     * attributes are applied to the view.
     */
    private static void applyAll(Batch batch) {
        for (ViewAttrs viewAttr : batch.views) {
            List<SkinAttr> attrs = new ArrayList<>();
            @SuppressWarnings("rawtypes")
            List<Class> clazz = new ArrayList<>();

            // Example: ViewAttrs.colorfulMode -1 with Batch.colorfulMode -1 gives -1, while a view
            // value of 2 wins over any batch value.
            int colorfulMode = pick(viewAttr.colorfulMode, batch.colorfulMode);
            int colorfulResId = pick(viewAttr.colorfulRes, batch.colorfulRes);

            // Text and hint colors are added only when the view is a TextView; for an ImageView
            // these calls return without effect.
            int textColorId = pick(viewAttr.textColor, batch.textColor);
            addAttr(viewAttr.view, attrs, clazz, TextViewTextColorAttr.class, TextView.class,
                    textColorId, colorfulMode, colorfulResId);

            int hintTextColorId = pick(viewAttr.hintTextColor, batch.hintTextColor);
            addAttr(viewAttr.view, attrs, clazz, TextViewHintColorAttr.class, TextView.class,
                    hintTextColorId, colorfulMode, colorfulResId);

            // src has no batch default, so only ViewAttrs.src decides whether the image is
            // skinned.
            addAttr(viewAttr.view, attrs, clazz, ImageViewAttr.class, ImageView.class,
                    viewAttr.src, colorfulMode, colorfulResId);

            // View.class matches every view, so the background is the one attribute considered for
            // any widget type.
            int backgroundResId = pick(viewAttr.background, batch.background);
            addAttr(viewAttr.view, attrs, clazz, ViewBackgroundAttr.class, View.class,
                    backgroundResId, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, AbsListViewSelectorAttr.class, AbsListView.class,
                    viewAttr.selector, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, ListViewDividerAttr.class, ListView.class,
                    viewAttr.divider, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, SeekBarThumbAttr.class, SeekBar.class,
                    viewAttr.thumb, colorfulMode, colorfulResId);
            // A ProgressBar can get both its progress and indeterminate drawables in one pass, and
            // a SeekBar, being a ProgressBar, can also get a thumb.
            addAttr(viewAttr.view, attrs, clazz, ProgressBarDrawableAttr.class, ProgressBar.class,
                    viewAttr.progressDrawable, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, ProgressBarIndeterminateAttr.class, ProgressBar.class,
                    viewAttr.indeterminateDrawable, colorfulMode, colorfulResId);
            // The four compound-drawable sides are handled separately, so clearing one side with 0
            // keeps the other three.
            addAttr(viewAttr.view, attrs, clazz, TextViewLeftDrawableAttr.class, TextView.class,
                    viewAttr.drawableLeft, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, TextViewRightDrawableAttr.class, TextView.class,
                    viewAttr.drawableRight, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, TextViewTopDrawableAttr.class, TextView.class,
                    viewAttr.drawableTop, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, TextViewBottomDrawableAttr.class, TextView.class,
                    viewAttr.drawableBottom, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, CompoundButtonAttr.class, CompoundButton.class,
                    viewAttr.button, colorfulMode, colorfulResId);
            addAttr(viewAttr.view, attrs, clazz, CheckedTextViewAttr.class, CheckedTextView.class,
                    viewAttr.checkMark, colorfulMode, colorfulResId);

            // A factory stored in the view's tag takes precedence, and the batch's inflater is the
            // fallback for views without that tag.
            DynamicView inflaterFactory =
                    (SkinInflaterFactory) viewAttr.view.getTag(R.id.id_inflater_factory);
            if (inflaterFactory == null) {
                inflaterFactory = batch.inflater;
            }

            // New attributes are registered before they are applied; an empty list skips the call
            // entirely.
            if (!attrs.isEmpty()) {
                inflaterFactory.dynamicAddView(viewAttr.view, attrs);
            }

            // Classes collected from zero-valued fields are unregistered, so later skin switches
            // stop restyling those properties; removeAttr has already cleared them visually.
            if (!clazz.isEmpty()) {
                inflaterFactory.dynamicRemoveView(viewAttr.view, clazz);
            }

            // Applies the newly created attributes to the current skin right away instead of
            // waiting for the next theme change.
            for (SkinAttr attr : attrs) {
                attr.apply(viewAttr.view);
            }
        }

        // Removed views are handled after all additions, and removeAllMarker asks the factory to
        // drop every attribute registered for the view.
        for (android.view.View removedView : batch.removedViews) {
            DynamicView inflaterFactory =
                    (SkinInflaterFactory) removedView.getTag(R.id.id_inflater_factory);
            if (inflaterFactory == null) {
                inflaterFactory = batch.inflater;
            }
            inflaterFactory.dynamicRemoveView(removedView, SkinInflaterFactory.removeAllMarker);
        }
    }

    /**
     * Decides how one property is handled. It skips the property if the view is not a targetClass
     * or if attrResId is -1, registers a new attribute for a nonzero id, and clears and
     * unregisters it for 0. Example: a ListView with divider 0 passes the ListView check,
     * removeAttr sets its divider to null, and ListViewDividerAttr is added to clazz.
     */
    private static void addAttr(View view,
                                List<SkinAttr> attrs,
                                List<Class> clazz,
                                Class<? extends SkinAttr> attrClass,
                                Class<? extends View> targetClass,
                                int attrResId,
                                int mode,
                                int colorfulResId) {
        // This type check also makes the casts in removeAttr hold, because removeAttr is reached
        // only after it passes.
        if (!targetClass.isInstance(view)) {
            return;
        }

        if (attrResId != -1) {
            if (attrResId != 0) {
                // The arguments go in this order: attribute class, resource id, colorful resource
                // id, mode.
                attrs.add(SkinAttrFactory.createAttr(attrClass, attrResId, colorfulResId, mode));
            } else {
                removeAttr(view, attrClass);
                clazz.add(attrClass);
            }
        }
    }

    /**
     * Clears the visible effect of one attribute class on a view that has already passed the type
     * check in addAttr; any class not listed leaves the view unchanged.
     */
    private static void removeAttr(View view, Class<? extends SkinAttr> attrClass) {
        if (TextViewTextColorAttr.class.equals(attrClass)) {
            ((TextView) view).setTextColor(0);
        } else if (TextViewHintColorAttr.class.equals(attrClass)) {
            ((TextView) view).setHintTextColor(0);
        } else if (ImageViewAttr.class.equals(attrClass)) {
            ((ImageView) view).setImageDrawable(null);
        } else if (ViewBackgroundAttr.class.equals(attrClass)) {
            // Resource id 0 removes the background.
            view.setBackgroundResource(0);
        } else if (AbsListViewSelectorAttr.class.equals(attrClass)) {
            ((AbsListView) view).setSelector(null);
        } else if (ListViewDividerAttr.class.equals(attrClass)) {
            ((ListView) view).setDivider(null);
        } else if (SeekBarThumbAttr.class.equals(attrClass)) {
            ((SeekBar) view).setThumb(null);
        } else if (ProgressBarDrawableAttr.class.equals(attrClass)) {
            ((ProgressBar) view).setProgressDrawable(null);
        } else if (ProgressBarIndeterminateAttr.class.equals(attrClass)) {
            ((ProgressBar) view).setIndeterminateDrawable(null);
        } else if (TextViewLeftDrawableAttr.class.equals(attrClass)) {
            // getCompoundDrawables returns left, top, right, bottom, and the set is rebuilt with
            // only the left slot nulled. setCompoundDrawablesWithIntrinsicBounds resets the kept
            // drawables to their intrinsic bounds.
            TextView tv = (TextView) view;
            Drawable[] drawables = tv.getCompoundDrawables();
            tv.setCompoundDrawablesWithIntrinsicBounds(null,
                    drawables[1], drawables[2], drawables[3]);
        } else if (TextViewRightDrawableAttr.class.equals(attrClass)) {
            TextView tv = (TextView) view;
            Drawable[] drawables = tv.getCompoundDrawables();
            tv.setCompoundDrawablesWithIntrinsicBounds(drawables[0],
                    drawables[1], null, drawables[3]);
        } else if (TextViewTopDrawableAttr.class.equals(attrClass)) {
            TextView tv = (TextView) view;
            Drawable[] drawables = tv.getCompoundDrawables();
            tv.setCompoundDrawablesWithIntrinsicBounds(drawables[0],
                    null, drawables[2], drawables[3]);
        } else if (TextViewBottomDrawableAttr.class.equals(attrClass)) {
            TextView tv = (TextView) view;
            Drawable[] drawables = tv.getCompoundDrawables();
            tv.setCompoundDrawablesWithIntrinsicBounds(drawables[0],
                    drawables[1], drawables[2], null);
        } else if (CompoundButtonAttr.class.equals(attrClass)) {
            ((CompoundButton) view).setButtonDrawable(null);
        } else if (CheckedTextViewAttr.class.equals(attrClass)) {
            ((CheckedTextView) view).setCheckMarkDrawable(null);
        }
    }

    /**
     * -1 in the view field means inherit, so the batch value is used; 0 or a real id in the view
     * field always wins. Example: pick(-1, 5) is 5 and pick(0, 5) is 0.
     */
    private static int pick(int viewRes, int batchRes) {
        return viewRes == -1 ? batchRes : viewRes;
    }

}
