/*
 * saveFile creates any missing parent directories, then overwrites the file with the text encoded
 * as UTF-8. It returns false when a directory can't be created or the write throws, and true
 * otherwise.
 */
package com.game.usdk.xutils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 把文本以 UTF-8 写入文件，自动创建目录
     */
    public static boolean saveFile(String path, String content) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
