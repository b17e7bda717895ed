/*
 * Keeps one boolean refresh flag per key in a preferences file named after the user id, and posts
 * an EventRefreshNew after every write or removal so subscribers can update.
 */
package com.norveza.model.collection;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.event.EventRefreshNew;

public class CollectionUpdate {

    private static String collectionKey(String userId) {
        return userId + "_collectionUpdate";
    }

    public static void setCollectionUpdated(String userId, String value, boolean needsRefresh) {
        // The value argument is the key inside the user's file, and needsRefresh is the flag
        // stored under it.
        SharedPrefsUtils.putBoolean(collectionKey(userId), value, needsRefresh);
        EventBus.post(new EventRefreshNew());
    }

    public static void setCollectionUpdatedValue(String userId, String key) {
        SharedPrefsUtils.remove(collectionKey(userId), key);
        EventBus.post(new EventRefreshNew());
    }
}
