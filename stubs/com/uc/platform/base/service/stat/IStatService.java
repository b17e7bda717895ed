package com.uc.platform.base.service.stat;

/**
 * Stand-in for the UC platform's statistics service, implemented by the app.
 */
public interface IStatService {
    void statEvent(String testId, String eventId, String pageName, String eventTag, boolean isCustomEvent,
                   StatMapBuilder statMap);
}
