package com.norveza.operate;

import com.norveza.android.INoProguard;
import com.norveza.model.HomeBookShelfBean;

/**
 * Event payload holding one HomeBookShelfBean; the field is public, mutable and may be null.
 */
public class OperateEvent implements INoProguard {

    public HomeBookShelfBean homeBookShelfBean;

}
