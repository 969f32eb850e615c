package com.quavovik.yydy.bean;

/**
 * 一张本地图片 (相册或截屏). equals and hashCode come from FileInfo: two entries are the same
 * picture when their paths and send times match.
 */
public class ImageInfo extends FileInfo {
    private static final long serialVersionUID = 1L;
    private String filePath;//图片路径
    private long createTime;//拍摄时间 (毫秒)
    private long imageSize;//文件大小
    private long displayTime;//按天显示的时间 (毫秒)
    private boolean isCheck;//是否选中

    public ImageInfo(String path, long fileSize) {
        super(path, fileSize);
        this.filePath = path;
        this.imageSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getFileSize() {
        return imageSize;
    }

    public void setFileSize(long fileSize) {
        this.imageSize = fileSize;
    }

    public long getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(long displayTime) {
        this.displayTime = displayTime;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
