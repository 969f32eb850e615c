package com.quavovik.yydy.common;

import android.os.Environment;

/**
 * 文件路径配置
 */
public class AppConfig {

    // 应用文件根目录，清除缓存时删除其下的 freeSheep 目录
    public static final String RECEIVED_FILE_PATH = Environment.getExternalStorageDirectory().getPath();
    // 图片目录
    public static final String IMAGE_FILE_PATH_NAME = RECEIVED_FILE_PATH + "/freeSheep/image";
    // 拍照临时文件
    public static final String TAKE_PHOTO_FILE_PATH = IMAGE_FILE_PATH_NAME + "/take_photo.jpg";
    // 裁剪后的头像文件
    public static final String TAKE_PHOTO_RESOURCE_FILE_PATH = IMAGE_FILE_PATH_NAME + "/head_photo.jpg";
}
