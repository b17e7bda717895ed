/*
 * Static helpers for offline voice files, grouped into four areas. The first is a
 * "key_voice_speaker_file" SharedPreferences table mapping keys to file paths. The second is
 * numeric sorting of chapter ids and building file keys. The third is moving a finished download
 * into the chapter's TTS path from ChapterContentStore. The fourth is deleting either a whole
 * book's voice directory or one chapter's file for one speaker.
 */
package com.norveza.y4.voice;

import android.text.TextUtils;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.model.download.ChapterContentStore;
import com.norveza.support.global.AppLog;
import com.norveza.y4.d.db.ChapterDownloadInfo;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 在线语音目录处理工具
 */
public class VoiceFileUtil {

    /**
     * 获取本地文件路径
     * @param key 文件key
     * @return 本地文件路径，未保存时返回空字符串
     */
    public static String getSpeakerFilePath(String key) {
        // Reads from the same "key_voice_speaker_file" store that saveSpeakerFiles writes to.
        return SharedPrefsUtils.getString2("key_voice_speaker_file", key, "");
    }

    /**
     * 保存文件路径，即将这些文件地址放在 SharedPreferences文件中
     * @param keys key值与文件路径的对应关系
     *
     */
    public static void saveSpeakerFiles(Map<String, String> keys) {
        // Writes one entry per map pair and clears nothing, so keys absent from the map are left
        // as they were.
        for (Map.Entry<String, String> entry : keys.entrySet()) {
            SharedPrefsUtils.putString("key_voice_speaker_file", entry.getKey(), entry.getValue());
        }
    }

    /**
     * 按数值大小对章节id进行排序
     * @param cids 章节id集合
     */
    public static void sortChapterIds(List<String> cids) {
        Collections.sort(cids, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Sorts the list in place by integer value, so "10" comes after "9". An id that is
                // not a valid int throws NumberFormatException from Integer.valueOf.
                return Integer.valueOf(lhs).compareTo(Integer.valueOf(rhs));
            }
        });
    }

    /**
     * 创建语音文件Key
     * @param speakerId 发音人ID
     * @param userId 用户ID
     * @param bookId 书籍ID
     * @param cid 章节ID
     * @param suffix 扩展名
     * @return 创建的文件key
     */
    public static String buildVoiceKey(String speakerId, String userId,
                                       String bookId, String cid, String suffix) {
        // The order is userId, bookId, cid, speakerId, suffix, which differs from the parameter
        // order. For example, ("s","u","b","7","mp3") gives "u_b_7_s_mp3", and a null argument
        // appears as "null".
        return userId + "_" + bookId + "_" + cid + "_" + speakerId + "_" + suffix;
    }

    /**
     * 下载完成后把下载文件拷贝到本地语音文件路径，并删除下载文件
     * @param itBean 下载完成的情况
     */
    public static void handleDownloadComplete(ChapterDownloadInfo itBean) {
        String fileTag = "OnlineVoiceDownloadUtil";
        if (itBean == null) {
            return;
        }

        // Only status 5 is processed; any other status returns without touching either file.
        if (5 == itBean.getStatus()) { //只有成功的时候，才对文件做处理
            String downloadFilePath = itBean.getFilePath();
            if (TextUtils.isEmpty(downloadFilePath)) {
                return;
            }
            File downloadFile = new File(downloadFilePath);
            if (!downloadFile.exists()) { //下载没有成功的文件不做额外处理
                return;
            }
            // The target path is built from user, book, chapter and speaker. The method returns
            // silently if that path has no parent or if creating the missing parent directories
            // fails.
            String localFile = ChapterContentStore.getTtsFilePath(itBean.getUserId(),
                    itBean.getBookId(), itBean.getChapterId(), itBean.getSpeaker());
            File localFileFile = new File(localFile);
            File localDir = localFileFile.getParentFile();
            if (localDir == null) {
                return;
            }
            if (!localDir.exists()) {
                boolean ret = localDir.mkdirs();
                if (!ret) {
                    return;
                }
            }
            // 文件拷贝
            long count = FileUtils2.copyFile(downloadFile, localFileFile);
            // The download file is deleted only when the copied byte count equals its length; a
            // short copy leaves it in place. The log line below runs either way.
            if (count == downloadFile.length()) {  //确保文件完全拷贝成功
               if (downloadFile.isFile() && downloadFile.exists()) { //完全拷贝成功后删除下载文件
                   FileUtils2.deleteFile(downloadFile);
               }
           }
            AppLog.d(fileTag, "dealDownloadComplete");
        }
    }

    /**
     * 删除用户的某本书的在线语音文件，而不管任何信息
     * @param userId 用户ID
     * @param bookId 书籍ID
     */
    public static void deleteSpeakerDir(String userId, String bookId) {
        // Both ids must be non-empty, and the directory from getVoiceDir is removed only if it
        // exists.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId)) {
            String userDir = ChapterContentStore.getVoiceDir(userId, bookId);
            File userDirFile = new File(userDir);
            if (userDirFile.exists()) {
                FileUtils2.deleteDir(userDirFile);
            }
        }
    }

    /**
     * 删除某个章节类的某个发音人的文件，不管数据库信息
     * @param userId 用户ID
     * @param bookId 书籍ID
     * @param cid 章节ID
     * @param speakerId 发音人ID
     */
    public static void deleteVoiceFile(String userId, String bookId, String cid, String speakerId) {
        // All four ids must be non-empty, otherwise nothing happens. Unlike deleteSpeakerDir, this
        // calls delete without first checking that the file exists.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(bookId)
                && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(speakerId)) {
            String localFile = ChapterContentStore.getTtsFilePath(userId, bookId, cid, speakerId);
            File localFileFile = new File(localFile);
            FileUtils2.deleteFile(localFileFile);
        }
    }
}
