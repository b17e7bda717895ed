/*
 * Plain event holder whose only content is one public, mutable book id.
 */
package com.norveza.payment.event;

public class AutoPayStateRefreshEvent {

    public String bookId;
}
