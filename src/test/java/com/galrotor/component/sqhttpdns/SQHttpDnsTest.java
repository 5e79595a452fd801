/*
 * Exercises SQHttpDns against a local BackendServer. init fetches config, resolves the escape
 * hosts stored in preferences, and reports events through the callback given to init; the test
 * records each one as the event code and the map's ip. The test then checks the resolved address,
 * a record whose weights are all zero, the OkHttpClient from initOkHttpClient with its retried
 * non-2xx answer, and the web view client. That client's dispatcher routes GET loads of escape
 * hosts through HTTP DNS and hands other URLs to a URL-loading hook. Preferences are seeded before
 * init so the escape list is already in place.
 */
package com.galrotor.component.sqhttpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.galrotor.libs.httpdns.webview.HttpDnsWebHook;
import com.galrotor.libs.httpdns.webview.SQWebViewClient;
import com.galrotor.libs.httpdns.webview.UrlLoadingWebHook;
import com.galrotor.libs.httpdns.webview.WebHookDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SQHttpDnsTest {

    /**
     * A main-frame GET with no headers, enough for shouldInterceptRequest to decide by URL alone.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void initFetchesConfigResolvesEscapeHostsAndTheClientUsesThem() throws Exception {
        BackendServer.start();
        // The backend.ip system property overrides the loopback default; every escape host is
        // expected to resolve to this address.
        String ip = System.getProperty("backend.ip", "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<>();
        // what an earlier launch of this SDK version left: the escape list from the game's config
        context.getSharedPreferences("sq_http_dns_file_data", Context.MODE_PRIVATE).edit()
                .putString("squ_sdk_version", "3.19.14").putString("escape_host_list", "clickdata.example,httpdns.example").commit();
        SQHttpDns dns = SQHttpDns.getInstance();
        dns.init(context, "1", "2", "3", "4", "device", "3.19.14", "1.0",
                (parent, event, map) -> events.add(event + " " + map.get("ip")));

        // Polls at most 100 times at 100 ms, about ten seconds, and stops early once the host
        // resolves and the 20803 event without an ip has arrived.
        for (int i = 0; i < 100 && (dns.getIpByStrategy("clickdata.example").isEmpty() || !events.contains("20803 null")); i++) {
            Thread.sleep(100);
        }
        assertEquals(events.toString(), ip, dns.getIpByStrategy("clickdata.example"));
        assertTrue(dns.isHttpDnsWebViewEnable());
        assertTrue(events.toString(), events.contains("20701 null") && events.contains("20803 null"));
        // A host not in the escape list resolves to an empty string rather than an address.
        assertEquals("", dns.getIpByStrategy("sdk-api.example"));
        // a record whose addresses all weigh 0 still gives one of them
        context.getSharedPreferences("sq_http_dns_file_data", Context.MODE_PRIVATE).edit().putString("host_ip_prefix_clickdata.example",
                "{\"host\":\"clickdata.example\",\"ips\":[{\"ip\":\"" + ip + "\",\"w\":0},{\"ip\":\"" + ip + "\",\"w\":0}],\"ttl\":600,\"time\":"
                        + System.currentTimeMillis() + "}").commit();
        // Both entries hold ip, so whichever one is picked, the result matches.
        assertEquals(ip, dns.getIpByStrategy("clickdata.example"));

        OkHttpClient client = dns.initOkHttpClient().build();
        // a non-2xx answer (an unsigned request) is tried twice, each try reported with the HTTP DNS
        // address, and returned
        try (Response refused = client.newCall(new Request.Builder().url("https://httpdns.example/api/v1/record").build()).execute()) {
            // The client returns the 403 instead of throwing once its tries are done.
            assertEquals(403, refused.code());
        }
        // Collections.frequency counts exact strings, so exactly two reports carried the HTTP DNS
        // address, one per try.
        assertEquals(2, Collections.frequency(events, "20902 " + ip));
        try (Response ok = client.newCall(new Request.Builder().url("https://clickdata.example/ps.gif").build()).execute()) {
            assertEquals(200, ok.code());
        }

        // the web view's hooks: its GET loads of an escape host go through HTTP DNS, others stay
        HttpDnsWebHook hook = new HttpDnsWebHook(null, null);
        hook.setInit(true);
        List<String> opened = new CopyOnWriteArrayList<>();
        WebHookDispatcher dispatcher = new WebHookDispatcher();
        // Added first, this hook records every URL it is given, so the list shows which loads it
        // took over.
        dispatcher.addWebHook(new UrlLoadingWebHook((view, url) -> opened.add(url)));
        dispatcher.addWebHook(hook);
        SQWebViewClient webClient = new SQWebViewClient(dispatcher);
        WebView webView = new WebView(context);
        WebResourceResponse page = webClient.shouldInterceptRequest(webView, get("https://clickdata.example/ps.gif"));
        assertEquals(200, page.getStatusCode());
        // A host outside the escape list gets null, which leaves the web view to load it normally.
        assertNull(webClient.shouldInterceptRequest(webView, get("https://sdk-api.example/index.php")));
        // true means the client took over this non-http URL instead of letting the web view load
        // it.
        assertTrue(webClient.shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        assertEquals("[weixin://dl/business]", opened.toString());
    }
}
