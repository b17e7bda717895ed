/*
 * Stand-in for the maker's crash reporter (Motu) configuration: the switches the app sets.
 */
package com.alibaba.motu.crashreporter;

public class ReporterConfigure {

    public boolean enableDebug;
    public boolean enableDumpSysLog;
    public boolean enableDumpRadioLog;
    public boolean enableDumpEventsLog;
    public boolean enableCatchANRException;
    public boolean enableDeduplication;

    public void setEnableDebug(boolean enableDebug) {
        this.enableDebug = enableDebug;
    }

    public void setEnableDumpSysLog(boolean enableDumpSysLog) {
        this.enableDumpSysLog = enableDumpSysLog;
    }

    public void setEnableDumpRadioLog(boolean enableDumpRadioLog) {
        this.enableDumpRadioLog = enableDumpRadioLog;
    }

    public void setEnableDumpEventsLog(boolean enableDumpEventsLog) {
        this.enableDumpEventsLog = enableDumpEventsLog;
    }

    public void setEnableCatchANRException(boolean enableCatchANRException) {
        this.enableCatchANRException = enableCatchANRException;
    }
}
