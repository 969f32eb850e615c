/*
 * Deletes a file, or a directory tree depth-first.
 */
package com.quavovik.yydy.utils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    /** 删除文件，或递归删除目录及其内容 */
    public static void RecursionDeleteFile(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for plain files and unreadable directories, which ends the
        // recursion there.
        if (children != null) {
            for (File child : children) {
                RecursionDeleteFile(child);
            }
        }
        // Runs after the children, so a directory is already empty when it is deleted.
        file.delete();
    }
}
