/*
 * Hosts a caller's self-rendered ad layout and connects it to a MediaAdapter. setCustomView
 * records the layout and searches it for the call-to-action view. setNativeAd then places the
 * layout in a container, either one the ad network supplies (cached per network id and added as a
 * child) or this view itself, and adds an AdChoices badge unless LocalConfig disables it.
 * setCustomView must come first, which bindAdView keeps. Once bound, each draw asks the adapter to
 * recompute friendly obstructions and each ACTION_UP reports whether it landed inside the
 * call-to-action view.
 */
package com.elravo.api;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.sdk.business.ad.AdChoicesView;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.MediaViewConfig;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.config.local.LocalConfig;
import com.elravo.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {

    private static final String TAG = "BaseNativeAdView";
    /**
     * The group now holding the custom layout, either a network container or this; NativeAd passes
     * it to the adapter as the register container.
     */
    private ViewGroup mNativeContainer;

    private View mCtaView;
    private MediaAdapter mNativeAdapter;
    private AdChoicesView mAdChoicesView;
    private View mCustomView;
    /**
     * The layout replaced by the latest setCustomView, kept so prepareContainer can take it out of
     * the old container before the new one goes in.
     */
    private View mLastCustomView;
    /**
     * Network containers keyed by network id as a string; the first non-null container a network
     * gives is reused for every later ad from it.
     */
    private Map<String, ViewGroup> mAdnRequireContainerMap = new HashMap<>();

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewGroup getRegisterContainer() {
        return mNativeContainer;
    }

    public void bindAdView(MediaAdapter mediaAdapter, View view) {
        setCustomView(view);
        setNativeAd(mediaAdapter);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNativeAdapter != null) {
            mNativeAdapter.calculateFriendlyObstructions(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP is checked and the event always goes on to super, so the adapter learns
        // of taps without consuming them.
        if (mCtaView != null && mNativeAdapter != null && ev.getAction() == MotionEvent.ACTION_UP) {
            float posX = ev.getRawX();
            float posY = ev.getRawY();
            Rect rect = new Rect();
            mCtaView.getGlobalVisibleRect(rect);
            // Raw screen coordinates are compared with the CTA's global visible rect, edges
            // included: with left 10, right 110, top 500, bottom 560, an up at (60, 530) reports
            // true and one at (60, 600) reports false.
            if (posX >= rect.left && posX <= rect.right) {
                if (posY >= rect.top && posY <= rect.bottom) {
                    mNativeAdapter.onCtaClick(true);
                } else {
                    mNativeAdapter.onCtaClick(false);
                }
            } else {
                mNativeAdapter.onCtaClick(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setCustomView(View adView) {
        mLastCustomView = mCustomView;
        mCustomView = adView;
        mCtaView = findCtaView(adView);
    }

    /**
     * Binds the ad to the custom view set before; only self-rendered ads (a MediaAdapter) bind.
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd != null && nativeAd.mAdapter instanceof MediaAdapter) {
            setNativeAd((MediaAdapter) nativeAd.mAdapter);
        }
    }

    /**
     * Without a custom view or an adapter nothing binds and the earlier mNativeAdapter stays.
     */
    protected void setNativeAd(MediaAdapter adapter) {
        if (mCustomView == null) {
            return;
        }

        if (adapter == null) {
            return;
        }

        mNativeAdapter = adapter;
            // A FrameLayout skips onDraw by default; clearing the flag lets onDraw run and report
            // obstructions.
            setWillNotDraw(false);

        // With addToThis true, a network container is used whenever the cache or adapter provides
        // one, and this view otherwise.
        mNativeContainer = prepareContainer(adapter, true);

        mNativeContainer.addView(mCustomView);
        mNativeContainer.setVisibility(VISIBLE);

        if (!LocalConfig.disableAdChoices) {
            addChoiceView(adapter);
        }
    }

    private void addChoiceView(final MediaAdapter adapter) {
        // Removing the previous badge first keeps one badge after a rebind.
        removeView(mAdChoicesView);
        mAdChoicesView = new AdChoicesView(getContext());
        mAdChoicesView.setNativeAd(adapter);
        // Location 0 puts the badge top left, 1 top right, 2 bottom right and 3 bottom left; any
        // other value falls back to top right.
        int location = adapter.getAdnProduct().getAdChoiceLocation();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = getAdChoiceGravity(location);
        addView(mAdChoicesView, layoutParams);
    }

    private ViewGroup prepareContainer(final MediaAdapter adapter, boolean addToThis) {
        // On a rebind the old and current layouts leave the previous container; a network
        // container is then hidden, while this view stays visible.
        if (mNativeContainer != null) {
            // 防止当前AdView 已经添加一个原生容器
            if (mLastCustomView != null) {
                mNativeContainer.removeView(mLastCustomView);
                mLastCustomView = null;
            }
            mNativeContainer.removeView(mCustomView);
            if (mNativeContainer != this) {
                mNativeContainer.setVisibility(GONE);
            }
        }

        if (addToThis) {
            ViewGroup adnContainer = getAdnRequireContainer(adapter);
            if (adnContainer != null) {
                // A cached container is added as a child only if it is not one already.
                if (indexOfChild(adnContainer) < 0) {
                    addView(adnContainer);
                }
                return adnContainer;
            }
        }

        return this;
    }

    private ViewGroup getAdnRequireContainer(final MediaAdapter adapter) {
        // Keying by network id means two ads from the same network share one container; a null
        // from getAdContainer is not cached, so the adapter is asked again next time.
        String adType = String.valueOf(adapter.getAdnInfo().getAdnId());
        if (mAdnRequireContainerMap.get(adType) != null) {
            return mAdnRequireContainerMap.get(adType);
        }

        ViewGroup container = adapter.getAdContainer();
        if (container != null) {
            mAdnRequireContainerMap.put(String.valueOf(adapter.getAdnInfo().getAdnId()), container);
            return container;
        }

        return null;
    }

    private int getAdChoiceGravity(int orientation) {
        switch (orientation) {
            case 0:
                return Gravity.TOP | Gravity.LEFT;
            case 1:
                return Gravity.TOP | Gravity.RIGHT;
            case 2:
                return Gravity.BOTTOM | Gravity.RIGHT;
            case 3:
                return Gravity.BOTTOM | Gravity.LEFT;
            default:
                return Gravity.TOP | Gravity.RIGHT;
        }
    }

    /**
     * Depth-first search in child order for the first descendant whose tag equals the Integer
     * AD_CALL_TO_ACTION_VIEW, so a String tag never matches; the root itself is not tested, and a
     * non-group root or no match gives null, which turns off touch reporting.
     */
    private View findCtaView(View root) {
        View ctaView = null;
        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if (view.getTag() != null &&
                        view.getTag().equals(NativeAd.AD_CALL_TO_ACTION_VIEW)) {
                    return view;
                }

                if (view instanceof ViewGroup) {
                    View child = findCtaView(view);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }

        return ctaView;
    }

    /**
     * Finds the media and icon views by resource name in the custom layout and releases them and
     * the AdChoices badge; nothing happens if no custom view was ever set.
     */
    public void destroy() {
        if (mCustomView != null) {
            BaseMediaView mediaView = (BaseMediaView) mCustomView.findViewById(ResUtil.getId(getContext(), "native_ad_media_view"));
            if (mediaView != null) {
                mediaView.destroy();
            }
            MediaViewConfig adIcon = (MediaViewConfig) mCustomView.findViewById(ResUtil.getId(getContext(), "native_ad_icon"));
            if (adIcon != null) {
                adIcon.destroy();
            }

            if (mAdChoicesView != null) {
                mAdChoicesView.release();
            }
        }
    }
}
