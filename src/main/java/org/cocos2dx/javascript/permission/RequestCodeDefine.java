/*
 * Shared constants: request codes for activity and permission results, plus the event name and the
 * "1" or "2" granted and denied values sent to cc.eventUploadReturn.
 */
package org.cocos2dx.javascript.permission;

public class RequestCodeDefine {
    public static final int REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION = 1000;   //请求存储权限标识
    public static final int INSTALL_PACKAGES_REQUEST_CODE =1001;
    public static final String PERMISSION_REQUEST = "permission_request";
    public static final String MESSAGE_PERMISSION_GRANTED = "1";
    public static final String MESSAGE_PERMISSION_DENIED = "2";
}
