/*
 * Abstract class with no members, so it can only be extended, never instantiated.
 */
package com.norveza.model;

public abstract class BaseModel {

}
