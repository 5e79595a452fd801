/*
 * FileProvider subclass that adds only a helper to build its authority; e.g. package com.a.b gives
 * com.a.b.sqfileprovider.
 */
package com.galrotor.component.sqfileprovider;

import android.content.Context;

import com.galrotor.base.fileprovider.FileProvider;

/**
 * SQ 文件共享 ContentProvider，authority 为 包名 + ".sqfileprovider"，路径见 xml/sq_file_paths
 */
public class SQFileProvider extends FileProvider {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".sqfileprovider";
    }
}
