/*
 * Holds a response listing apps to notify about, each paired with market entries to show. The
 * outer object carries a status code, a message and a list of PushAppInfo entries. Each entry
 * pairs one NotifyAppInfo with a list of MarketInfo. The nested types only hold public fields and
 * render them in toString, and isSuccess is the check to make before reading data.
 */
package com.norveza.model.bean.gson;

import java.io.Serializable;
import java.util.List;

public class CheckPushAppInfo implements Serializable {

	public static class NotifyAppInfo implements Serializable {
		public String appPackage;
		public int notifyTimes;
		public long intervalMillis;

		@Override
		public String toString() {
			return "NotifyAppInfo [appPackage=" + appPackage + ", notifyTimes="
					+ notifyTimes + ", intervalMillis=" + intervalMillis + "]";
		}
	}

	public static class MarketInfo implements Serializable {
		public String marketPackage;
		public String title;
		public String message;

		@Override
		public String toString() {
			return "MarketInfo [marketPackage=" + marketPackage + ", title="
					+ title + ", message=" + message + "]";
		}

	}

	public static class PushAppInfo implements Serializable {
		public NotifyAppInfo notifyApp;
		public List<MarketInfo> markets;

		@Override
		public String toString() {
			StringBuilder str = new StringBuilder();
			int len;
			// Each market is flattened as package, title and message run together with no
			// separator, one CRLF-ended line per market; an empty list renders as "0 : " and a
			// null list as null.
			if (markets != null && markets.size() > 0) {
				len = markets.size();
				for (int i = 0; i < len; i++) {
					str.append(markets.get(i).marketPackage);
					str.append(markets.get(i).title);
					str.append(markets.get(i).message);
					str.append("\r\n");
				}
			}
			return "PushAppInfo [notifyApp="
					+ (notifyApp == null ? "null" : notifyApp.toString())
					+ ", markets="
					+ (markets == null ? "null" : (markets.size() + " : " + str.toString()))
					+ "]";
		}

	}

	private static final long serialVersionUID = 1069L;
	public static final int STATE_SUCCESS = 200;

	public int state;
	public String message;
	public List<PushAppInfo> data;

	@Override
	public String toString() {
		return "CheckUpshAppInfo [state=" + state + ", message=" + message
				+ ", data=" + (data == null ? "null" : data.toString()) + "]";
	}

	/**
	 * True only when state is 200 and data holds at least one entry; a 200 with a null or empty
	 * list still counts as failure.
	 */
	public boolean isSuccess() {
		return (state == STATE_SUCCESS) && (data != null && data.size() > 0);
	}
}
