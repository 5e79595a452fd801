/*
 * Two-way outcome for the face-recognition requests: data of type T on success, a message on
 * failure.
 */
package com.cynono.face.recognition.network;

/**
 * 人脸识别相关网络请求回调
 */
public interface ICallback<T> {

    void onSuccess(T data);

    void onFail(String message);
}
