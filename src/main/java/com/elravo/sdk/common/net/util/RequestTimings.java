/*
 * Turns timestamps recorded along a request's life (build, schedule, execute, send ready, HTTP
 * start and end, parse start and end) into per-stage durations, and passes through request size,
 * response size and pool size. computeCosts reads the stamps by the key constants and returns a
 * new map keyed by the cost constants, logging a summary line on the way. The class holds no
 * state.
 */
package com.elravo.sdk.common.net.util;

import com.elravo.sdk.util.Logger3;

import java.util.HashMap;
import java.util.Map;

/**
 * Built-in timing metric for a request.
 */
public class RequestTimings {

    //request lifecycle time
    public static final String buildStartKey = "kbrs";
    /**
     * Each cost is a later stamp minus an earlier one, so costs come out non-negative only when
     * the stamps rise in the order these keys are listed.
     */
    public static final String buildEndKey = "kbrb";
    public static final String scheduleTimeKey = "krnt";
    public static final String executeTimeKey = "kret";
    public static final String sendReadyTimeKey = "krsrt";
    public static final String httpStartKey = "krhst";
    public static final String httpEndKey = "krhct";
    public static final String parseStartKey = "krpst";
    public static final String parseEndKey = "krpet";

    //request and response size
    public static final String requestBytesKey = "krbs";
    public static final String responseBytesKey = "krpbs";

    // pool size
    public static final String poolSizeKey = "kts";

    // request build cost
    public static final String buildCostKey = "kcb";

    //schedule cost
    public static final String scheduleCostKey = "kcssch";

    //execute start cost
    public static final String executeCostKey = "kcse";

    //send ready cost
    public static final String sendReadyCostKey = "kcsr";

    //fill buffer cost
    public static final String fillBufferCostKey = "kcfb";

    //start send cost
    public static final String startSendCostKey = "kcsts";

    //send from build cost
    public static final String sendFromBuildCostKey = "kcsfb";

    //http cost
    public static final String httpCostKey= "kch";

    //response parse cost
    public static final String responseParseCostKey= "kcrp";

    //receive from build cost
    public static final String receiveFromBuildCostKey= "kcrfb";

    public static Map<String,Long> computeCosts(Map<String, Long> metricsMap) {
        Map<String, Long>computedMetrics = new HashMap<String, Long>();
        // A null input gives an empty map rather than null.
        if (metricsMap == null) {
            return computedMetrics;
        }

        // A key missing from the input reads as -1 and enters the subtraction unchanged; e.g.
        // build end 130 with no build start gives a build cost of 131.
        long kbrs = getMetric(buildStartKey, metricsMap);
        long kbrb = getMetric(buildEndKey, metricsMap);
        long krnt = getMetric(scheduleTimeKey, metricsMap);
        long kret = getMetric(executeTimeKey, metricsMap);
        long krsrt = getMetric(sendReadyTimeKey, metricsMap);
        long krhst = getMetric(httpStartKey, metricsMap);
        long krhct = getMetric(httpEndKey, metricsMap);
        long krpst = getMetric(parseStartKey, metricsMap);
        long krpet = getMetric(parseEndKey, metricsMap);

        long kcb = kbrb - kbrs;
        computedMetrics.put(buildCostKey, kcb);
        long kcsch = krnt - kbrb;
        computedMetrics.put(scheduleCostKey, kcsch);
        long kcse = kret - krnt;
        computedMetrics.put(executeCostKey, kcse);
        long kcsr = krsrt - kret;
        computedMetrics.put(sendReadyCostKey, kcsr);
        long kcfb = krhst - krsrt ;
        computedMetrics.put(fillBufferCostKey, kcfb);
        // Start-send spans execute to HTTP start, i.e. send-ready cost plus fill-buffer cost; e.g.
        // execute 200, send ready 210, HTTP start 240 gives 10 + 30 = 40.
        long kcsts = krhst - kret ;
        computedMetrics.put(startSendCostKey, kcsts);
        // Both from-build costs start at build end: send-from-build runs to HTTP start and
        // receive-from-build to HTTP end.
        long kcsfb = krhst - kbrb ;
        computedMetrics.put(sendFromBuildCostKey, kcsfb);
        long kch = krhct - krhst ;
        computedMetrics.put(httpCostKey, kch);
        long kcrfb = krhct - kbrb ;
        computedMetrics.put(receiveFromBuildCostKey, kcrfb);
        long kcrp = krpet - krpst ;
        computedMetrics.put(responseParseCostKey, kcrp);

        //request and response size
        computedMetrics.put(requestBytesKey, getMetric(requestBytesKey, metricsMap));
        // Sizes and pool size are copied, not differenced, so a missing one appears as -1; raw
        // timestamps are not copied, leaving 13 entries in the result.
        computedMetrics.put(responseBytesKey, getMetric(responseBytesKey, metricsMap));

        //pool size
        computedMetrics.put(poolSizeKey, getMetric(poolSizeKey, metricsMap));

        // The parse gap, parse start minus HTTP end, appears only in this log line and not in the
        // returned map.
        Logger3.verbose("ul_cost", "buildrequest cost = " + kcb
                + " schdule cost = " + kcsch
                + " execute cost = " + kcse
                + " send ready cost = " + kcsr
                + " fill buffer cost = " + kcfb
                + " start send cost = " + kcsts
                + " send from build cost = " + kcsfb
                + " http cost = " + kch
                + " parase cost = " + (krpst - krhct)
                + " receive from build cost = " + kcrfb
                + " response parase cost = " + kcrp
                + " request size " + " = " + getMetric(requestBytesKey, metricsMap)
                + " response size = " + getMetric(responseBytesKey, metricsMap)
                + " poo size " + " = " + getMetric(poolSizeKey, metricsMap));
        return computedMetrics;
    }

    /**
     * Returns the stored value unboxed, or -1 when the key is absent or maps to null.
     */
    private static long getMetric(String key, Map<String, Long> metricsMap) {
        Object value = metricsMap.get(key);
        if (value != null) {
            return (Long) value;
        }
        return -1L;
    }
}
