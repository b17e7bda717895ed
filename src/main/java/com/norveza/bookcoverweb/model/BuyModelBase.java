/*
 * Base type that BuyModel extends; it declares no members of its own.
 */
package com.norveza.bookcoverweb.model;

public class BuyModelBase {
}
