package com.norveza.reader.buypay;

import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskResult;

/**
 * Define task for continue buy book
 */
class ContinuePayTask extends Task {

    /**
     * Must be assigned before the task runs.
     */
    BaseReadPayHandler handler;

    @Override
    public TaskResult onExecute(TaskResult taskResult) {
        // The VIP privilege info is loaded again before resuming at the stored mark.
        handler.readerPresenter.getHeaderManager().loadPrivilegeInfo();
        handler.continueAfterPay();
        return null;
    }

}
