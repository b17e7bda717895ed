/*
 * Event carrying a single HomeBookShelfBean in a public, freely reassignable field.
 */
package com.norveza.operation.event;

import com.norveza.android.INoProguard;
import com.norveza.operation.beans.HomeBookShelfBean;

public class OperateEvent implements INoProguard {

    public HomeBookShelfBean homeBookShelfBean;

}
