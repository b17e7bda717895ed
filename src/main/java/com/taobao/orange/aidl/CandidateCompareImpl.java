/*
 * Turns a local ICandidateCompare into a Binder stub, so that its string comparisons can be called
 * from another process through ParcelableCandidateCompare. Each incoming transaction is decoded by
 * the inherited onTransact and reaches one of the overrides here. The override forwards both
 * strings unchanged to the wrapped object and hands its boolean back for the reply. getName and
 * getCandidateClass report the wrapped object's runtime class, not this wrapper's.
 */
package com.taobao.orange.aidl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.taobao.orange.ICandidateCompare;

public class CandidateCompareImpl extends ParcelableCandidateCompare.ParcelableCandidateCompareStub{

    /**
     * Set once by the constructor and never null-checked, so a null candidate makes every method
     * below throw NullPointerException.
     */
    private ICandidateCompare candidate;

    public CandidateCompareImpl(ICandidateCompare candidate) {
        this.candidate = candidate;
    }

    /**
     * An anonymous class has an empty simple name, so this falls back to the full binary name (for
     * example "Outer$1") and always returns something non-empty.
     */
    public String getName() {
        String cName = this.candidate.getClass().getSimpleName();
        return TextUtils.isEmpty(cName)?this.candidate.getClass().getName():cName;
    }

    public Class getCandidateClass() {
        return this.candidate.getClass();
    }

    /**
     * This is a two-String overload bound to transaction code 1. It does not override
     * Object.equals(Object), so identity comparison of the wrapper itself is unchanged.
     */
    @Override
    public boolean equals(String s, String s1) throws RemoteException {
        return this.candidate.equals(s, s1);
    }

    @Override
    public boolean isGreaterThan(String s, String s1) throws RemoteException {
        return this.candidate.isGreaterThan(s, s1);
    }

    @Override
    public boolean isLessThan(String s, String s1) throws RemoteException {
        return this.candidate.isLessThan(s, s1);
    }

    @Override
    public boolean isGreaterOrEqual(String s, String s1) throws RemoteException {
        return this.candidate.isGreaterOrEqual(s, s1);
    }

    @Override
    public boolean isLessOrEqual(String s, String s1) throws RemoteException {
        return this.candidate.isLessOrEqual(s, s1);
    }

    @Override
    public boolean isNotEqual(String s, String s1) throws RemoteException {
        return this.candidate.isNotEqual(s, s1);
    }

    @Override
    public boolean isPrefixOf(String s, String s1) throws RemoteException {
        return this.candidate.isPrefixOf(s, s1);
    }

    @Override
    public boolean isSuffixOf(String s, String s1) throws RemoteException {
        return this.candidate.isSuffixOf(s, s1);
    }
}
