/*
 * Describes a file by absolute path and size, with a send timestamp that tells repeated entries of
 * the same file apart. createFromFile builds one from an existing File. resetSendTime stamps the
 * current time, which equals and hashCode both use, so stamping changes an entry's identity in
 * hashed collections. toString renders path and size as JSON text.
 */
package com.quavovik.yydy.bean;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo implements Serializable {
    /**
     * JSON key for the path in toString.
     */
    protected final static String FULL_FILE_NAME = "FULL_FILE_NAME ";
    protected final static String FILE_SIZE = "FILE_SIZE";
    private static final long serialVersionUID = 1L;
    public final String fullFileName;
    public final long fileSize;
    /**
     * Zero until resetSendTime is called, so two unstamped entries for the same path are equal.
     */
    private  long sendTime = 0;
    /**
     * Optional; when null or empty, getDisplayName falls back to the file name.
     */
    private String displayName;

    public FileInfo(String fullFileName, long fileSize) {
        this.fullFileName = fullFileName;
        this.fileSize = fileSize;
    }

    public static FileInfo createFromFile(File f) {
        // Returns null for a file that does not exist, so callers must check.
        return f.exists() ? new FileInfo(f.getAbsolutePath(), f.length()) : null;
    }

    public void resetSendTime(){
        // Call this before putting the entry in a hashed collection, because it changes both
        // equals and hashCode.
        this.sendTime = System.currentTimeMillis();
    }

    public long getSendTime(){
        return  this.sendTime;
    }

    public String getFileName() {
        File f = new File(fullFileName);
        return f.getName();
    }

    public String getExtFileName() {
        String fn = getFileName();
        // Splits on a literal dot and keeps the last piece: "a.tar.gz" gives "gz", "README" gives
        // "", and "a." also gives "" because split drops trailing empty strings.
        String[] splitedFn = fn.split("\\.");
        return splitedFn.length > 1 ? splitedFn[splitedFn.length - 1] : "";
    }

    public String getDisplayName() {
        if( TextUtils.isEmpty(this.displayName) ){
            return getFileName();
        }
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     *  The same file may be added more than once;
     *  entries are told apart by path and sendTime.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof FileInfo) {
            FileInfo fi = (FileInfo) obj;
            // Size and display name are ignored; only path and send time count.
            return this.fullFileName.equals(fi.fullFileName) && this.sendTime == fi.sendTime;
        }
        return false;
    }

    @Override
    public String toString() {
        JSONObject jo = new JSONObject();
        // If put throws, the trace is printed and whatever was added is still returned.
        try {
            jo.put(FULL_FILE_NAME, this.fullFileName);
            jo.put(FILE_SIZE, this.fileSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    @Override
    public int hashCode() {
        // The cast keeps the low 32 bits of sendTime; equal entries share path and time, so their
        // hashes match.
        return fullFileName.hashCode() + (int)this.sendTime;
    }
}
