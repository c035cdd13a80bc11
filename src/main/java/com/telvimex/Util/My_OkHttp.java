/*
 * Sends GET or form POST requests through one shared OkHttpClient and blocks until the whole body
 * is read. Both go through call, which turns any unsuccessful status into an IOException that
 * names the code and the URL.
 */
package com.telvimex.Util;

import com.telvimex.home_mobile.Bean.NameCode_Bean;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP calls for the older screens' background tasks; each answers the reply's body.
 */
public class My_OkHttp {
    public static final MediaType MEDIA_TYPE_TEXT_EUC_KR = MediaType.get("application/x-www-form-urlencoded; charset=EUC-KR");

    private static final OkHttpClient client = new OkHttpClient();

    public String getString2Get(String url) throws IOException {
        return call(new Request.Builder().url(url).build());
    }

    /**
     * Posts the pairs as a form, encoded in the media type's charset.
     */
    public String getString2Post(String url, List<NameCode_Bean> params, MediaType mediaType) throws IOException {
        // The charset comes from the media type, so MEDIA_TYPE_TEXT_EUC_KR percent-encodes names
        // and values as EUC-KR.
        String charset = mediaType.charset().name();
        StringBuilder form = new StringBuilder();
        for (NameCode_Bean param : params) {
            if (form.length() > 0) form.append('&');
            // For example, the pairs (a, "x y") and (b, "1") give a=x+y&b=1, with an ampersand
            // only between pairs.
            form.append(URLEncoder.encode(param.getName(), charset)).append('=').append(URLEncoder.encode(param.getCode(), charset));
        }
        return call(new Request.Builder().url(url).post(RequestBody.create(form.toString(), mediaType)).build());
    }

    private String call(Request request) throws IOException {
        // Try-with-resources closes the response, which releases its connection, whether the body
        // is read or an exception is thrown.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body().string();
        }
    }
}
