package com.bravadex.android.utils.task;

/**
 * 在 Task 之间传递的结果。
 */
public class TaskResult {

    private Object mResult;
    private Object[] mResults;

    public Object getResult() {
        return mResult;
    }

    public void setResult(Object result) {
        mResult = result;
    }

    public Object[] getResults() {
        return mResults;
    }

    public void setResults(Object... results) {
        mResults = results;
    }
}
