/*
 * Describes one download and turns it into the ContentValues row the download manager stores.
 * Fields are set either through the chained setters or through the nested Builder, whose build()
 * converts the URL with toUri and copies each Builder field onto a new request. toContentValues
 * then starts from the base request's values and adds notification, network, business, integrity
 * and type columns, writing most optional columns only when they hold a value.
 */
package com.bravadex.android.downloads.api;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.bravadex.android.downloads.WebAddress;

public class DownloadRequest extends com.bravadex.android.downloads.manager.BaseRequest {
    private String referer;
    private String userAgent;
    private String notificationClass;
    private boolean visible = false;
    private boolean publicApi = false;
    private boolean wifiOnly;
    private boolean noIntegrity;
    private int downloadType;
    private String businessType;
    private String businessId;
    private long mContentLength;

    public DownloadRequest(Uri uri) {
        super(uri);
    }

    /**
     * Set the `no_integrity` flag.
     */
    public DownloadRequest setNoIntegrity(boolean no_integrity) {
        this.noIntegrity = no_integrity;
        return this;
    }

    public DownloadRequest setNotificationClass(String notificationClass) {
        this.notificationClass = notificationClass;
        return this;
    }

    /**
     * Set to true if this download should only use Wi-Fi networks.
     */
    public DownloadRequest setWifiOnly(boolean allow) {
        wifiOnly = allow;
        return this;
    }

    /**
     * Chooses the notification visibility used when a notification is shown:
     * true keeps it visible after completion, false shows it only while running.
     */
    public DownloadRequest setVisible(boolean isVisible) {
        this.visible = isVisible;
        return this;
    }

	/**
	 * Marks this request with download type 1.
	 */
	public void setSingleDownloadType() {
		this.downloadType = 1;
	}


	public void setBusinessType(String type) {
		businessType = type;
	}

	public void setBusinessId(String id) {
		businessId = id;
	}

	public void setPublicApi(boolean publicApi) {
		this.publicApi = publicApi;
	}

    @Override
    protected ContentValues toContentValues(String packageName) {
        // Base values come first, so the columns below add to them, and any key the base also
        // wrote is overwritten by the value put here.
        ContentValues values = super.toContentValues(packageName);
        putIfNonNull(values, "notificationpackage",
                packageName);
        putIfNonNull(values, "notificationclass",
                notificationClass);
        putIfNonNull(values, "referer", referer);
        putIfNonNull(values, "useragent", userAgent);
		values.put("is_public_api", publicApi);
        // visibility is 2 whenever mShowNotification is false, whatever visible says; with
        // notifications on, visible true gives 1 and false gives 0, so a Builder request with no
        // notification class gets 1.
        values.put("visibility", (mShowNotification ?
						(visible ? 1 : 0) : 2));


		if (businessType != null) {
			values.put("C_BUSINESS_TYPE", businessType);
		}

		if (businessId != null) {
			values.put("C_BUSINESS_ID", businessId);
		}

        // Only the Wi-Fi case writes allowed_network_types; when false, the key is left as the
        // base values have it, or absent.
        if (wifiOnly) {
            values.put("allowed_network_types", 2);
        }

		// A zero or negative length counts as unknown, and total_bytes is then not written.
		if (mContentLength > 0) {
			values.put("total_bytes", mContentLength);
		}

		// With no destination URI set, destination is written as 0.
		if (mDestinationUri == null) {
			values.put("destination", 0);
		}
		// no_integrity is written only when true, so false leaves the column absent rather than
		// stored as false.
		if (noIntegrity) {
			values.put("no_integrity", noIntegrity);
		}
		// Always written: 0 by default, 1 after setSingleDownloadType.
		values.put("N_DOWNLOAD_TYPE", downloadType);

        return values;
    }

    /**
     * Returns null for a null or empty URL. If the WebAddress constructor throws, download stays
     * null and the raw string is parsed unchanged; if only the path encoding throws, the address
     * is used with its unencoded path.
     */
    public static Uri toUri(String downloadUrl) {
		if (TextUtils.isEmpty(downloadUrl)) return null;

		WebAddress download = null;
		try {
			download = new WebAddress(downloadUrl);
			download.mPath = WebAddress.encodePath(download.mPath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return download != null ?
				Uri.parse(download.toString()) :
				Uri.parse(downloadUrl);
	}

    public static class Builder {
        boolean allowedOverRoaming;
        boolean wifiOnly;
        boolean noIntegrity;
        boolean singleDownloadType;
        boolean publicApi;
        String downloadUrl;
        String notificationClass;
        String title;
        String description;
        String businessType;
        String businessId;

        /**
         * Marks the built request with download type 1.
         */
        public Builder enableSingleDownloadType() {
            singleDownloadType = true;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Builder setNotificationClass(String notificationClass) {
            this.notificationClass = notificationClass;
            return this;
        }

        public Builder setBusiness(String type, String id) {
            businessType = type;
            businessId = id;
            return this;
        }

        public Builder setNoIntegrity(boolean noIntegrity) {
            this.noIntegrity = noIntegrity;
            return this;
        }

        /**
         * Package-private, so requests are built this way only within this package. The request is
         * visible when no notification class is given; the other fields are copied as stored, and
         * unset ones keep their Java defaults.
         */
        DownloadRequest build() {
            DownloadRequest downloadRequest = new DownloadRequest(toUri(downloadUrl));
            boolean isVisible = TextUtils.isEmpty(notificationClass);
            downloadRequest.setVisible(isVisible);
            downloadRequest.setTitleAndDescription(title, description);
            downloadRequest.setNotificationClass(notificationClass);
            downloadRequest.setAllowedOverRoaming(allowedOverRoaming);
            downloadRequest.setWifiOnly(wifiOnly);
            downloadRequest.setBusinessId(businessId);
            downloadRequest.setBusinessType(businessType);
            downloadRequest.setNoIntegrity(noIntegrity);
            downloadRequest.setPublicApi(publicApi);
            // Download type stays 0 unless enableSingleDownloadType was called.
            if (singleDownloadType) {
                downloadRequest.setSingleDownloadType();
            }
            return downloadRequest;
        }
    }
}
