/*
 * Declares an empty class with no fields or methods.
 */
package com.norveza.payment.callback;

public class PaymentDefaults {
}
