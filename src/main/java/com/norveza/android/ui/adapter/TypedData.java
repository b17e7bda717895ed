/*
 * Wraps a payload with a string type, which MultiTypeAdapter uses as the binder key in place of
 * the payload's class.
 */
package com.norveza.android.ui.adapter;

public class TypedData<T> implements Typed {

    private final String dataType;
    private final T data;
    /**
     * Caller-managed flag that starts false; only setHasExposed changes it.
     */
    private boolean hasExposed;

    @Override
    public Object getTypeKey() {
        return getDataType();
    }

    public TypedData(String dataType, T data) {
        this.dataType = dataType;
        this.data = data;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDataTypeName() {
        return dataType;
    }

    public boolean hasExposed() {
        return hasExposed;
    }

    public void setHasExposed(boolean hasExposed) {
        this.hasExposed = hasExposed;
    }

    public T getData() {
        return data;
    }
}
