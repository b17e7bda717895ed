/*
 * Subclass adding nothing; it re-exposes the same-named parent service under this package.
 */
package com.norveza.controller.lite;

public class TaobaoIntentService extends com.norveza.controller.TaobaoIntentService {
}
