package android.taobao.windvane.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for WindVane's web event service (obfuscated name kept): keeps the listeners and hands
 * each page event to them; the first successful result is returned.
 */
public class d {
    private static final d sInstance = new d();
    private final List<EventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public static d dk() {
        return sInstance;
    }

    public void a(EventHandler handler) {
        if (handler != null && !mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
    }

    public void b(EventHandler handler) {
        mHandlers.remove(handler);
    }

    public EventResult a(int eventType, EventArgs args, Object... params) {
        for (EventHandler handler : mHandlers) {
            EventResult result = handler.onEvent(eventType, args, params);
            if (result != null && result.isSuccess) {
                return result;
            }
        }
        return new EventResult(false);
    }
}
