/*
 * Keeps text entries as lines in one cache-directory file, apm_db.db. ApmContext must already hold
 * a Context when this is constructed. Each operation creates the file if it is missing and
 * swallows I/O errors instead of throwing them.
 */
package com.taobao.monitor.adapter.storage;

import com.taobao.monitor.core.ApmContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

class FileStorage implements StorageApi {

  private final File file;

  public FileStorage() {
    file = new File(ApmContext.getInstance().getContext().getCacheDir() + "/apm_db.db");
  }

  @Override
  public void append(String text) {
    try {
      ensureFile();
      // Size cap: once the file reaches 4 MiB (4194304 bytes), new text is silently dropped until
      // delete is called.
      if (file.length() >= 1024 * 1024 * 4) {
        return;
      }
      FileWriter fileWriter = null;
      try {
        fileWriter = new FileWriter(file, true);
        fileWriter.append(text).append("\n");
      } finally {
        if (fileWriter != null) {
          fileWriter.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public List<String> readAll() {

    try {
      ensureFile();
      // Returns null, not an empty list, both for an empty file and for any error. Callers must
      // check for null.
      if (file.length() <= 0) {
        return null;
      }
    } catch (Exception e) {
      return null;
    }
    BufferedReader bufferedReader = null;
    try {
      List<String> strings;
      try {
        bufferedReader = new BufferedReader(new FileReader(file));
        strings = new ArrayList<>();
        String content = bufferedReader.readLine();
        while (content != null) {
          strings.add(content);
          content = bufferedReader.readLine();
        }
      } finally {
        if (bufferedReader != null) {
          bufferedReader.close();
        }
      }
      return strings;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void delete() {
    if (file.exists()) {
      file.delete();
    }
  }


  /**
   * Makes sure the path is a regular file. If a directory sits at that path, it is deleted and a
   * file is created in its place.
   */
  private void ensureFile() throws Exception {
    if (!file.exists()) {
      file.createNewFile();
    } else {
      if (file.isDirectory()) {
        file.delete();
        file.createNewFile();
      }
    }
  }
}
