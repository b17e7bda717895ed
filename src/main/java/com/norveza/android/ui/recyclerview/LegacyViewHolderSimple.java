package com.norveza.android.ui.recyclerview;

/**
 * @deprecated 不要使用这个类
 */
@Deprecated
public class LegacyViewHolderSimple extends LegacyViewHolder {
}
