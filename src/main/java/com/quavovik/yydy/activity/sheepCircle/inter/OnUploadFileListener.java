/*
 * Callback pair that reports each uploaded file by its index and local path, then the final
 * publish success.
 */
package com.quavovik.yydy.activity.sheepCircle.inter;

public interface OnUploadFileListener {

    public void upload(int index, String path);

    public void publishSuccess();
}
