/*
 * Runs a network diagnosis off the main thread. doInBackground hands off to runCheck, which
 * validates the target, looks for an active network, probes a fixed reference URL and then, if the
 * target starts with "http", probes the target itself. Each step appends to one log and times
 * itself with TimeTracker, and buildResult publishes the final state and packages the log, message
 * and total time. A static flag shared by all instances refuses overlapping checks and is cleared
 * when a result is delivered or the task is cancelled.
 */
package com.bravadex.android.netcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norveza.netchecker.R;

import java.util.Locale;

class NetCheckTask extends AsyncTask<Void, Integer, CheckResult> {

    private Context mContext;

    private TimeTracker timer;

    private StringBuilder log;

    /**
     * Static, so it is shared by every NetCheckTask in the process.
     */
    private static boolean isRunning = false;

    private NetCheckListener listener;

    private String mHost;

    private int delayMs = 0;

    private final String testUrl = "http://m.baidu.com";

    NetCheckTask(Context ctx, String url) {
        mContext = ctx.getApplicationContext();
        log = new StringBuilder();
        mHost = url;
        timer = new TimeTracker();
    }

    /**
     * Result states are 1 for an empty target, 4 when another check is running, 3 for no active
     * network, 6 when the reference URL fails, 8 when the target fails and 0 for success. A target
     * that does not start with "http" is reported as 0 once the reference URL passes.
     */
    protected CheckResult runCheck(Void... params) {
        timer.start();

        if (TextUtils.isEmpty(mHost)) {
            return buildResult(
                    1,
                    mContext.getString(R.string.netcheck_url_error)
            );
        }

        // Because the flag is static, a check started by any instance blocks this one until that
        // check finishes or is cancelled.
        if (isRunning) {
            return buildResult(
                    4,
                    mContext.getString(R.string.netcheck_is_running)
            );
        }

        isRunning = true;

        // On the full path the task sleeps delayMs before each of three steps, which delays that
        // step and its progress report; zero skips the sleep.
        sleepDelay();

        log.append("\nStart:\nTest Date:").append(NetCheckUtils.getCurrentTime())
                .append("\nDevice logInfo: ").append(NetCheckUtils.getDeviceInfo(mContext))
                .append(".\n");
        // Discards the lap since start, so the next reported time covers only the network lookup.
        timer.count();

        ConnectivityManager manager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // On the full path the progress codes are 2, then 5, then the final state from
            // buildResult.
            publishProgress(2);
            log.append("Active Network Info: ").append(networkInfo.toString())
                    .append(".\n")
                    .append(String.format(Locale.getDefault(), "Used %dms.\n", timer.count()));

            sleepDelay();

            String error = checkHost(testUrl);
            if (TextUtils.isEmpty(error)) {
                publishProgress(5);
                sleepDelay();
                if (mHost.startsWith("http")) {
                    error = checkHost(mHost);
                    if (TextUtils.isEmpty(error)) {
                        return buildResult(0, "");
                    } else {
                        return buildResult(
                                8,
                                mContext.getString(R.string.netcheck_host_exception)
                        );
                    }
                } else {
                    return buildResult(0, "");
                }

            } else {
                return buildResult(
                        6,
                        mContext.getString(R.string.netcheck_network_exception)
                );
            }
        } else {
            log.append("Active Network Info Not Found.\n");
            return buildResult(
                    3,
                    mContext.getString(R.string.netcheck_network_not_found)
            );
        }
    }

    /**
     * Publishes the final state as a last progress update, so onProgress sees the same code as the
     * result. For example, start at 1000 ms and build at 1500 ms give a totalTime of 500.
     */
    private CheckResult buildResult(int status, String message) {
        publishProgress(status);
        long time = timer.totalElapsed();
        log.append(String.format(Locale.getDefault(), "Total time: %dms.\n", time));
        return new CheckResult(status, log.toString(), message, time);
    }

    /**
     * An interrupt, such as one from cancel(true), is printed and swallowed, and runCheck then
     * goes on to its next step.
     */
    private void sleepDelay() {
        if (delayMs > 0) {
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Both cancel callbacks clear the flag, so a later check is not refused with state 4.
        isRunning = false;
        super.onCancelled();
    }

    protected void reportCancelled(CheckResult result) {
        isRunning = false;
        super.onCancelled(result);
    }

    /**
     * 检测网络连接性
     *
     * @param url 请求URL
     * @return 空字符串表示正常
     */
    private String checkHost(String url) {
        // Returns "" when the URL connects; otherwise it returns a DNS, proxy or unknown-error
        // message. Resetting the lap here keeps earlier steps out of the resolve time.
        timer.count();
        String ip = NetCheckUtils.resolveHost(url);
        String errorMsg = "";

        if (TextUtils.isEmpty(ip)) {
            log.append("DNS Resolve Failed.\n");
            return mContext.getString(R.string.netcheck_dns_error);
        }
        log.append(String.format(Locale.getDefault(), "Resolve %s return %s use %dms.\n", url, ip, timer.count()));

        ProxyInfo proxy = NetCheckUtils.getSystemProxy();
        // When a proxied attempt fails, a direct retry separates the cases: success without the
        // proxy means a proxy error, and failure both ways means an unknown error.
        if (proxy.isProxySet()) {
            log.append(String.format(Locale.getDefault(), "Try to connect host %s with %s.\n", url, proxy.toString()));
            timer.count();
            if (NetCheckUtils.connect(url, proxy)) {
                log.append(String.format(Locale.getDefault(), "Connect successfully, used %dms.\n", timer.count()));
            } else {
                log.append(String.format(Locale.getDefault(), "Connect failed, used %dms.\n", timer.count()));
                log.append(String.format(Locale.getDefault(), "Try to connect host %s without proxy.\n", url));
                if (NetCheckUtils.canConnect(url)) {
                    log.append(String.format(Locale.getDefault(), "Connect successfully, used %dms, Proxy error.\n", timer.count()));
                    errorMsg = mContext.getString(R.string.netcheck_proxy_error);
                } else {
                    log.append(String.format(Locale.getDefault(), "Connect failed, used %dms, unknown error.\n", timer.count()));
                    errorMsg = mContext.getString(R.string.netcheck_unknown_error);
                }
            }
        } else {
            timer.count();
            log.append(String.format(Locale.getDefault(), "Try to connect host %s.\n", url));
            if (NetCheckUtils.canConnect(url)) {
                log.append(String.format(Locale.getDefault(), "Connect successfully, used %dms.\n", timer.count()));
            } else {
                log.append(String.format(Locale.getDefault(), "Connect failed, used %dms.\n", timer.count()));
                errorMsg = mContext.getString(R.string.netcheck_unknown_error);
            }
        }
        return errorMsg;
    }

    /**
     * Static, so NetCheckManager.cancel can clear the flag even before any task exists.
     */
    static void setRunning(boolean isRunning) {
        NetCheckTask.isRunning = isRunning;
    }

    void setDelay(int ms) {
        delayMs = ms;
    }

    void setListener(NetCheckListener l) {
        listener = l;
    }

    /**
     * Only the first value is passed on, because runCheck publishes one code at a time.
     */
    protected void notifyProgress(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    /**
     * The flag is cleared before the callback, so the listener may start a new check from inside
     * onResult.
     */
    protected void notifyResult(CheckResult result) {
        isRunning = false;
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    @Override
    protected void onPostExecute(CheckResult result) {
        notifyResult(result);
    }

    @Override
    protected void onCancelled(CheckResult result) {
        reportCancelled(result);
    }

    @Override
    protected CheckResult doInBackground(Void... voids) {
        return runCheck(voids);
    }

    /**
     * Measures laps: count returns the ms since the previous count or start, and totalElapsed
     * returns the ms since start. For example, start at 1000, count at 1250 gives 250, count at
     * 1400 gives 150, and totalElapsed at 1500 gives 500.
     */
    private static class TimeTracker {

        private long startTime = -1l;

        private long lastTime = -1l;

        public void start() {
            startTime = System.currentTimeMillis();
            lastTime = startTime;
        }

        public long count() {
            long now = System.currentTimeMillis();
            long time = now - lastTime;
            lastTime = now;
            return time;
        }

        long totalElapsed() {
            return System.currentTimeMillis() - startTime;
        }

    }

}
