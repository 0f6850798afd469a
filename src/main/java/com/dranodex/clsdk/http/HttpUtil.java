/*
 * Sends a form-encoded POST request and returns the response body as a string when the server
 * answers 200, or null otherwise. post asks buildQuery to turn the parameter map into the request
 * body, writes the body, reads the reply line by line and logs a request summary together with the
 * outcome. Every exception is printed and swallowed, so callers only ever see either the body or
 * null.
 */
package com.dranodex.clsdk.http;

import android.text.TextUtils;

import com.dranodex.clsdk.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class HttpUtil {
    /**
     * Returns null for a non-200 code and for any exception. Line breaks in the body are lost,
     * because readLine drops line terminators and the lines are appended with nothing between
     * them. origin appears only in the log summary, and null params send an empty body.
     */
    public static String post(String origin, String urlString, Map<String, String> params) {
        HttpURLConnection urlConnection = null;
        InputStreamReader inputStreamReader = null;
        String result = null;
        try {
            // Built before the request so the success log and the failure log share it. Params are
            // printed through Map.toString, so the log also shows pairs that buildQuery skips.
            String requestSummary = "\norigin:[" + origin + "]\nurl:[" + urlString + "]\ntype:[POST]\nparams:[" + params + "]\n";
            String query = "";
            if (params != null) {
                query = buildQuery(params, "UTF-8");
            }
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Both limits are 30 seconds. A timeout throws, is caught below, and makes post return
            // null.
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Charset", "utf-8");
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes keeps only the low byte of each char. This loses nothing here because
            // URLEncoder output is plain ASCII.
            out.writeBytes(query);
            out.flush();
            out.close();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // No charset is given, so the reply is decoded with the platform default charset.
                inputStreamReader = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }

                result = buffer.toString();
                LogUtil.i(requestSummary + "result:[" + result + "]");
            } else {
                LogUtil.e(requestSummary + "result:[connect failed, the response code is " + responseCode + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Joins URL-encoded key=value pairs with "&" in the map's iteration order. Any pair whose key
     * or value is null or empty is skipped. Example: {a:"x y", b:""} gives "a=x+y", since
     * URLEncoder encodes a space as "+".
     */
    private static String buildQuery(Map<String, String> params, String charset) throws UnsupportedEncodingException {

        StringBuilder query = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                key = URLEncoder.encode(key, charset);
                value = URLEncoder.encode(value, charset);
                // The separator depends on the builder's length rather than on the loop index, so
                // skipped leading entries never leave a stray "&" at the start.
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(key).append("=").append(value);
            }

        }
        return query.toString();
    }

}
