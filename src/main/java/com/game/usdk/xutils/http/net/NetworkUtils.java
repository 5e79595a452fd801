/*
 * Shared OkHttp client wrapper, created lazily as a singleton with 30-second connect, read and
 * write timeouts. The get, post, put and delete overloads build a Request: GET parameters become
 * the query string, POST, PUT and DELETE parameters a form body, and one POST variant a multipart
 * upload, and all of them end in sendRequest. sendRequest optionally derives a client with other
 * timeouts, enqueues the call and posts the outcome through a Handler. NetworkCallback.onSuccess
 * then receives the body text, and onFailure a message, on the thread whose Looper was current
 * when the singleton was built.
 */
package com.game.usdk.xutils.http.net;

import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils implements Network {
	
    private static final String TAG = NetworkUtils.class.getSimpleName();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile NetworkUtils INSTANCE;
    private static final int DEFAULT_TIMEOUT = 30;
    
    /**
     * new Handler() binds to the Looper of the thread running the constructor, so the first
     * getInstance call must come from a thread with a Looper, and every callback later runs on
     * that thread.
     */
    private Handler mHandler = new Handler();

    private OkHttpClient mOkHttpClient;
    private int mTimeOut;
    
    private Dialog dialog;

    private NetworkUtils() {
        init(null);
    }

    public static NetworkUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (NetworkUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetworkUtils();
                }
            }
        }

        return INSTANCE;
    }

    public void init(OkHttpClient.Builder builder) {
        mTimeOut = DEFAULT_TIMEOUT;
        setTimeOut(mTimeOut, builder);
    }

    /**
     * Rebuilds mOkHttpClient with the same value for all three timeouts; a null builder starts
     * from a fresh OkHttpClient.Builder, otherwise the caller's other builder settings are kept.
     */
    public void setTimeOut(int times, OkHttpClient.Builder builder) {
        mTimeOut = times;
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }

        builder.connectTimeout(mTimeOut, TimeUnit.SECONDS)
                .readTimeout(mTimeOut, TimeUnit.SECONDS)
                .writeTimeout(mTimeOut, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }



    /**
     * 异步的get请求
     *
     * @param url
     * @param callback
     */
    public void get(String url, NetworkCallback callback) {
        get(url, null, null, callback);
    }

    /**
     * 异步的get请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void get(String url, Map<String, String> params, NetworkCallback callback) {
        get(url, null, params, callback);
    }

    /**
     * 异步的get请求
     *
     * @param url
     * @param headers
     * @param params
     * @param callback
     */
    @Override
    public void get(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        get(url, headers, params, callback, 0, false);
    }

    /**
     * A timeoutSeconds of 0 or less keeps the shared client's timeouts; the overloads without it
     * pass 0 and false.
     */
    public void get(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback,int timeoutSeconds,boolean isFullTimeout) {
        String realUrl = getUrlWithParams(url, params);
        Request.Builder builder = getBuilderWithUrlAndHeader(realUrl, headers);
        Request request = builder.build();
        sendRequest(request, callback,timeoutSeconds,isFullTimeout);
    }


    /**
     * 异步的post请求
     *
     * @param url
     * @param callback
     */
    public void post(String url, Map<String, String> params, NetworkCallback callback) {
        post(url, null, params, callback);
    }


    public void post(String url, Map<String, String> headers, Map<String, String> params,byte[] content, NetworkCallback callback) {
        post(url,headers,params,content,callback,0,false);
    }
    
    /**
     * params must not be null, since its entries are iterated without a check. Each entry becomes
     * a text part, then content is added as an image/png part named pic whose filename is the
     * current epoch milliseconds followed by .png.
     */
    public void post(String url, Map<String, String> headers, Map<String, String> params,byte[] content, NetworkCallback callback,int timeoutSeconds,boolean isFullTimeout) {
    	String time = String.valueOf(System.currentTimeMillis())+".png";
    	RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"),content);
    	MultipartBody.Builder multibuilder = new MultipartBody.Builder();
    	multibuilder.setType(MultipartBody.FORM);
    	Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
    	while(iterator.hasNext()){
    		Map.Entry<String, String> item = iterator.next();
    		multibuilder.addFormDataPart(item.getKey(), item.getValue());
    	}
    	
    	RequestBody requestBody = multibuilder.addFormDataPart("pic", time,
                fileBody).build();
    	Request.Builder builder = getBuilderWithUrlAndHeader(url, headers);
    	
    	Request request = builder.post(requestBody).build();
    	sendRequest(request, callback,timeoutSeconds,isFullTimeout);
    }

    @Override
    public void post(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
    	post(url,headers,params,callback,0,false);
    }

    /**
     * Parameters go into the URL-encoded form body built by getFormBody.
     */
    public void post(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback,int timeoutSeconds,boolean isFullTimeout) {
        Request.Builder builder = getBuilderWithUrlAndHeader(url, headers);
        Request request = builder.post(getFormBody(params)).build();

        sendRequest(request, callback,timeoutSeconds,isFullTimeout);
    }




    /**
     * 异步的put请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void put(String url, Map<String, String> params, NetworkCallback callback) {
        put(url, null, params, callback);
    }

    /**
     * 异步的put请求
     *
     * @param url
     * @param headers
     * @param params
     * @param callback
     */
    @Override
    public void put(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {

        Request.Builder builder = getBuilderWithUrlAndHeader(url, headers);
        Request request = builder.put(getFormBody(params)).build();

        // PUT and DELETE always use the shared client's default timeouts.
        sendRequest(request, callback,0,false);
    }

    /**
     * 异步的delete请求
     *
     * @param url
     * @param callback
     */
    public void delete(String url, Map<String, String> params, NetworkCallback callback) {
        delete(url, null, params, callback);
    }

    /**
     * 异步的delete请求
     *
     * @param url
     * @param headers
     * @param params
     * @param callback
     */
    @Override
    public void delete(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback) {
        Request.Builder builder = getBuilderWithUrlAndHeader(url, headers);
        Request request = builder.delete(getFormBody(params)).build();

        sendRequest(request, callback,0,false);
    }

    // headers are not added to the request
    private Request.Builder getBuilderWithUrlAndHeader(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);

        return builder;
    }

    /**
     * Adds every header entry with addHeader, which keeps duplicate names rather than replacing
     * earlier values.
     */
    private void addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            Set<Map.Entry<String, String>> set = headers.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Null or empty params give an empty form body, so POST, PUT and DELETE always carry a body.
     */
    private RequestBody getFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();

        if (params != null && params.size() > 0) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.add(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    private String getUrlWithParams(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }

        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (params != null) {

            Set<Map.Entry<String, String>> set = params.entrySet();
            Iterator<Map.Entry<String, String>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.toString();
    }

    private void sendRequest(final Request request, final NetworkCallback callback,int timeoutSeconds,boolean isFullTimeout) {
        //使用全局默认超时
    	OkHttpClient client = mOkHttpClient;;
    	// A positive timeoutSeconds builds a derived client with newBuilder, which shares the
    	// connection pool and dispatcher of the default one. With 10 and isFullTimeout false,
    	// connect, read and write each get 10 seconds but the whole call may take longer; with
    	// true, callTimeout also caps the entire call at 10 seconds.
    	if(timeoutSeconds > 0){
    		//需要修改超时时间
    		OkHttpClient.Builder builder = mOkHttpClient.newBuilder();
    		//alter timeout
    		builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS);
             builder.readTimeout(timeoutSeconds, TimeUnit.SECONDS);
             builder.writeTimeout(timeoutSeconds, TimeUnit.SECONDS);
    		if(isFullTimeout){
    			builder.callTimeout(timeoutSeconds, TimeUnit.SECONDS);
    		}
    		
    		client = builder.build();
    	}
    	
    	Call call = client.newCall(request);
        
        // enqueue runs the call on OkHttp's dispatcher threads, so both results are handed to
        // mHandler instead of calling back directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The message is the prefix net error, reason: followed by the exception
                        // message.
                        callback.onFailure("net error, reason:" + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully into a string on the OkHttp thread before posting. The
                // status code is not examined, so any HTTP response, error statuses included,
                // reaches onSuccess with its body text.
                final String result = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                    }
                });
            }
        });
    }
}
