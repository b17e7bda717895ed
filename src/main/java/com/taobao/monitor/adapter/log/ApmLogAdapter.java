/*
 * ApmLogger that writes log lines off the calling thread. Each call is queued on the shared
 * AsyncExecutor pool. The messages are formatted on that pool thread, so objects passed in are
 * read at that later time, not at the moment log is called.
 */
package com.taobao.monitor.adapter.log;

import com.taobao.monitor.impl.logger.ApmLogger;
import com.taobao.monitor.thread.AsyncExecutor;
import com.taobao.tao.log.b_2;

import java.util.Map;

import org.json.JSONObject;

public class ApmLogAdapter implements ApmLogger {


  @Override
  public void log(String tag, Object... messages) {
    AsyncExecutor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          // Exceptions thrown by formatting or by b_2.aO are printed and dropped, so logging never
          // fails the caller.
          b_2.aO("apm", tag, formatMessage(messages));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

  }

  //->msg1->msg2->msg3
  private String formatMessage(Object... messages) {
    // Null messages are skipped, and Map messages become JSON. For example, ("a", null, {k=1})
    // gives "->a->{"k":1}".
    if (messages == null || messages.length == 0) {
      return "";
    }
    StringBuilder message = new StringBuilder();
    for (Object m : messages) {
      if (m == null) {
        continue;
      }
      String msg = "";
      if (m instanceof Map) {
        msg = toJson((Map) m);
      } else {
        msg = m.toString();
      }
      message.append("->").append(msg);
    }
    return message.toString();
  }

  private String toJson(Map map) {
    JSONObject o = new JSONObject(map);
    return o.toString();
  }
}
