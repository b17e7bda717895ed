/*
 * Stand-in for orange's com.taobao.orange.candidate.CandidateRegistry: the comparers by key.
 */
package com.taobao.orange.candidate;

import com.taobao.orange.CandidateCompareTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CandidateRegistry {

    private static final Map<String, CandidateCompareTask> TASKS = new ConcurrentHashMap<>();

    public static void register(CandidateCompareTask task) {
        if (task != null && task.key != null) {
            TASKS.put(task.key, task);
        }
    }
}
