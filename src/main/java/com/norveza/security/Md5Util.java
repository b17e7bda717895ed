package com.norveza.security;

import com.bravadex.android.security.Md5Utils;

/**
 * 即 {@link Md5Utils}：md5(String) 为小写十六进制摘要，空串和 null 得 null
 */
public class Md5Util extends Md5Utils {
}
