/*
 * Stores each skin under files/skin/<skinId> as skin.apk, icon.png and a UTF-8 properties file
 * named buildinfo, and reads that layout back. saveSkin writes everything into a sibling .tmp
 * directory, then deletes the old directory and renames the temporary one into place.
 * loadSkinMetafile checks the directory and apk, parses buildinfo through readBuildInfo,
 * parseBuildInfo and createBuildInfo, and builds a SkinMetafileInfo; loadMatchingMetafile adds a
 * version check on top.
 */
package com.bravadex.android.skin.data.metafile;

import android.content.Context;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.skin.io.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

/**
 * 皮肤元数据文件管理。
 * 负责：
 * 1. 构建和创建皮肤元数据文件。
 * 2. 读取和解析皮肤元数据文件。
 * 3. 校验皮肤元数据文件。
 */
public class SkinMetafileManager {

    private static SkinMetafileManager instance;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized SkinMetafileManager getInstance() {
        if (instance == null) {
            instance = new SkinMetafileManager();
        }
        return instance;
    }

    /**
     * 根据skinId获取指定的元数据文件信息。
     *
     * @param context 上下文
     * @param skinId  皮肤Id
     * @return skinId对应的元数据文件信息
     */
    public SkinMetafileInfo loadSkinMetafile(Context context, int skinId) {
        // Negative ids are rejected before any file access; each missing piece below yields null
        // rather than a partial result.
        if (skinId < 0) {
            return null;
        }
        String skinDir = getSkinDir(context, skinId);
        if (!new File(skinDir).exists()) {
            return null;
        }
        String apkPath = getApkPath(skinDir);
        if (!new File(apkPath).exists()) {
            return null;
        }
        SkinMetafileBuildInfo buildInfo = readBuildInfo(getBuildInfoPath(skinDir));
        if (buildInfo == null) {
            return null;
        }
        // The icon is optional: a missing icon.png gives an empty path, while a missing apk or
        // unreadable buildinfo rejects the skin.
        String iconPath = getIconPath(skinDir);
        if (!new File(iconPath).exists()) {
            iconPath = "";
        }
        // The SkinUnit's version comes from buildinfo, not from the caller, so it reflects what is
        // on disk.
        return new SkinMetafileInfo(new SkinUnit(skinId, buildInfo.getVersion()), buildInfo, apkPath, iconPath);
    }

    /**
     * 查找指定的元数据文件信息。
     *
     * @param context   上下文
     * @param skinUnit 皮肤单元
     * @return 指定的元数据文件信息
     */
    public SkinMetafileInfo loadMatchingMetafile(Context context, SkinUnit skinUnit) {
        SkinMetafileInfo metafileInfo = loadSkinMetafile(context, skinUnit.getSkinId());
        // Only an exact string match counts, so a stored version "1.0" does not satisfy a
        // requested "1.00"; a mismatch is treated like an absent skin.
        if (metafileInfo != null && metafileInfo.getBuildInfo().getVersion().equals(skinUnit.getVersion())) {
            return metafileInfo;
        }
        return null;
    }

    public SkinMetafileBuildInfo readBuildInfo(String filepath) {
        try {
            // A missing file throws FileNotFoundException here and gives null; once opened,
            // parseBuildInfo takes over and closes the stream.
            FileInputStream stream = new FileInputStream(filepath);
            return parseBuildInfo(stream);
        } catch (IOException e) {
            // 文件无法读取时返回null
        }
        return null;
    }

    public SkinMetafileBuildInfo parseBuildInfo(InputStream inputStream) {
        try {
            Properties prop = new Properties();
            // Reads as UTF-8 so non-ASCII skin names survive; any parse error is printed and gives
            // null, and the stream is closed either way.
            prop.load(new InputStreamReader(inputStream, "UTF-8"));
            return createBuildInfo(prop);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private SkinMetafileManager() {
    }

    /**
     * 构建元数据文件。
     *
     * @param context       上下文
     * @param skinId        元数据文件指定的皮肤元素Id
     * @param buildInfo    元数据文件包含的皮肤信息
     * @param apkFileStream 皮肤内容.apk文件流，用来存储到本地。
     * @param iconFileStream 皮肤图标文件流，用来存储到本地。
     * @return true：保存成功；false：保存失败
     */
    public boolean saveSkin(Context context, int skinId, SkinMetafileBuildInfo buildInfo, InputStream apkFileStream,
            InputStream iconFileStream) {
        // 保存元数据文件到临时目录。
        String skinDir = getSkinDir(context, skinId);
        // The old skin stays intact until every new file is written, so a failure while copying
        // leaves the previous skin loadable.
        String skinTmpDir = skinDir + ".tmp";
        File dirFile = new File(skinTmpDir);
        // Leftovers from an earlier interrupted save are cleared first, so mkdirs can succeed and
        // no stale file mixes in.
        if (dirFile.exists()) {
            FileUtils2.deleteDir(dirFile);
        }
        if (!dirFile.mkdirs()) {
            return false;
        }
        try {
            FileUtils2.copyStream(apkFileStream, new FileOutputStream(new File(skinTmpDir,
                    "skin.apk")));
            FileUtils2.copyStream(iconFileStream, new FileOutputStream(new File(skinTmpDir, "icon.png")));
            writeBuildInfo(buildInfo, skinTmpDir);
            // 删除老的内容
            FileUtils2.deleteDir(new File(skinDir));
            // The rename result is the save result; if the rename fails after the delete, no skin
            // directory remains for this id and the files stay in the .tmp directory.
            return dirFile.renameTo(new File(skinDir));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private SkinMetafileBuildInfo createBuildInfo(Properties prop) {
        try {
            SkinMetafileBuildInfo buildInfo = new SkinMetafileBuildInfo();
            // Absent keys fall back to defaults, so an empty buildinfo yields type "111" (all
            // three kinds) and version "1.0" instead of null.
            buildInfo.skinName = prop.getProperty("SKIN_NAME", "Sample Theme");
            buildInfo.skinType = prop.getProperty("SKIN_TYPE", "111");
            buildInfo.mVersion = prop.getProperty("SKIN_VERSION", "1.0");
            return buildInfo;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the same three keys createBuildInfo reads; any exception propagates to saveSkin,
     * which then returns false.
     */
    private boolean writeBuildInfo(SkinMetafileBuildInfo buildInfo, String skinDir) throws IOException {
        Properties prop = new Properties();
        OutputStreamWriter os = null;
        try {
            prop.put("SKIN_NAME", buildInfo.getSkinName());
            prop.put("SKIN_TYPE", buildInfo.getSkinType());
            prop.put("SKIN_VERSION", buildInfo.getVersion());
            File buildInfoFile = new File(skinDir + "/" + "buildinfo");
            os = new OutputStreamWriter(new FileOutputStream(buildInfoFile), "UTF-8");
            prop.store(os, "");
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    private String getSkinDir(Context context, int skinId) {
        // For example skinId 15 maps to <filesDir>/skin/15; the three helpers below append fixed
        // file names to that directory.
        return context.getFilesDir() + "/skin/" + skinId;
    }

    private String getApkPath(String skinDir) {
        return skinDir + "/skin.apk";
    }

    private String getIconPath(String skinDir) {
        return skinDir + "/icon.png";
    }

    private String getBuildInfoPath(String skinDir) {
        return skinDir + "/buildinfo";
    }

}
