/*
 * Turns the raw balance reply text into a Result<BlanceInfo>. The outer JSON supplies status,
 * message and an encoded data field, and M9Util decodes that field into a second JSON holding
 * gold, ticket and coupon values. Null comes back for empty input or for any exception along that
 * path.
 */
package com.norveza.buy;

import android.text.TextUtils;

import com.norveza.bean.BlanceInfo;
import com.norveza.controller.network.data.Result;
import com.norveza.controller.network.utils.M9Util;

import org.json.JSONObject;

/**
 * Parses the balance response into a Result.
 */
public class BuyResultParser {

  public static Result<BlanceInfo> parseBalance(String jsonstr) {
    if (!TextUtils.isEmpty(jsonstr)) {
      Result<BlanceInfo> blanceResult = new Result<BlanceInfo>();

      try {
        JSONObject json = new JSONObject(jsonstr);

        String code = json.optString("status");

        String msg = json.optString("message");

        String data = json.optString("data");

        // When decoding yields empty text, no BlanceInfo is set, but the code and message still
        // are.
        String decodeData = M9Util.m9decode(data);

        if (!TextUtils.isEmpty(decodeData)) {
          json = new JSONObject(decodeData);

          BlanceInfo info = new BlanceInfo();

          // A missing or non-numeric gold value throws here, and the whole parse then returns
          // null.
          info.balance = Float.parseFloat(json.optString("gold"));
          info.ticketNum = json.optString("ticketNum");

          info.ticketTotal = json.optString("ticketTotal");
          String amount = json.optString("chapterCouponNum");

          if (amount != null) {
            // Only a bad coupon count is tolerated: the error is printed and chapterCouponNum
            // keeps its default.
            try {
              info.chapterCouponNum = Integer.valueOf(amount);

            } catch (NumberFormatException e) {
              e.printStackTrace();
            }

          }

          blanceResult.setResult(info);

        }

        // Status must be an integer string, e.g. "200" becomes code 200; anything else lands in
        // the catch and the parse returns null.
        blanceResult.setCode(Integer.valueOf(code));

        blanceResult.setMsg(msg);

        return blanceResult;

      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
    return null;
  }

}
