/*
 * Empty class with no fields or methods beyond a default constructor.
 */
package com.norveza.controller.account;

public class HostStub {
}
