/*
 * Scans the log directory under the app's external cache and deletes each file that is empty or
 * whose suffix is not plain "txt". It wraps the contents of each remaining file as a JSON array
 * and passes them to the configured LogFilter. A file the filter accepts is deleted. Otherwise its
 * name leaves the pending set, so a later scan offers the file again. LogSaveTask reads the same
 * pending-name set so it does not append to a file a scan has claimed. The lock is held for a
 * whole scan, so two pool threads do not claim the same file.
 */
package com.belnotec.adversdk.stat;

import android.content.Context;
import android.text.TextUtils;

import com.belnotec.adversdk.util.FileUtils2;
import com.belnotec.adversdk.util.StreamUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @description：日志缓存扫描
 */
public class LogCacheScanner implements Runnable {
    private final ReentrantLock lock = new ReentrantLock();
    private final Set<String> pendingFiles = new HashSet<>();
    private StatConfig config = null;
    public void setConfig(StatConfig config){
        this.config = config;
    }
    @Override
    public void run() {
        StatConfig config = this.config;
        // A missing config, context, external cache directory or log directory ends the scan with
        // no work done.
        if(config == null){
            return;
        }
        Context context = config.getApplicationContext();
        if(context==null){
            return;
        }
        File cacheRoot = context.getExternalCacheDir();
        if(cacheRoot == null){
            return;
        }
        String logDir = config.getLogDir();
        if(TextUtils.isEmpty(logDir)){
            return;
        }
        //文件目录路径
        String dirPath = cacheRoot.getAbsolutePath()+logDir;
        // The log directory is appended to the cache path with no separator added, so it must
        // start with one, as the default "/.mixadver/.stat/" does.
        File dirFile = new File(dirPath);
        //查询出指定文件夹下面的所有文件
        File[] files = FileUtils2.listFilesSortedByTimeAscending(dirFile);
        if(files == null){
            return ;
        }
        lock.lock();
        try{
            List<File> pendingList = new ArrayList<>();
            for(File f : files){
                String fileName = f.getName();
                //私有规则，文件后缀为txt
                String extension = fileName;
                // The suffix is everything after the first dot. "1700.txt" gives "txt" and is
                // kept. "a.b.txt" gives "b.txt", and ".txt" compares whole because its dot is at
                // index 0, so both of those are deleted.
                int index = fileName.indexOf(".");
                if(index >0){
                    extension = fileName.substring( index+1);
                }
                //判断是后缀是否是txt，并且文件不为空
                if(!"txt".equals(extension)||f.length()<=0){
                    //清除该文件
                    FileUtils2.deleteFile(f);
                }else{
                    //如果当前文件正在被处理，就不加入
                    if(!pendingFiles.contains(f.getName())) {
                        // A name leaves this set when its file is unread, unreported or fails to
                        // delete, so later scans offer that file again.
                        pendingList.add(f);
                        //加入到处理列表中
                        pendingFiles.add(f.getName());
                    }
                }
            }
            // Claimed files are processed while the lock is still held, so a second scan waits
            // until this one has finished with them.
            for(File f :pendingList){
                processFile(f,config);
            }
        }finally {
            lock.unlock();
        }

    }

    /**
     * 处理其中一个日志文件
     */
    private void processFile(File f, StatConfig config){
        // readLogFile returns "" only when reading throws, because any successful read yields at
        // least "[]". A read failure frees the name without deleting the file.
        String logs = readLogFile(f);
        if(TextUtils.isEmpty(logs)){
            pendingFiles.remove(f.getName());
            return;
        }
        LogFilter filter = config.getLogFilter();
        if(filter == null){
            pendingFiles.remove(f.getName());
            return;
        }
        // A true result means the filter took the logs, so the file can go. If it is deleted, its
        // name stays in the pending set.
        boolean isReported = filter.isHandled( logs);
        if(isReported){
            // The first element of the result pair is read as the Boolean outcome of the delete. A
            // failed delete frees the name so the file is retried.
            boolean isDeleted = (Boolean) FileUtils2.deleteFileWithResult(f).first;
            if(!isDeleted){
                pendingFiles.remove(f.getName());
            }
        }else{
            pendingFiles.remove(f.getName());
        }
    }
    public Set<String> getPendingFiles(){
        return pendingFiles;
    }

    private static String readLogFile(File file) {
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String retStr = "";
        try {
            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, Charset.forName("UTF-8"));
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            // Each line is trimmed and joined with no separator, so records split across lines
            // become one continuous string.
            while (line != null) {
                line = bufferedReader.readLine();
                if (line != null) {
                    stringBuilder.append(line.trim());
                }
            }
            String json =stringBuilder.toString();
            StringBuilder sb1 = new StringBuilder(json);
            // LogSaveTask writes a comma after every record, so dropping the last character
            // removes the trailing comma. For example, {"a":"1"},{"b":"2"}, becomes
            // [{"a":"1"},{"b":"2"}].
            if(json.length()>0) {
                sb1.deleteCharAt(json.length() - 1);
            }

            json = sb1.toString();
            retStr = "["+json+"]";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.safeClose(bufferedReader);
            StreamUtils.safeClose(inputStreamReader);
        }

        return retStr;
    }
}
