package com.galrotor.base.fileprovider;

/**
 * 文件共享的 ContentProvider：content:// Uri 由支持库的 FileProvider 按 authority 与路径配置生成
 */
public class FileProvider extends android.support.v4.content.FileProvider {
}
