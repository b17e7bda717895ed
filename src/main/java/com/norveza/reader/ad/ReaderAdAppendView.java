/*
 * Renders a native ad, or a placeholder image when there is no ad, inside a RelativeLayout that is
 * appended to reader pages. It is sized from a ReaderLayoutParams and styled for the day or night
 * skin. setReaderPresenter should be called before bindAd, because the presenter supplies the
 * ReadOperation that attachOperation binds the button and container to, and because the logo click
 * reads the presenter's book info. bindAd fills the texts and layout rules, picks the media
 * (single image, three images, video or default image), applies the style and binds the operation;
 * a repeat bind for the same location, shown state and wrapper only restyles. Ad SDK events come
 * back through an OperationBridge, which updates the download button text, forwards show and click
 * events and reports video state to a VideoStateListener, while the view observes SkinThemeManager
 * only during window attachment.
 */
package com.norveza.reader.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravadex.android.ad.data.NativeAdData;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.util.DeviceUtils;
import com.bravadex.android.skin.attr.TintUtils;
import com.bravadex.android.skin.attr.NightModeHelper;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.WeakProxyFactory;
import com.norveza.ad.activity.AdApkDetailActivity;
import com.norveza.ad.apkdownload.ApkInfo2;
import com.norveza.ad.business.sdk.AdSdkInitializer;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.image.ImageRequest;
import com.norveza.android.reader.layout.ReaderLayoutParams;
import com.norveza.android.ui.RoundedBitmapDrawable;
import com.norveza.base.toast.ToastHelper;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.controller.main.R;
import com.norveza.controller.main.binding.AdAppendViewBinding;
import com.norveza.member.MemberHomeLauncher;
import com.norveza.member.MemberResultCallback;
import com.norveza.reader.extensions.view.ad.layout.ReadAdView;
import com.norveza.reader.extensions.view.ad.layout.ReaderAdManager;
import com.norveza.reader.freead.FreeAdPlaceHolderProvider;
import com.norveza.reader.NorvezaReaderPresenter;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.operation.AdEventListener;
import com.norveza.y4.operation.ReadOperation;
import com.norveza.y4.skin.SkinHelper;
import com.norveza.y4.widget.ReaderNightSupportImageView;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ISkinView so the theme manager can call onThemeUpdate; the state fields below are
 * written by bindAd and read by the style, layout and event code.
 */
public class ReaderAdAppendView extends RelativeLayout implements ISkinView {

    /**
     * Returns the route URL set by the last showDefaultImage call that found a provider
     * placeholder; it stays null until then and keeps its old value when a later call finds none.
     */
    public String getPlaceHolderRouteUrl() {
        return mRouteUrl;
    }

    private String mRouteUrl;

    /**
     * Decoded once from the bundled drawable and shared by every instance in the process, so later
     * placeholders reuse the same Bitmap instead of decoding it again.
     */
    private static Bitmap sPlaceHolder;

    /**
     * Taken from the presenter in setReaderPresenter; while it is null, attachOperation does
     * nothing and the bridge skips forwarding clicks and shows.
     */
    private ReadOperation adOperation;

    private NorvezaReaderPresenter readerPresenter;

    /**
     * Wrapper currently shown, or null after bindAd received no ad; setStyle returns early on
     * null, and bindAd compares it by reference to decide whether to rebuild.
     */
    private NativeAdDataWrapper appendShowInfo;

    private StatusCallback statusCallback;

    private Context mContext;

    private RelativeLayout elementRoot;

    /**
     * Replaced at the start of every bindAd; the layout code uses getPaddingLeft() as a width and
     * getPaddingRight() as a height, so it must be set before applyLayout or showDefaultImage
     * runs.
     */
    private ReaderLayoutParams sizeProvider;

    /**
     * Location recorded by attachOperation and compared with isSameLocation on the next bindAd; it
     * changes only when the operation binding actually takes place.
     */
    private MarkInfo showingMarkInfo;

    private TextView sourceNameView;

    private AdAppendViewBinding binding;
    private LinearLayout logoView;

    /**
     * Container handed to the VideoStateListener when a reward or skip event asks it to start
     * showing video.
     */
    private FrameLayout adContainer;
    /**
     * Holds the media views; each show method that finds its media clears it before adding, so one
     * ad's media never stacks on another's.
     */
    private LinearLayout imageContainer;
    private LinearLayout complianceView;

    /**
     * Night overlay that setStyle makes visible only while the night skin is active.
     */
    private View nightMarkVertical;
    private View nightMarkHorizontal;

    /**
     * Receives video lifecycle calls from the bridge and from onDetachedFromWindow; every call
     * site checks it for null.
     */
    private VideoStateListener appendViewListener;

    /**
     * One shared provider that outlines any view as its full bounds with a 10 dp corner radius;
     * applyOutline decides per view whether the outline also clips.
     */
    private static final ViewOutlineProvider roundOutlineProvider = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(
                    0,
                    0,
                    view.getWidth(),
                    view.getHeight(),
                    dp2Px(10));
        }
    };

    public ReaderAdAppendView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout right away, so every view field is set before any bind call can arrive.
     */
    public ReaderAdAppendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToParent true adds the layout's root as a child of this view, and
        // the findViewById calls below search that subtree.
        binding = AdAppendViewBinding.inflate(inflater, this, true);

        elementRoot = findViewById(R.id.append_element_view_rl);
        adContainer = findViewById(R.id.append_element_ad_fl);
        imageContainer = findViewById(R.id.append_element_view_ll);
        complianceView = findViewById(R.id.ad_append_compliance);
        nightMarkHorizontal = findViewById(R.id.append_element_view_night_mark_horizontal);
        nightMarkVertical = findViewById(R.id.append_element_view_night_mark_vertical);
        logoView = findViewById(R.id.append_element_view_logo);
        sourceNameView = findViewById(R.id.append_ext_source_name);


        // The logo works as the ad's close button: it logs a tracking event and opens the member
        // home page rather than hiding the ad. It reads readerPresenter, so setReaderPresenter
        // must have run before a click, and the view's context must be an Activity for the cast in
        // the launch call.
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                JSONObject extData = new JSONObject();
                try {
                    extData.put("from_tag", "page_read");
                    // Missing book info leaves book_id out of extData, while the tracking event
                    // still receives an empty string for it.
                    ReadBookInfo bookInfo = readerPresenter.getBookInfo();
                    if (bookInfo != null) {
                        extData.put("book_id", bookInfo.getBookId());
                    }

                    TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                    ctrlEvent.setPageId("page_read").setActionId("page_read_feed_ad_close_btn_clk")
                            .putParam("book_id", bookInfo == null ? "" : bookInfo.getBookId());
                    TrackerManager.getInstance().track(ctrlEvent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MemberHomeLauncher.launch((Activity) context, "bookContentAd", extData, new MemberResultCallback() {
                        @Override
                        public void onResult(boolean needRefresh, int resultCode, String msg) {
                            // The success toast appears only when needRefresh is true; resultCode
                            // and msg are not used.
                            if (needRefresh) {
                                ToastHelper.showLongToast("开通会员成功");
                            }
                        }
                    });
            }
        });
    }

    /**
     * Stores the listener that the bridge and detach logic notify about video state.
     */
    public void setAdAppendViewListener(VideoStateListener appendHelper) {
        this.appendViewListener = appendHelper;
    }

    /**
     * Entry point for showing an ad. A null ad hides the text panel, close button and source name,
     * sizes the root to the unreduced size values and shows the placeholder; otherwise the view
     * rebuilds only when something changed and always reapplies the style.
     */
    public void bindAd(MarkInfo info, NativeAdDataWrapper ad,
                       ReaderLayoutParams layoutParams) {

        sizeProvider = layoutParams;
        if (ad == null) {
            //没有广告时显示占位图
            this.appendShowInfo = null;
            binding.adExtraInfo.setVisibility(GONE);
            binding.appendElementViewLogo.setVisibility(GONE);
            binding.sourceNameView.setVisibility(GONE);

            // The no-ad path uses the full size values, unlike the normal ad layout in
            // applyLayout, which subtracts 24 from the width.
            elementRoot.getLayoutParams().width = sizeProvider.getPaddingLeft();
            elementRoot.getLayoutParams().height = sizeProvider.getPaddingRight();
            showDefaultImage();
            return;
        }
        // A rebuild happens when the location is unknown or differs, when the view is not
        // currently shown, or when a different wrapper object arrives; reference identity, not
        // equals, decides the last test. Otherwise only the day or night style is refreshed and
        // the existing media views stay in place.
        if (info == null || !info.isSameLocation(showingMarkInfo) || !isShown() || this.appendShowInfo != ad) {
            this.appendShowInfo = ad;
            // Order matters: updateLayoutRules fills texts and compliance info, applyLayout sizes
            // the root and adds media, and setStyle runs after both so it styles the views just
            // configured.
            updateLayoutRules(ad);
            applyLayout(ad);
            setVisibility(VISIBLE);
            setStyle();
            // Binding the operation last records info as showingMarkInfo, which the next bindAd
            // compares against.
            attachOperation(info, ad, ad.getBookAppendExtInfo());
        } else {
            setStyle();
        }
    }

    public MarkInfo getShowingMarkInfo() {
        return showingMarkInfo;
    }

    /**
     * A null presenter clears readerPresenter but leaves the previous adOperation in place.
     */
    public void setReaderPresenter(NorvezaReaderPresenter presenter) {
        readerPresenter = presenter;
        if (presenter != null) {
            adOperation = presenter.getOperationPresenter();
        }
    }

    private OperationBridge operationBridge;

    /**
     * Registers the bottom button and a container with the ReadOperation. It is skipped entirely,
     * leaving showingMarkInfo unchanged, when the operation, the wrapper or the ext info is
     * missing. A wrapper without its own container binds this whole view instead. The bridge is
     * created once, reused across binds and passed wrapped by WeakProxyFactory.createWeakProxy
     * rather than directly.
     */
    public void attachOperation(MarkInfo info, NativeAdDataWrapper ad, BookAppendExtInfo adData) {
        if (adOperation != null && ad != null && adData != null) {
            if (operationBridge == null) {
                operationBridge = new OperationBridge();
            }
            String uniqueId = ad.getUniqueId();
            ViewGroup adContainer = ad.getAdContainer();
            adOperation.bindAdView(
                    info,
                    uniqueId,
                    adData,
                    ad,
                    binding.bottomButton,
                    adContainer == null ? this : adContainer,
                    WeakProxyFactory.createWeakProxy(operationBridge));
            showingMarkInfo = info;
        }
    }

    /**
     * 根据广告回调的下载状态设置底部按钮文案
     */
    public void updateDownloadStatus(NativeAdData nativeAdData, int status) {
        // Ads without APK info have no download state, so the button text is left alone.
        if (nativeAdData.getSqAdApkInfo() == null) {
            return;
        }
        // An unlisted status leaves str empty, and the empty check below then keeps the current
        // button text; for example status 2 sets the downloaded text, while status 9 changes
        // nothing.
        String str = "";
        Resources resources = getContext().getResources();
        switch (status) {
            case 0:
                str = resources.getString(R.string.ad_download_status_not_start);
                break;
            // 下载中
            case 1:
                str = resources.getString(R.string.ad_download_status_downloading);
                break;
            // 已下载
            case 2:
                str = resources.getString(R.string.ad_download_status_downloaded);
                break;
            // 已安装
            case 3:
                str = resources.getString(R.string.ad_download_status_installed);
                break;
            // 已暂停
            case 4:
                str = resources.getString(R.string.ad_download_status_pause);
                break;
        }
        // Callbacks may refer to an ad other than the one shown, so the text is written only when
        // isSameAd matches.
        if (isSameAd(nativeAdData)) {
            if (!TextUtils.isEmpty(str)) {
                binding.bottomButton.setText(str);
            }
        }
    }

    /**
     * Two ads count as the same when their titles are equal by TextUtils.equals, so two null
     * titles match and distinct ads sharing a title are treated as one; it returns false when
     * nothing is shown or either data object is null.
     */
    private boolean isSameAd(NativeAdData nativeAdData) {
        if (appendShowInfo != null) {
            NativeAdData adData = appendShowInfo.getNativeAdData();
            if (adData != null && nativeAdData != null) {
                String title1 = adData.getTitle();
                String title2 = nativeAdData.getTitle();
                return TextUtils.equals(title1, title2);
            }
        }
        return false;
    }

    /**
     * Applies colors, backgrounds, margins and outline clipping for the current wrapper in the day
     * or night skin. The special ad mode gets a 170 dp info panel clipped to the rounded outline,
     * while the normal mode uses a tinted shadow background without clipping. The final block sets
     * the button's text color and background in both branches, replacing what either branch set
     * earlier.
     */
    private void setStyle() {
        boolean isNight = SkinHelper.isNightSkin();
        // Nothing is styled while no ad is bound, so the placeholder state keeps its views as they
        // are.
        if (appendShowInfo == null) {
            return;
        }
        if (ReaderAdManager.isSpecialAdMode(appendShowInfo)) {
            applyOutline(nightMarkVertical, true);
            if (isNight) {
                nightMarkVertical.setVisibility(View.VISIBLE);
            } else {
                nightMarkVertical.setVisibility(View.GONE);
            }
            binding.adExtraInfo.setBackground(getResources().getDrawable(R.drawable.shape_bg_vertical_ad));
           ((RelativeLayout.LayoutParams) binding.adExtraInfo.getLayoutParams()).height = dp2Px(170);

            // Both skins use white text on the vertical background, with a lower alpha at night
            // for the main and the sub line alike.
            int colorTop = isNight ? Color.parseColor("#A6FFFFFF") : Color.parseColor("#CCFFFFFF");
            binding.descView.setTextColor(colorTop);

            int colorBottom = isNight ? Color.parseColor("#59FFFFFF") : Color.parseColor("#CCFFFFFF");
            binding.subDescView.setTextColor(colorBottom);



            applyOutline(binding.adExtraInfo, true);

            // This button background is replaced by the final block of this method, which also
            // night-filters it.
            Drawable bg1 = SkinResourceUtils.getDrawable(R.drawable.shape_btn_23b383_radius_20);
            binding.bottomButton.setBackground(bg1);


            // Drawables from getResources are run through TintUtils.nightFilter here only when the
            // night skin is on.
            Drawable drawable = getResources().getDrawable(R.drawable.shape_ad_close_bg);
            if (isNight) {
                drawable = TintUtils.nightFilter(drawable);
            }
            binding.appendElementViewLogo.setBackground(drawable);

            ((RelativeLayout.LayoutParams) binding.bottomButton.getLayoutParams()).height = dp2Px(36);
            Drawable sourceDrawable = getResources().getDrawable(R.drawable.shape_vertical_bg_ad_sources);
            sourceNameView.setBackground(sourceDrawable);

            ((RelativeLayout.LayoutParams) binding.descView.getLayoutParams()).topMargin = dp2Px(11);
            ((RelativeLayout.LayoutParams) binding.descView.getLayoutParams()).leftMargin = dp2Px(21);
            ((RelativeLayout.LayoutParams) binding.descView.getLayoutParams()).rightMargin = dp2Px(21);

            ((RelativeLayout.LayoutParams) binding.subDescView.getLayoutParams()).topMargin = dp2Px(7);
            ((RelativeLayout.LayoutParams) binding.subDescView.getLayoutParams()).leftMargin = dp2Px(21);
            ((RelativeLayout.LayoutParams) binding.subDescView.getLayoutParams()).rightMargin = dp2Px(21);
        } else {
            if (isNight) {
                nightMarkVertical.setVisibility(View.VISIBLE);
            } else {
                nightMarkVertical.setVisibility(View.GONE);
            }
            // The shadow background is cast to a LayerDrawable, and its first seven layers are
            // each tinted with read_c7 from the current skin; the resource must be a layer list
            // with at least seven layers.
            LayerDrawable drawable = (LayerDrawable) getResources().getDrawable(R.drawable.ad_shadow_bg);
            for (int i = 0; i < 7; i++) {
                TintUtils.tint(drawable.getDrawable(i), SkinResourceUtils.getColor(R.color.read_c7));
            }
            binding.adExtraInfo.setBackground(drawable);
            // The outline is set but clipping is off, so the panel is not cut to the rounded
            // corners.
            applyOutline(binding.adExtraInfo, false);

            int colorTop = isNight ? Color.parseColor("#A6FFFFFF") : Color.parseColor("#000000");
            binding.descView.setTextColor(colorTop);

            int colorBottom = isNight ? Color.parseColor("#59FFFFFF") : Color.parseColor("#666666");
            binding.subDescView.setTextColor(colorBottom);

            int color = SkinResourceUtils.getColor(R.color.read_c5);
            binding.bottomButton.setTextColor(color);

            ((RelativeLayout.LayoutParams) binding.bottomButton.getLayoutParams()).height = dp2Px(36);

            Drawable sourceDrawable = getResources().getDrawable(R.drawable.shape_bg_ad_sources);
            sourceNameView.setBackground(sourceDrawable);

            ((RelativeLayout.LayoutParams) binding.descView.getLayoutParams()).topMargin = dp2Px(12);
            ((RelativeLayout.LayoutParams) binding.descView.getLayoutParams()).leftMargin = dp2Px(18);
            ((RelativeLayout.LayoutParams) binding.descView.getLayoutParams()).rightMargin = dp2Px(18);

            ((RelativeLayout.LayoutParams) binding.subDescView.getLayoutParams()).topMargin = dp2Px(7);
            ((RelativeLayout.LayoutParams) binding.subDescView.getLayoutParams()).leftMargin = dp2Px(18);
            ((RelativeLayout.LayoutParams) binding.subDescView.getLayoutParams()).rightMargin = dp2Px(18);
        }


        // Shared tail for both modes: white button text by day and translucent white by night, on
        // a button background that is night-filtered when needed.
        int colorNormal = isNight ? Color.parseColor("#A6FFFFFF") : Color.parseColor("#FFFFFF");
        binding.bottomButton.setTextColor(colorNormal);

        Drawable bg = getResources().getDrawable(R.drawable.shape_btn_23b383_radius_20);
        if (isNight) {
            bg = TintUtils.nightFilter(bg);
        }
        binding.bottomButton.setBackground(bg);
    }

    /**
     * Shows the text panel, close button and source name, sizes the root and fills imageContainer
     * according to the mode. In the special mode the root takes the full size values; otherwise
     * the width drops by 24 and the height is scaled to keep the ratio, with integer division, so
     * values 1000 and 500 give 976 by 488. Modes not listed fall back to the placeholder image.
     */
    private void applyLayout(NativeAdDataWrapper wrapper) {
        binding.adExtraInfo.setVisibility(VISIBLE);
        binding.appendElementViewLogo.setVisibility(VISIBLE);
        binding.sourceNameView.setVisibility(VISIBLE);
        if (ReaderAdManager.isSpecialAdMode(wrapper)) {

            elementRoot.getLayoutParams().width = sizeProvider.getPaddingLeft();
            elementRoot.getLayoutParams().height = sizeProvider.getPaddingRight() ;



        } else {
            elementRoot.getLayoutParams().width = sizeProvider.getPaddingLeft() - 24;
            elementRoot.getLayoutParams().height = (sizeProvider.getPaddingLeft() - 24) * sizeProvider.getPaddingRight() / sizeProvider.getPaddingLeft();

        }
        switch (wrapper.getMode()) {
            case 2:
            case 3:
            case 7:
                // 单张大图
                showSingleImage(wrapper);
                break;
            case 4:
                // 组图
                showThreeImages(wrapper);
                break;
            case 5:
                // 视频
                showVideo(wrapper, false);
                break;
            case 6:
                // 视频
                showVideo(wrapper, true);
                break;
            default:
                // 其他样式显示默认图
                showDefaultImage();
                break;
        }
    }

    /**
     * Builds one image view only when exactly one image info exists; any other count adds nothing
     * and leaves the current children in place.
     */
    private void showSingleImage(NativeAdDataWrapper wrapper) {
        List<NativeAdData.ImageInfo> info = wrapper.getImageInfoList();
        if (info != null && info.size() == 1) {
            NativeAdData.ImageInfo imageInfo = info.get(0);

            ImageView imageView = new ReaderNightSupportImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            int w = sizeProvider.getPaddingLeft();
            int h = sizeProvider.getPaddingRight() ;
            LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(w, h);
            // Outside the special mode the view is shrunk like the root in applyLayout, but the
            // load request below still asks for the unreduced size.
            if (!ReaderAdManager.isSpecialAdMode(wrapper)){
                lp.width = w - 24;
                // The height keeps the root's ratio, e.g. w 800 and h 400 give 776 by 388.
                lp.height = lp.width * h / w;
            }
            imageView.setLayoutParams(lp);
            loadImage(imageView, imageInfo.getImageUrl(), w, h, wrapper.getMode());
            imageContainer.removeAllViews();
            imageContainer.addView(imageView);
        }
    }

    /**
     * Shows the placeholder, using a bitmap that ImageLoader already returns for the provider's
     * URL, or else the bundled default bitmap. No load is requested here: when getBitmap returns
     * null, the bundled image is used.
     */
    private void showDefaultImage() {
        ImageView imageView = new ReaderNightSupportImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(sizeProvider.getPaddingLeft(), sizeProvider.getPaddingRight()));//添加一个ImageView，并设置图片，设置显示效果
        Bitmap bitmap = null;
        RoundedBitmapDrawable roundedBitmapDrawable = null;
        FreeAdPlaceHolderProvider.FreeAdAdPlaceHolder adPlaceHolder = FreeAdPlaceHolderProvider.Companion.getPlaceHolder();
        if (adPlaceHolder != null) {
            //拿到网络图
            bitmap = ImageLoader.getInstance().getBitmap(adPlaceHolder.getImageUrl());
            // The route URL is taken whenever the provider has a placeholder, even when its bitmap
            // is unavailable and the bundled image is shown instead.
            mRouteUrl = adPlaceHolder.getRouteUrl();
        }
        if (bitmap == null) {
            //走默认图
            if (sPlaceHolder == null) {
                sPlaceHolder = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ad_back_default);
            }
            if (sPlaceHolder != null) {
                roundedBitmapDrawable = new RoundedBitmapDrawable(mContext.getResources(), sPlaceHolder);
                // Corner flag 15 is used for the bundled image and 3 for the network image; the
                // comments in loadImage describe 15 as all corners rounded and 3 as the top
                // corners.
                roundedBitmapDrawable.setCornerFlags(15);
            }
        } else {
            roundedBitmapDrawable = new RoundedBitmapDrawable(mContext.getResources(), bitmap);
            roundedBitmapDrawable.setCornerFlags(3);
        }
        // If decoding failed, the drawable stays null and the image view is added with no drawable
        // at all.
        if (roundedBitmapDrawable != null) {
            roundedBitmapDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 8));
            if (SkinHelper.isNightSkin()) {
                roundedBitmapDrawable.setColorFilter(NightModeHelper.getColorFilter());
            } else {
                roundedBitmapDrawable.setColorFilter(null);
            }
        }
        imageView.setImageDrawable(roundedBitmapDrawable);
        imageContainer.removeAllViews();
        imageContainer.addView(imageView);
    }

    /**
     * Requests the image at w by h and hands the result to a RoundedImageTarget with a 12 dp
     * radius; mode 7 rounds all corners, while every other mode rounds the top corners.
     */
    private void loadImage(ImageView imageView, String imageUrl, int w, int h, int mode) {
        ImageRequest imageRequest = new ImageRequest(imageUrl, w, h);
        final float radius = DisplayUtils.dip2px(mContext, 12);
        int roundMode;//加载图片为全圆角
        if (mode == 7) {
            roundMode = 15;
        } else {//加载图片为上部分圆角
            roundMode = 3;
        }
        RoundedImageTarget target = new RoundedImageTarget(mContext, imageView, radius, roundMode);
        ImageLoader.getInstance().load(imageRequest, target);
    }

    /**
     * Lays out exactly three equally weighted images side by side, each requested at a third of
     * the width, so a width value of 1000 requests 333 pixels per image. Other counts leave the
     * container as it is.
     */
    private void showThreeImages(NativeAdDataWrapper wrapper) {
        List<NativeAdData.ImageInfo> info = wrapper.getImageInfoList();
        if (info != null && info.size() == 3) {
            int w = sizeProvider.getPaddingLeft();
            int h = sizeProvider.getPaddingRight();

            int i = 0;
            imageContainer.removeAllViews();
            Iterator iterator = info.iterator();
            while (iterator.hasNext()) {
                NativeAdData.ImageInfo imageInfo = (NativeAdData.ImageInfo) iterator.next();
                ImageView imageView = new ReaderNightSupportImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1.0f;
                imageView.setLayoutParams(lp);
                ImageRequest imageRequest = new ImageRequest(imageInfo.getImageUrl(), w / 3, h);

                float radius = DeviceUtils.dip2px(mContext, 8);
                int roundMode = 1;
                // i counts the images: index 0 takes flag 1 with an 8 dp radius, index 1 gets no
                // rounding, and index 2 reaches the default branch with flag 2.
                switch (i) {
                    case 0:
                        roundMode = 1;
                        break;
                    case 1:
                        // 中间图片无需添加圆角
                        radius = 0;
                        roundMode = 0;
                        break;
                    default:
                        roundMode = 2;
                        break;
                }
                i++;
                RoundedImageTarget target = new RoundedImageTarget(mContext, imageView, radius, roundMode);
                ImageLoader.getInstance().load(imageRequest, target);

                imageContainer.addView(imageView);
            }
        }
    }

    /**
     * Moves the SDK-provided video view into imageContainer and makes it fill the container. A
     * view that is still attached elsewhere is detached first, because Android throws when a child
     * that already has a parent is added again. Vertical videos clip to the rounded outline, while
     * horizontal ones only get the outline. Without a video view the container is left unchanged.
     */
    private void showVideo(final NativeAdDataWrapper wrapper, boolean isVertical) {
        android.view.View videoView = wrapper.getVideoView();
        if (videoView != null) {
            ViewParent viewParent = videoView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(videoView);
            }
            applyOutline(videoView, isVertical);
            imageContainer.removeAllViews();
            imageContainer.addView(videoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Static nested class, so it carries no implicit reference to the outer view. It holds the
     * target ImageView and the rounding settings, and on a non-null bitmap it sets a rounded
     * drawable passed through ReadAdView.applyNightFilter; a null result or null bitmap leaves the
     * image view as it was.
     */
    private static class RoundedImageTarget implements OnLoadImageListener {

        private float cornerRadius;
        private Context mContext;
        private int roundType;
        private ImageView imageTarget;

        public RoundedImageTarget(Context context,
                                  ImageView imageTarget, float cornerRadius, int roundType) {
            mContext = context;
            this.imageTarget = imageTarget;
            this.cornerRadius = cornerRadius;
            this.roundType = roundType;
        }

        @Override
        public void onLoadImage(Object o, ImageLoadResult imageLoadResult) {
            if (imageLoadResult != null) {
                Bitmap bitmap = imageLoadResult.bitmap;
                if (bitmap != null) {
                    RoundedBitmapDrawable roundedBitmapDrawable = new RoundedBitmapDrawable(mContext.getResources(), bitmap);
                    roundedBitmapDrawable.setCornerRadius(cornerRadius);
                    roundedBitmapDrawable.setCornerFlags(roundType);
                    imageTarget.setImageDrawable(ReadAdView.applyNightFilter(roundedBitmapDrawable));
                }
            }
        }
    }

    /**
     * Every caller gets the same rounded outline, and the flag only controls clipping; views given
     * false still report the rounded shape, for example for elevation shadows, but draw their full
     * rectangle.
     */
    private void applyOutline(android.view.View view, boolean applyOutlineClip) {
        view.setOutlineProvider(roundOutlineProvider);
        view.setClipToOutline(applyOutlineClip);
    }

    /**
     * The special mode pins the info panel to the parent's bottom, while other modes place it
     * below the element root. The opposing rule is removed first because the LayoutParams keep
     * rules from earlier binds. The texts are bound last.
     */
    private void updateLayoutRules(NativeAdDataWrapper wrapper) {

        wrapper.isShowAdLogo();

        RelativeLayout.LayoutParams infoParams = ((RelativeLayout.LayoutParams) binding.adExtraInfo.getLayoutParams());
        if (ReaderAdManager.isSpecialAdMode(wrapper)) {
            infoParams.removeRule(RelativeLayout.BELOW);
            infoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        } else {
            infoParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            infoParams.addRule(RelativeLayout.BELOW, binding.appendElementViewRl.getId());
        }

        bindTexts(wrapper);

    }

    /**
     * The main line prefers the description and falls back to the title; for example, an empty
     * description with title X shows X on both lines, the second one formatted through
     * reader_ad_feed_view_desc. With no title, the second line gets a single space rather than
     * empty text. The button keeps its previous text when creativeAreaDesc is empty.
     */
    private void bindTexts(NativeAdDataWrapper wrapper) {
        String desc = wrapper.getDescription();
        String title = wrapper.getTitle();


        if (!TextUtils.isEmpty(desc)) {
            binding.descView.setText(desc);
        } else {
            binding.descView.setText(title);
        }


        if (!TextUtils.isEmpty(title)) {
            binding.subDescView.setText(getResources().getString(R.string.reader_ad_feed_view_desc, title));
        } else {
            binding.subDescView.setText(" ");
        }

        String creativeAreaDesc = wrapper.getCreativeAreaDesc();
        if (!TextUtils.isEmpty(creativeAreaDesc)) {
            binding.bottomButton.setText(creativeAreaDesc);
        }
        sourceNameView.setVisibility(View.VISIBLE);
        sourceNameView.setText(mContext.getResources().getString(
                R.string.ad_feed_name, wrapper.getNativeAdData().getDisplayAdSourceName()));
        bindApkInfo(wrapper);
    }

    /**
     * Fills the app compliance panel with name, version, developer, privacy and permission links
     * for ads that carry APK info, but only while the SDK's compliance switch is on. The panel is
     * hidden when the switch is off or when there is no APK info; null NativeAdData changes
     * nothing and leaves the panel's previous visibility.
     */
    private void bindApkInfo(final NativeAdDataWrapper wrapper) {

        if (!AdSdkInitializer.isComplianceEnabled()) {
            complianceView.setVisibility(GONE);
            return;
        }

        NativeAdData nativeAdData = wrapper.getNativeAdData();
        if (nativeAdData != null) {

            final ApkInfo2 apkInfo = nativeAdData.getSqAdApkInfo();
            if (apkInfo != null) {
                complianceView.setVisibility(VISIBLE);
                apkInfo.getIconUrl();
                final String appName = apkInfo.getAppName();
                final String version = apkInfo.getVersionName();
                final String developer = apkInfo.getAuthorName();
                final String privacyUrl = apkInfo.getPrivacyAgreementUrl();
                final String permissionsUrl = apkInfo.getPermissionUrl();
                final List<String> permissions = apkInfo.getPermissions();

                // ad_app_version_v is used when the version does not start with v or V, e.g. 2.1,
                // while a version like V2.1 uses ad_app_version.
                if (!TextUtils.isEmpty(version)) {

                    boolean needFormat = !(version.startsWith("v") ||
                            version.startsWith("V"));

                    if (needFormat) {
                        binding.adAppInfo.versionView.setText(mContext.getResources().getString(R.string.ad_app_version_v,
                                version));
                    } else {
                        binding.adAppInfo.versionView.setText(mContext.getResources().getString(R.string.ad_app_version,
                                version));
                    }
                }

                // An empty developer or app name skips the setText, so that view keeps its
                // previous text.
                if (!TextUtils.isEmpty(developer)) {
                    binding.adAppInfo.developerView.setText(mContext.getResources().getString(R.string.ad_app_developer,
                            developer));
                }

                if (!TextUtils.isEmpty(appName)) {
                    binding.adAppInfo.nameView.setText(mContext.getResources().getString(R.string.ad_app_name,
                            appName));
                }

                // Listeners capture the URLs as final locals, so each bind replaces them with the
                // current ad's values. Both listeners cast mContext to Activity.
                binding.adAppInfo.privacyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!NetworkUtils.isNetworkConnected()) {
                            ToastHelper.showShortToast(mContext.getString(com.bravadex.android.ad.sdk.R.string.net_error_text));
                            return;
                        }

                        if (!TextUtils.isEmpty(privacyUrl)) {
                            // A privacy URL ending in .png or .jpg opens in the APK detail screen
                            // with the image flag set, and any other URL opens in the in-app
                            // browser; an empty URL does nothing once the network check has
                            // passed.
                            if (privacyUrl.endsWith(".png") || privacyUrl.endsWith(".jpg")) {
                                AdApkDetailActivity.openDetail((Activity) mContext,
                                        "隐私协议", privacyUrl, true);
                            } else {
                                BrowserParams browserParams = new BrowserParams("隐私协议", privacyUrl);
                                BrowserActivity.open((Activity) mContext, browserParams);
                            }
                        }
                    }
                });

                // A permission URL takes priority and needs the network. Unlike the privacy link,
                // the network check covers only this URL branch, so the local permission list
                // still opens offline.
                binding.adAppInfo.permissionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(permissionsUrl)) {

                            if (!NetworkUtils.isNetworkConnected()) {
                                ToastHelper.showShortToast(mContext.getString(com.bravadex.android.ad.sdk.R.string.net_error_text));
                                return;
                            }


                            BrowserParams browserParams = new BrowserParams("调用权限", permissionsUrl);
                            BrowserActivity.open((Activity) mContext, browserParams);
                        } else {
                            // The permissions are numbered into one text, so a list of A and B
                            // becomes 1.A and 2.B, each followed by two newlines; with no list at
                            // all, a toast is shown instead.
                            if (permissions != null && !permissions.isEmpty()) {
                                StringBuilder sb = new StringBuilder();
                                int permissionIndex = 1;
                                for (String permission : permissions) {
                                    sb.append(permissionIndex).append(".").append(permission).append("\n\n");
                                    permissionIndex++;
                                }
                                String content = sb.toString();

                                AdApkDetailActivity.openDetail((Activity) mContext,
                                        "调用权限", content, false);
                            } else {
                                ToastHelper.showShortToast("不需要任何权限");
                            }
                        }
                    }
                });
            } else {
                complianceView.setVisibility(GONE);
            }
        }
    }

    /**
     * Restyles and then rebuilds the media for the current wrapper, so image drawables are
     * recreated with the night filter that matches the new skin. With no ad only setStyle runs,
     * which returns at once, so the placeholder keeps its old filter.
     */
    @Override
    public void onThemeUpdate() {
        setStyle();
        if (appendShowInfo != null) {
            applyLayout(appendShowInfo);
        }
    }

    /**
     * Skin observation is tied to window attachment, so a detached view receives no theme updates.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SkinThemeManager.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching also reports the video view as removed to the listener.
        super.onDetachedFromWindow();
        SkinThemeManager.getInstance().unregisterObserver(this);
        if (appendViewListener != null) {
            appendViewListener.onVideoViewRemoved();
        }
    }

    public NativeAdDataWrapper getAppendShowInfo() {
        return appendShowInfo;
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    public interface StatusCallback {

    }

    /**
     * Used by the bridge as follows: onStartShowVideo with the ad container after a reward or a
     * skip, onVideoPaused after a close, and onVideoViewRemoved after a delayed start, a pause or
     * a failure, as well as on detach.
     */
    public interface VideoStateListener {
        void onStartShowVideo(MarkInfo showingInfo, View videoContainer);

        void onVideoPaused();

        void onVideoViewRemoved();
    }

    /**
     * Inner class, so each callback reads this view's current listener, operation and wrapper
     * rather than values captured when it was bound.
     */
    private class OperationBridge implements AdEventListener {

        @Override
        public void onAdLoaded(NativeAdData nativeAdData, int status) {
            // The status goes straight to updateDownloadStatus, which filters by APK info and by
            // matching title.
            updateDownloadStatus(nativeAdData, status);
        }

        @Override
        public void onAdStarted(MarkInfo info, BookAppendExtInfo extInfo) {
            // The removal notice is posted with a delay argument of 1000 rather than sent right
            // away.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (appendViewListener != null) {
                        appendViewListener.onVideoViewRemoved();
                    }
                }
            }, 1000);
        }

        @Override
        public void onAdPaused(MarkInfo info, BookAppendExtInfo extInfo) {
            if (appendViewListener != null) {
                appendViewListener.onVideoViewRemoved();
            }
        }

        @Override
        public void onAdClicked(MarkInfo info, BookAppendExtInfo extInfo, NativeAdData nativeAdData) {
            // Shows and clicks are forwarded back to the operation only while one is set.
            if (adOperation != null) {
                adOperation.onAdClick(info, extInfo, nativeAdData);
            }
        }

        @Override
        public void onAdRewarded(MarkInfo info, BookAppendExtInfo extInfo) {
            // Reward and skip both ask the listener to show video in adContainer, and only while
            // an ad is bound.
            if (appendViewListener != null && appendShowInfo != null) {
                appendViewListener.onStartShowVideo(info, adContainer);
            }
        }

        @Override
        public void onAdClosed(MarkInfo info, BookAppendExtInfo extInfo) {
            if (appendViewListener != null) {
                appendViewListener.onVideoPaused();
            }
        }

        @Override
        public void onAdSkipped(MarkInfo info, BookAppendExtInfo extInfo) {
            if (appendViewListener != null && appendShowInfo != null) {
                appendViewListener.onStartShowVideo(info, adContainer);
            }
        }

        @Override
        public void onAdShown(MarkInfo info, BookAppendExtInfo extInfo, NativeAdData nativeAdData) {
            if (adOperation != null) {
                adOperation.onAdShow(info, extInfo, nativeAdData);
            }
        }

        @Override
        public void onAdFailed(MarkInfo info, BookAppendExtInfo extInfo, int code, String msg) {
            if (appendViewListener != null) {
                appendViewListener.onVideoViewRemoved();
            }
        }
    }


    /**
     * Static helper that uses the application context, so the static outline provider can convert
     * dp without needing a view.
     */
    private static int dp2Px(float dp) {
        return DisplayUtils.dip2px(AppContextHolder.getApplication(), dp);
    }


}
