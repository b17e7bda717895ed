/*
 * Lays out a full-screen splash ad over an inflated layout and runs its lifetime: a countdown, a
 * skip button, tap or shake clicks, and an optional interaction image. Callers build it with an
 * AdConfig2, set the listener, and call bind with the AdInfo to create the timer and the
 * type-specific click view. They then call show, which subclasses implement to render content and
 * call startCountdown. Skip, clicks, timer finish and interaction taps go to the shared
 * SplashAdListener2 with the time elapsed since startTime, which subclasses set. Detaching from
 * the window or calling release cancels the timer and recycles the decoded bitmap once.
 */
package com.elravo.adn.alimama.sdk.splash;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.alimm.xadsdk.base.model.InteractionInfo;
import com.alimm.xadsdk.base.model.LandingInfo;
import com.alimm.xadsdk.business.common.model.AdInfo;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.utils.DisplayUtils;
import com.elravo.adn.alimama.R;
import com.elravo.adn.alimama.sdk.AdTemplateUtils;
import com.elravo.adn.alimama.sdk.api.AdConfig2;
import com.elravo.sdk.ui.config.ShakeCallback;
import com.elravo.sdk.ui.config.ShakeViewFactory;
import com.elravo.sdk.ui.config.view.utils.ViewUtils;
import com.elravo.sdk.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * base ad renderer
 */
public abstract class BaseAdRenderer extends ConstraintLayout {
    public static final boolean ENABLED = true;
    /**
     * Layout type values compared against adType. TYPE_STATIC makes the whole view tappable,
     * TYPE_GIF_BANNER adds a banner, TYPE_SKIP_ONLY hides skip and never runs the timer, and
     * TYPE_SHAKE adds a shake view.
     */
    public static final int TYPE_NONE = -1;
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_STATIC = 1;
    public static final int TYPE_GIF_BANNER = 2;
    public static final int TYPE_SKIP_ONLY = 3;
    public static final int TYPE_SHAKE = 4;
    public static final int TYPE_CUSTOM = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public static final int CODE_INVALID_AD = -10007;
    /**
     * Countdown length in seconds, used when the ad reports a duration of 0.
     */
    public static int DEFAULT_DURATION = 5;
    /**
     * Extra bottom margin for the ad tag and click views on non-special templates; special
     * templates add SMALL_MARGIN_DP to the click view only.
     */
    public static final float BOTTOM_MARGIN_DP = 102.4f;
    public static final float SMALL_MARGIN_DP = 26.0f;
    /** log tag */
    private static final String LOG_TAG = "BaseAdRenderer";
    /** illustration layout w h used to scale */
    private static final int DESIGN_WIDTH = 1334;
    private static final int DESIGN_HEIGHT = 750;
    /**
     * Tick period of the countdown, shorter than a second, so the number rounded from the
     * remaining milliseconds changes close to each whole second.
     */
    private static final int COUNTDOWN_INTERVAL_MS = 300;
    /**
     * Shake sensitivity passed to ShakeViewFactory, read from the config's page type.
     */
    private final int clickThreshold;
    private final int adType;
    /**
     * Guards release so the timer cancel and bitmap recycle run only once.
     */
    protected boolean released = false;
    protected boolean finished = false;
    protected SplashAdListener2 listener;
    protected ViewGroup bottomContainer;
    private boolean interactionClicked;
    private int totalDuration;
    private int remainingSeconds;
    private boolean timerStarted = false;
    private CountDownTimer countdownTimer;
    /**
     * Latched on the first click of any kind, so later touches or shakes report nothing.
     */
    private boolean clicked = false;
    private ImageView clickBannerView;
    /**
     * Interaction creative decoded in showInteractionCreative and recycled by releaseBitmap.
     */
    private Bitmap cachedBitmap;
    private TextView countdownView;
    private View adTagView;
    protected AdInfo adInfo;
    /**
     * Set by subclasses when content renders; every duration passed to the listener is measured
     * from it with elapsedRealtime.
     */
    protected long startTime;
    /**
     * Whether the shake view also accepts taps, read from the config's auto-play flag.
     */
    private final boolean clickable;
    private View shakeView;

    public BaseAdRenderer(Context context, AdConfig2 adConfig) {
        this(context, null, adConfig);
    }

    public BaseAdRenderer(Context context, AttributeSet attrs, AdConfig2 adConfig) {
        this(context, attrs, 0, adConfig);
    }

    /**
     * Reads the three config values before inflating, because initViews, called here and
     * overridable, checks the layout type to hide the skip button.
     */
    public BaseAdRenderer(Context context, AttributeSet attrs, int defStyleAttr, AdConfig2 adConfig) {
        super(context, attrs, defStyleAttr);
        clickThreshold = adConfig.getPageType();
        adType = adConfig.getDuration();
        clickable = adConfig.isAutoPlay();
        inflate(context, R.layout.mm_layout_splash_ad, this);
        initViews(context);
    }

    /**
     * Runs from the base constructor; overrides must call super so the skip, countdown and tag
     * views are found.
     */
    protected void initViews(Context context) {
        View skipView = findViewById(R.id.mm_splash_skip);
        if (isSkipOnly()) {
            skipView.setVisibility(GONE);
        }
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClose(adInfo);
            }
        });
        countdownView = findViewById(R.id.mm_splash_countdown);
        adTagView = findViewById(R.id.mm_ad_tag);

        // On screens that need cutout adaptation, the skip guideline is pushed below the status
        // bar; 7 dp is added in every case.
        int topMargin = 0;
        if (CutoutScreenManager.isNeedAdapter(getContext())) {
            topMargin = getStatusBarHeight();
        }

        Guideline skipGuideLine = findViewById(R.id.mm_splash_skip_guide);
        skipGuideLine.setGuidelineBegin(topMargin + DisplayUtils.dip2px(getContext(), 7.0f));
    }

    private int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the platform status_bar_height dimension by name in the system resources.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }


    /**
     * Returns 0 for special templates and 102.4 dp in pixels otherwise, e.g. 307 px at density 3
     * (102.4 × 3 + 0.5 = 307.7, truncated).
     */
    public static int getBottomMargin(Context context, AdInfo adInfo) {
        if (AdTemplateUtils.isSpecialTemplate(adInfo)) {
            return 0;
        }
        return dpToPx(context, BOTTOM_MARGIN_DP);
    }

    protected void detach() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    public void setListener(SplashAdListener2 listener) {
        this.listener = listener;
    }

    /**
     * Must run before show and startCountdown. It stores the ad, creates the timer without
     * starting it, adds the type-specific click view and wires click handling; a second call adds
     * the views and margins again.
     */
    public void bind(final AdInfo info) {
        this.adInfo = info;
        // A duration of 0 falls back to DEFAULT_DURATION, so the timer runs 5000 ms.
        int duration = info.getDuration() != 0 ? info.getDuration() : DEFAULT_DURATION;
        this.totalDuration = duration;
        this.remainingSeconds = duration;
        updateCountdown(remainingSeconds);
        countdownTimer =
                new CountDownTimer(totalDuration * 1000, COUNTDOWN_INTERVAL_MS) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Rounds to the nearest second: 4650 ms shows 5, while 400 ms rounds to 0
                        // and is raised to 1, so the label never shows 0 before onFinish.
                        remainingSeconds = Math.round(millisUntilFinished / 1000.0f);
                        if (remainingSeconds < 1) {
                            remainingSeconds = 1;
                        }
                        updateCountdown(remainingSeconds);
                    }

                    @Override
                    public void onFinish() {
                        handleAdFinish(adInfo);
                    }
                };
        // Only the shake and GIF banner types add a view; otherwise shakeView and clickBannerView
        // stay null.
        if (adType == TYPE_SHAKE) {
            addShakeView();
        } else if (adType == TYPE_GIF_BANNER) {
            addGifBanner();
        }


        // Static and skip-only types take a touch anywhere on the renderer as the click, and GIF
        // takes taps on the banner. Shake takes taps only when clickable is set, while a shake
        // always counts through the shake callback.
        if (isSkipType() || isSkipOnly()) {
            setTouchClickListener();
        } else if (isGifType() && clickBannerView != null) {
            clickBannerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdClick(info);
                }
            });
        } else if (isShakeType() && shakeView != null && clickable) {
            shakeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAdClick(info);
                }
            });
        }

        float margin;

        // Non-special templates lift the ad tag by 102.4 dp and the click view by the same amount;
        // special templates leave the tag alone and lift the click view by 26 dp.
        if (!AdTemplateUtils.isSpecialTemplate(adInfo)) {
            ViewGroup.LayoutParams lp = adTagView.getLayoutParams();
            margin = dpToPx(getContext(), BOTTOM_MARGIN_DP);
            if (lp instanceof MarginLayoutParams) {
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
                marginLayoutParams.bottomMargin += margin;
            }
        } else {
            margin = dpToPx(getContext(), SMALL_MARGIN_DP);
        }

        ViewGroup.LayoutParams lp = null;
        if (isShakeType() && shakeView != null) {
            lp = shakeView.getLayoutParams();
        } else if (isGifType() && clickBannerView != null) {
            lp = clickBannerView.getLayoutParams();
        }
        // A null lp, when there is no click view, fails the instanceof test and skips this step.
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) lp;
            marginLayoutParams.bottomMargin += margin;
        }
    }

    /**
     * Pins the shake view to the parent's bottom across the full width, with a fixed height of 238
     * dp for special templates or 214 dp otherwise.
     */
    private void addShakeView() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomToBottom = LayoutParams.PARENT_ID;
        lp.leftToLeft = LayoutParams.PARENT_ID;
        lp.rightToRight = LayoutParams.PARENT_ID;
        int[] size = new int[4];
        ShakeViewFactory.getInstance().computeSize(getContext(), size);
        LogUtil.log("Noah-Core", "", "", LOG_TAG, "ADM 出现摇一摇,阈值:" + clickThreshold);
        shakeView =
                ShakeViewFactory.getInstance()
                        .createView(
                                getContext(),
                                new ShakeCallback() {
                                    @Override
                                    public void onShake() {
                                        // Reports a click only once shakeView has been assigned
                                        // from createView.
                                        if (shakeView != null) {
                                            handleAdClick(adInfo);
                                        }
                                    }
                                },
                                clickThreshold);
        // The resource id lets the interaction container constrain its bottom to this view's top.
        shakeView.setId(R.id.shake_view);
        lp.bottomMargin = 0;
        if (AdTemplateUtils.isSpecialTemplate(adInfo)) {
            lp.height = ViewUtils.dpToPx(getContext(), 238.0f);
        } else {
            lp.height = ViewUtils.dpToPx(getContext(), 214.0f);
        }
        addView(shakeView, lp);
    }

    /**
     * Prefers an animated GifImageView pinned 35 dp above the parent's bottom. Below Lollipop, or
     * if creating it throws, it reuses the banner view from the inflated layout with a default
     * drawable.
     */
    private void addGifBanner() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.bottomToBottom = LayoutParams.PARENT_ID;
        lp.leftToLeft = LayoutParams.PARENT_ID;
        lp.rightToRight = LayoutParams.PARENT_ID;

        boolean reuseXML = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            reuseXML = true;
        } else {
            try {
                clickBannerView = new GifImageView(getContext());
                clickBannerView.setAdjustViewBounds(true);
                // Fixed id so that showInteractionCreative can constrain the interaction container
                // above the banner.
                clickBannerView.setId(100099);
                clickBannerView.setImageResource(R.drawable.mm_click_banner_bg_src);
                lp.bottomMargin = dpToPx(getContext(), 35);
                addView(clickBannerView, lp);
            } catch (Exception e) {
                e.printStackTrace();
                reuseXML = true;
            }
        }
        if (reuseXML) {
            clickBannerView = findViewById(R.id.mm_tv_click_default_banner);
            clickBannerView.setImageResource(R.drawable.mm_click_banner_bg_default);
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Consumes every touch event as a click; the latch in handleAdClick stops the down, move and
     * up events of one gesture from reporting more than once.
     */
    private void setTouchClickListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleAdClick(adInfo);
                return true;
            }
        });
    }

    /**
     * Delegates to onRenderContent, empty here, which subclasses override to draw content and
     * start the countdown.
     */
    public void show() {
        onRenderContent();
    }

    public void stopTimer() {
        cancelCountdown();
    }

    /**
     * The released flag makes repeat calls do nothing. It cancels the timer so onFinish cannot
     * fire after detach, and recycles bitmaps through the overridable releaseBitmap.
     */
    public void release() {
        if (!released) {
            released = true;
            cancelCountdown();
            releaseBitmap();
        }
    }

    protected void releaseBitmap() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    /**
     * The latch is set before the landing check, so an ad with no landing URL swallows the first
     * click and ignores all later ones. With a URL the timer stops, so onAdFinished does not
     * follow the click.
     */
    private void handleAdClick(AdInfo adInfo) {
        if (clicked) {
            return;
        }
        clicked = true;
        if (hasLandingUrl()) {
            stopTimer();
            listener.onAdClicked(getContext(), this, adInfo, SystemClock.elapsedRealtime() - startTime);
        }
    }

    /**
     * True when any landing entry has a non-empty URL; a null ad or null list gives false.
     */
    private boolean hasLandingUrl() {
        if (adInfo == null) {
            return false;
        }
        List<LandingInfo> list = adInfo.getLandingInfoList();
        if (list != null) {
            for (LandingInfo landingInfo : list) {
                if (landingInfo != null && !TextUtils.isEmpty(landingInfo.getUrl())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Stops the timer first so a skip is not followed by onAdFinished.
     */
    private void handleAdClose(AdInfo adInfo) {
        stopTimer();
        listener.onAdClosed(adInfo, SystemClock.elapsedRealtime() - startTime);
    }

    /**
     * Sets the flag before checking isFinished, so subclasses that override it can add their own
     * conditions before the finished callback fires.
     */
    private void handleAdFinish(AdInfo adInfo) {
        finished = true;
        if (isFinished()) {
            listener.onAdFinished(adInfo, SystemClock.elapsedRealtime() - startTime);
        }
    }

    protected boolean isFinished() {
        return finished;
    }

    protected void onRenderContent() {
    }

    /**
     * Ignores values of 0 or less, which leaves the last number shown.
     */
    private void updateCountdown(int remaining) {
        if (countdownView != null && remaining > 0) {
            countdownView.setText(String.valueOf(remaining));
        }
    }

    /** start timer */
    protected void startCountdown() {
        // Starts the timer once; skip-only ads never count down, and a cancelled timer is null and
        // cannot restart. onAdStarted is reported on every call regardless.
        if (!timerStarted && countdownTimer != null && !isSkipOnly()) {
            countdownTimer.start();
            timerStarted = true;
        }
        listener.onAdStarted(this, adInfo);
    }

    /**
     * Nulls the timer after cancelling, so startCountdown and a second cancel do nothing.
     */
    protected void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Shows the interaction image only for creative type "1" with a non-empty file path; otherwise
     * nothing is shown and no callback fires.
     */
    public void showInteraction() {
        if (adInfo == null) {
            return;
        }
        final InteractionInfo interactionInfo = adInfo.getInteractionInfo();
        if (interactionInfo == null) {
            return;
        }
        if (TextUtils.equals(interactionInfo.getCreativeType(), "1")
                && !TextUtils.isEmpty(interactionInfo.getCreativePath())) {
            bottomContainer = (ViewGroup) findViewById(R.id.splash_ad_bottom_container);
            // The layout params need the container's measured size. If layout has not happened
            // yet, it waits for the first global layout and removes the listener so the creative
            // is added once.
            if (bottomContainer.getMeasuredWidth() > 0) {
                showInteractionCreative(bottomContainer, interactionInfo);
            } else {
                // wait layout finish
                bottomContainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                showInteractionCreative(bottomContainer, interactionInfo);
                                bottomContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }

    /** show interaction creative image */
    private void showInteractionCreative(ViewGroup container, InteractionInfo info) {
        // Constrains the container to sit above the shake view or the GIF banner; the banner is
        // used only when it is a GifImageView.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if (layoutParams instanceof LayoutParams) {
            if (isShakeType() && shakeView != null) {
                ((LayoutParams) layoutParams).bottomToTop = shakeView.getId();
            } else if (isGifType()
                    && clickBannerView != null
                    && clickBannerView instanceof GifImageView) {
                ((LayoutParams) layoutParams).bottomToTop = clickBannerView.getId();
            }
        }
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        final String creativePath = info.getCreativePath();
        // Decoded into cachedBitmap so that release can recycle it; a failed decode hides the
        // container.
        cachedBitmap = decodeBitmap(new File(creativePath));
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            imageView.setImageBitmap(cachedBitmap);
            container.addView(imageView, createInteractionLayoutParams(container, info));
            container.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports only the first tap on the container.
                            if (!interactionClicked) {
                                interactionClicked = true;
                                notifyInteractionClick();
                            }
                        }
                    });
            notifyInteractionStart();
        } else {
            container.setVisibility(GONE);
            onCreativeFailed();
        }
    }

    /**
     * Scales the creative's position and size from the design canvas to the container's measured
     * size, multiplying before integer division. E.g. container 1080×600, x 667, y 375, width 200:
     * left 667×1080/1334 = 540, top 375×600/750 = 300, width 216000/1334 = 161. Width and height
     * are made non-negative; margins are not.
     */
    protected FrameLayout.LayoutParams createInteractionLayoutParams(
            ViewGroup bottomContainer, InteractionInfo info) {
        final int widthDs = info.getWidth();
        final int heightDs = info.getHeight();
        final int xCoordDs = info.getXCoord();
        final int yCoordDs = info.getYCoord();
        final int containerWidth = bottomContainer.getMeasuredWidth();
        final int containerHeight = bottomContainer.getMeasuredHeight();
        final int marginLeft = xCoordDs * containerWidth / DESIGN_WIDTH;
        final int marginTop = yCoordDs * containerHeight / DESIGN_HEIGHT;
        final int width = Math.abs(widthDs * containerWidth / DESIGN_WIDTH);
        final int height = Math.abs(heightDs * containerHeight / DESIGN_HEIGHT);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;
        return layoutParams;
    }

    private void notifyInteractionStart() {
        if (listener != null) {
            listener.onAdInteractionStart(adInfo);
        }
    }

    private void notifyInteractionClick() {
        if (listener != null) {
            listener.onAdInteractionClick(getContext(), adInfo);
        }
    }

    private void onCreativeFailed() {
    }

    /**
     * Decodes at ARGB_8888 and returns null on any exception or OutOfMemoryError; the stream is
     * closed in all cases.
     */
    protected static Bitmap decodeBitmap(File file) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError exception) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * These type checks compare adType, which comes from the config's duration field.
     */
    private boolean isSkipType() {
        return this.adType == TYPE_STATIC;
    }

    protected boolean isSkipOnly() {
        return adType == TYPE_SKIP_ONLY;
    }

    private boolean isShakeType() {
        return this.adType == TYPE_SHAKE;
    }

    private boolean isGifType() {
        return this.adType == TYPE_GIF_BANNER;
    }
}
