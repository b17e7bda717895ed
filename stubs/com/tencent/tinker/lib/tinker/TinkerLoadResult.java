package com.tencent.tinker.lib.tinker;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for Tinker's load result (what a loaded patch holds).
 */
public class TinkerLoadResult {
    public File libraryDirectory;
    public HashMap<String, String> libs;
}
