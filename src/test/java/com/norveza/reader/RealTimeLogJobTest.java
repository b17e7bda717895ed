package com.norveza.reader;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

import server.NorvezaServer;
import server.ServerData;

/**
 * The reader's failure report (the first open ends in the font error on this host) reaches the
 * server as a real-time exception log, through the reporter the splash registers.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeLogJobTest {

    @Test
    public void readerFailureReachesTheServerAsARealTimeLog() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        File book = ReaderStart.sampleBook();
        start.firstOpenFetchesTheFont(book);

        ServerData data = NorvezaServer.startShared().getData();
        String logs = ReaderStart.await(() -> {
            StringBuilder all = new StringBuilder();
            for (Map.Entry<String, JsonElement> user
                    : data.store("realTimeLogs").entrySet()) {
                for (JsonElement entry : (JsonArray) user.getValue()) {
                    all.append(entry);
                }
            }
            return all.length() == 0 ? null : all.toString();
        });
        assertTrue(logs, logs != null && logs.contains("an_exception_log") && logs.contains("anExceptionType"));
        // the report's fields arrive as a JSON object, not as the text of the app's map
        synchronized (data) {
            for (Map.Entry<String, JsonElement> user : data.store("realTimeLogs").entrySet()) {
                for (JsonElement entry : (JsonArray) user.getValue()) {
                    JsonObject log = entry.getAsJsonObject();
                    if (log.get("type").getAsString().equals("an_exception_log")) {
                        JsonObject message = JsonParser.parseString(log.get("message").getAsString()).getAsJsonObject();
                        assertTrue(message.toString(), message.get("content").isJsonObject());
                    }
                }
            }
        }
    }
}
