/*
 * Configures a share builder for the app. The constructor installs empty click and result
 * listeners, a bitmap loader that only reads the image cache, a URL callback that toasts the URL,
 * and a custom handler that shows the app's own platform board. When the builder calls the
 * handler, showShareBoard reads the current ShareData and opens a ShareBoardDialog, forwarding its
 * taps and cancels to the builder's callback. reset dismisses that board. The static helpers turn
 * a platform and an error code into a small JSON result string.
 */
package com.norveza.service.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.share.PlatformConfig.PLATFORM;
import com.bravadex.android.share.ShareData;
import com.bravadex.android.share.a.BitmapLoader;
import com.bravadex.android.share.a.CustomShareCallback;
import com.bravadex.android.share.a.CustomShareHandler;
import com.bravadex.android.share.a.PlatformClickListener;
import com.bravadex.android.share.a.PlatformResultListener;
import com.bravadex.android.share.a.ShareBuilder;
import com.bravadex.android.share.a.UrlCallback;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.service.share.board.LoadingDialog;
import com.norveza.service.share.board.ShareBoardDialog;
import com.norveza.support.global.app.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper extends ShareBuilder {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private String mBusiness;
    private Context mContext;

    /**
     * Holds the most recently shown board. Each showShareBoard call replaces it, so reset and
     * isEnabled act only on the latest one, and it stays null until the first board is shown.
     */
    ShareBoardDialog boardDialog;

    public ShareHelper(Context context) {
        super(context);
        this.mContext = context;
        setClickListener(new PlatformClickListener() {
            @Override
            public void onClick(PLATFORM platform, boolean needShare) {

            }
        });
        setResultListener(new PlatformResultListener() {
            @Override
            public void onStart(PLATFORM platform) {

            }

            @Override
            public void onResult(PLATFORM platform, int resultCode, String msg) {

            }
        });
        setMaxImageSize(R.drawable.img_app);
        // Images come only from the image loader's cache and are never fetched here. A cache miss,
        // or a cached entry without a bitmap, yields null.
        setBitmapLoader(new BitmapLoader() {
            @Override
            public Bitmap loadBitmap(String networkImageUrl) {
                ImageLoadResult result = ImageLoader.getInstance().getCachedResult(networkImageUrl, false);
                if (result != null && result.bitmap != null) {
                    return result.bitmap;
                }
                return  null;
            }
        });
        setUrlCallback(new UrlCallback() {
            @Override
            public void onUrl(String url) {
                ToastHelper.showShortToast(url);
            }
        });
        // handle opens the board and reports true. isEnabled is true only while that board is on
        // screen.
        setCustomHandler(new CustomShareHandler() {
            @Override
            public boolean handle(Context context, CustomShareCallback callback) {
                showShareBoard(context, callback);
                return true;
            }

            @Override
            public void reset() {
                dismissBoard();
            }

            @Override
            public boolean isEnabled() {
                return boardDialog != null && boardDialog.isShowing();
            }

            @Override
            public Dialog createDialog(Context context) {
                return new LoadingDialog(context);
            }
        });
    }

    public ShareHelper setBusiness(String business) {
        this.mBusiness = business;
        return this;
    }

    /**
     * Reads the builder's configuration at call time, so options set after construction still
     * apply. Each tap is recorded for statistics before it reaches the callback, and cancelling
     * the dialog calls onCancel. A null callback just skips both forwards.
     */
    private void showShareBoard(final Context context, final CustomShareCallback callback) {
        ShareData data = getConfig();
        boardDialog = new ShareBoardDialog(context);
        boardDialog.setTitle(data.getDialogTitle());
        boardDialog.setPlatforms(data.getPlatforms());
        boardDialog.setNightMode(data.isNightMode());
        boardDialog.setAutoColumns(data.isShowShareDialog());
        boardDialog.setListener(new ShareBoardDialog.OnPlatformClickListener() {
            @Override
            public void onPlatformClick(PLATFORM platform) {
                ShareStatistics.recordPlatformClick(platform);
                if (callback != null) {
                    callback.onPlatformClick(platform);
                }
            }
        });
        boardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        // All setters must run before show, because the board builds its grid in onCreate from the
        // values set by then.
        boardDialog.show();
    }

    private void dismissBoard() {
        if (boardDialog != null) {
            boardDialog.dismiss();
        }
    }

    /**
     * Maps a platform to the short name used in result JSON; for example, WEIXIN_CIRCLE gives
     * "circle". Any constant not listed gives the empty string, and a null platform throws
     * NullPointerException from the switch.
     */
    public static String platformToName(PLATFORM platform) {
        String platformName = "";
        switch (platform) {
            case NONE:
                platformName = "none";
                break;
            case QQ:
                platformName = "qq";
                break;
            case QZONE:
                platformName = "qzone";
                break;
            case WEIXIN:
                platformName = "wx";
                break;
            case WEIXIN_CIRCLE:
                platformName = "circle";
                break;
            case SINA:
                platformName = "sina";
                break;
            case MORE:
                platformName = "more";
                break;
        }
        return platformName;
    }

    /**
     * Example: WEIXIN, business "reader" and code 0 give
     * {"errCode":"0","platform":"wx","shareFrom":"reader"}. The code is stored as a string, a null
     * business leaves shareFrom out, and a JSONException yields "".
     */
    public static String buildResultJson(PLATFORM platform, String business, int errorCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("errCode", String.valueOf(errorCode));
            jsonObject.put("platform", platformToName(platform));
            jsonObject.put("shareFrom", business);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
