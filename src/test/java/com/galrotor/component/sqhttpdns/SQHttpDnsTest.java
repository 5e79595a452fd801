package com.galrotor.component.sqhttpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class SQHttpDnsTest {

    @Test
    public void initFetchesConfigResolvesEscapeHostsAndTheClientUsesThem() throws Exception {
        BackendServer.start();
        String ip = System.getProperty("backend.ip", "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        List<String> events = new CopyOnWriteArrayList<>();
        // what an earlier launch of this SDK version left: the escape list from the game's config
        context.getSharedPreferences("sq_http_dns_file_data", Context.MODE_PRIVATE).edit()
                .putString("squ_sdk_version", "3.19.14").putString("escape_host_list", "clickdata.example,httpdns.example").commit();
        SQHttpDns dns = SQHttpDns.getInstance();
        dns.init(context, "1", "2", "3", "4", "device", "3.19.14", "1.0",
                (parent, event, map) -> events.add(event + " " + map.get("ip")));

        for (int i = 0; i < 100 && dns.getIpByStrategy("clickdata.example").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(events.toString(), ip, dns.getIpByStrategy("clickdata.example"));
        assertTrue(dns.isHttpDnsWebViewEnable());
        assertTrue(events.toString(), events.contains("20701 null") && events.contains("20803 null"));
        assertEquals("", dns.getIpByStrategy("sdk-api.example"));

        OkHttpClient client = dns.initOkHttpClient().build();
        // a non-2xx answer (an unsigned request) is tried twice, each try reported with the HTTP DNS
        // address, and returned
        try (Response refused = client.newCall(new Request.Builder().url("https://httpdns.example/api/v1/record").build()).execute()) {
            assertEquals(403, refused.code());
        }
        assertEquals(2, Collections.frequency(events, "20902 " + ip));
        try (Response ok = client.newCall(new Request.Builder().url("https://clickdata.example/ps.gif").build()).execute()) {
            assertEquals(200, ok.code());
        }
    }
}
