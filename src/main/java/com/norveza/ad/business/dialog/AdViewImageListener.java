/*
 * Image-load callback that puts a loaded bitmap into imageView, rounding it according to the
 * owning adView's size fields.
 */
package com.norveza.ad.business.dialog;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.ui.RoundedBitmapDrawable;

class AdViewImageListener implements OnLoadImageListener {
    ImageView imageView;
    AdView adView;
    @Override
    public void onLoadImage(Object o, ImageLoadResult imageLoadResult) {
        // A null result or a null bitmap leaves imageView unchanged. Both fields must be set
        // before a non-null bitmap arrives, because they are used without checks.
        if (imageLoadResult != null) {
            Bitmap bitmap = imageLoadResult.bitmap;
            if (bitmap != null) {
                // For example, cornerRadiusDp 4 is converted to pixels with dip2px and borderWidth
                // becomes the corner flags; a zero in either field shows the plain bitmap.
                if (adView.borderWidth > 0 && adView.cornerRadiusDp > 0) {
                    RoundedBitmapDrawable drawable = new
                            RoundedBitmapDrawable(adView.getResources(), bitmap);
                    drawable.setCornerRadius(CommonUtils.dip2px(adView.getContext(), adView.cornerRadiusDp));
                    drawable.setCornerFlags(adView.borderWidth);
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
