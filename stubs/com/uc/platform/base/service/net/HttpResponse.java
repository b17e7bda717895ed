package com.uc.platform.base.service.net;

/**
 * Stand-in for the UC platform's http response: status code and the whole body.
 */
public class HttpResponse {
    private final int mStatusCode;
    private final Body mBody;

    HttpResponse(int statusCode, byte[] body) {
        mStatusCode = statusCode;
        mBody = new Body(body);
    }

    public int statusCode() {
        return mStatusCode;
    }

    public Body responseBody() {
        return mBody;
    }

    public static class Body {
        private final byte[] mData;

        Body(byte[] data) {
            mData = data != null ? data : new byte[0];
        }

        public byte[] data() {
            return mData;
        }
    }
}
