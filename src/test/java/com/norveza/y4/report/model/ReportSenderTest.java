package com.norveza.y4.report.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.norveza.controller.network.data.Result;
import com.norveza.support.appconfig.AppConfigContext;
import com.norveza.y4.report.data.ReportInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NorvezaServer;
import server.ServerData;

/**
 * The reader's content error report, through the app's own request: the server keeps the text the user
 * typed as typed. (The report from the reader's menu is ReportAndExitJobTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {

    @Test
    public void typedDescriptionReachesTheServerAsTyped() throws Exception {
        ServerData data = NorvezaServer.startShared().getData();
        AppConfigContext.setContext(RuntimeEnvironment.getApplication());
        ReportInfo info = new ReportInfo();
        info.setUserId("report-sender");
        info.setBookId("1001");
        info.setBookName("雾港来信");
        info.setType(2);
        info.setContent("第3+4行 100%错字");

        Result result = ReportSender.submitReport(info);

        assertEquals(200, (int) result.getCode());
        JsonObject report;
        synchronized (data) {
            report = data.list("reports", "report-sender").get(0).getAsJsonObject();
        }
        assertEquals("第3+4行 100%错字", report.get("questiondesc").getAsString());
        assertEquals("雾港来信", report.get("book").getAsString());
    }
}
