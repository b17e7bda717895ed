/*
 * Holds a component's name and version as an immutable value built through its nested Builder. Two
 * instances are equal when both strings match according to TextUtils.equals, and hashCode mixes
 * the same two fields, so instances can serve as keys in hashed collections.
 */
package com.uc.upgrade.entry;

import android.text.TextUtils;

import com.uc.upgrade.sdk.IComponentParam;

public class ComponentParam implements IComponentParam {

    private String mName;

    private String mVersion;

    public static class Builder {
        /**
         * Both fields start as empty strings, so a component built without setters reports ""
         * rather than null; explicit setters can still store null.
         */
        String mName = "";
        String mVersion = "";

        public ComponentParam build() {
            return new ComponentParam(this);
        }

        public String getName() {
            return mName;
        }

        public Builder setName(String name) {
            this.mName = name;
            return this;
        }

        public String getVersion() {
            return mVersion;
        }

        public Builder setVersion(String version) {
            this.mVersion = version;
            return this;
        }
    }

    /**
     * The builder's values are copied at construction, so changing the builder later does not
     * affect components already built.
     */
    public ComponentParam(Builder builder) {
        this.mName = builder.mName;
        this.mVersion = builder.mVersion;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "ComponentParam{" +
                "mName='" + mName + '\'' +
                ", mVersion='" + mVersion +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof check makes any ComponentParam subclass comparable, and it returns false
        // for null.
        if (o instanceof ComponentParam) {
            ComponentParam param = (ComponentParam) o;
            // TextUtils.equals treats two nulls as equal, so two components that both have a null
            // name compare as the same name.
            if (TextUtils.equals(param.getName(), this.getName()) && TextUtils.equals(param.getVersion(), this.getVersion())) {
                return true;
            }
            else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals: based on name and version
        int result = mName != null ? mName.hashCode() : 0;
        // Uses the usual 31-multiplier combination, mapping null fields to 0 in the same way that
        // equals treats nulls as matching.
        result = 31 * result + (mVersion != null ? mVersion.hashCode() : 0);
        return result;
    }
}
