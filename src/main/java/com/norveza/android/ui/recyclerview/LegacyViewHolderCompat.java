package com.norveza.android.ui.recyclerview;

/**
 * @deprecated 不要使用这个类
 */
@Deprecated
public class LegacyViewHolderCompat extends LegacyViewHolder {

}
