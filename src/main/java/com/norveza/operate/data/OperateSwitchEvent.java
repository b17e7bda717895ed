/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.norveza.operate.data;

public class OperateSwitchEvent {
}
