/*
 * Saves the reader's gender preference through UserRepository and keeps it for a retry if the
 * update fails. A failed update stores the tag in the "file_preference_tag" file.
 * hasSavedPreferenceTag and applySavedPreference read it back to resend, and a successful update
 * clears that file.
 */
package com.norveza.introduction;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.base.Resource;
import com.norveza.base.State;
import com.norveza.user.data.PreferenceGender;
import com.norveza.user.data.UserRepository;

/**
 * 偏好设置
 */
public class PreferenceGenderHelper {

    /**
     * 有没有临时保存的偏好设置tag
     */
    public static boolean hasSavedPreferenceTag() {
        String storeTag = SharedPrefsUtils.getString2("file_preference_tag", "tag", "");
        return !TextUtils.isEmpty(storeTag);
    }

    /**
     * 跟据临时保存的偏好设置tag进行业务保存
     */
    public static void applySavedPreference() {
        // Does nothing when no tag was stored.
        String storeTag = SharedPrefsUtils.getString2("file_preference_tag", "tag", "");
        if (!TextUtils.isEmpty(storeTag)) {
            savePreferenceGender(storeTag);
        }
    }

    /**
     * 业务层保存偏好设置
     */
    public static void savePreferenceGender(final String tag) {
        UserRepository userRepository = UserRepository.obtain();
        // Only a tag equal to the male tag gives MAN; every other value, null included, gives
        // WOMAN.
        PreferenceGender gender = TextUtils.equals(IntroductionPreferencePage.maleGenderTag, tag)
                ? PreferenceGender.MAN : PreferenceGender.WOMAN;
        userRepository.updatePreferenceGender(gender, resource -> {
            onGenderUpdated(tag, resource);
        });
    }

    private static void onGenderUpdated(String tag, Resource resource) {
        // Runs from the repository callback; success wipes the whole "file_preference_tag" file,
        // while failure keeps the tag there for a later applySavedPreference.
        if (resource.getState().equals(State.SUCCESS)) {
            clearSavedTag();
        } else {
            savePendingTag(tag);
        }
    }

    private static void savePendingTag(String tag) {
        SharedPrefsUtils.putString("file_preference_tag", "tag", tag);
    }

    private static void clearSavedTag() {
        SharedPrefsUtils.clear("file_preference_tag");
    }
}
