package com.bravadex.android.downloads;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拆分网址为 scheme、认证信息、主机、端口、路径，并可重新拼回。
 */
public class WebAddress {

    private static final Pattern ADDRESS = Pattern.compile(
            "(?:(https?)://)?(?:([^/?#@]*)@)?([^/?#:]*)(?::(\\d*))?(.*)", Pattern.CASE_INSENSITIVE);

    public String mScheme;
    public String mHost;
    public int mPort;
    public String mPath;
    public String mAuthInfo;

    public WebAddress(String address) throws IllegalArgumentException {
        if (address == null) {
            throw new NullPointerException();
        }
        Matcher m = ADDRESS.matcher(address.trim());
        if (!m.matches() || m.group(3) == null || m.group(3).isEmpty()) {
            throw new IllegalArgumentException("bad address: " + address);
        }
        mScheme = m.group(1) == null ? "http" : m.group(1).toLowerCase(Locale.ROOT);
        mAuthInfo = m.group(2) == null ? "" : m.group(2);
        mHost = m.group(3);
        String port = m.group(4);
        mPort = port == null || port.isEmpty() ? -1 : Integer.parseInt(port);
        mPath = m.group(5).isEmpty() ? "/" : m.group(5);
        if (mPort == -1) {
            mPort = "https".equals(mScheme) ? 443 : 80;
        }
    }

    @Override
    public String toString() {
        String port = "";
        if ((mPort != 443 && "https".equals(mScheme)) || (mPort != 80 && "http".equals(mScheme))) {
            port = ":" + mPort;
        }
        String authInfo = mAuthInfo.isEmpty() ? "" : mAuthInfo + "@";
        return mScheme + "://" + authInfo + mHost + port + mPath;
    }

    /**
     * 把路径中 URL 不允许的字符（空格、中文等）按 UTF-8 百分号编码，已编码的 %xx 与保留字符不变。
     */
    public static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes;
        try {
            bytes = path.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return path;
        }
        for (byte b : bytes) {
            int c = b & 0xff;
            if (c > 0x20 && c < 0x7f && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^'
                    && c != '`' && c != '{' && c != '|' && c != '}') {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }
}
