/*
 * Blocking HTTP helper that sends a map of form parameters and returns the whole response body as
 * a String. send URL-encodes the map into one a=1&b=2 style string, then appends it after ? for
 * GET or writes it as the body for POST. It sets 30 second connect and read timeouts and
 * disconnects in a finally block. get and post are shortcuts with no header; call them off the
 * main thread, since Android rejects network I/O there.
 */
package com.solmera.sdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class HttpUtils {

    public static String get(String urlStr, Map<String, String> paramMap) throws IOException {
        return send(urlStr, "GET", paramMap, null);
    }

    public static String post(String urlStr, Map<String, String> paramMap) throws IOException {
        return send(urlStr, "POST", paramMap, null);
    }

    public static String send(String urlStr, String method, Map<String, String> paramMap, String header) throws IOException {
        String responeMsg = null;

        StringBuffer parmeterBuffer = new StringBuffer();
        boolean isFirst = true;

        // paramMap must not be null. Keys and values are UTF-8 encoded with spaces as +, in the
        // map's iteration order; for example q="a b" and n="1&2" give q=a+b&n=1%262.
        Set<Map.Entry<String, String>> set = paramMap.entrySet();
        for (Map.Entry<String, String> entry : set) {
            if (isFirst) {
                isFirst = false;
            } else {
                parmeterBuffer.append("&");
            }

            parmeterBuffer.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        boolean get = method.equalsIgnoreCase("GET");
        boolean post = method.equalsIgnoreCase("POST");
        // Any method other than GET or POST sends no parameters at all, and an empty map still
        // leaves a trailing ? on a GET URL.
        String strCurrentUrl = get ? (urlStr + "?" + parmeterBuffer) : urlStr;
        URL url = new URL(strCurrentUrl);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

        urlConn.setRequestMethod(method);
        urlConn.setDoInput(true);
        // Output is turned on only for POST, the one method here that writes a request body.
        urlConn.setDoOutput(post);
        urlConn.setUseCaches(false);
        urlConn.setConnectTimeout(30000);
        urlConn.setReadTimeout(30000);

        //header
        if (header != null) {
            Set<Map.Entry<String, String>> dataSet= paramMap.entrySet();
            for(Map.Entry<String, String> entry : dataSet){
                urlConn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        try {
            if (post) {
                try (OutputStream os = urlConn.getOutputStream()) {
                    // The encoded string is plain ASCII, so the default charset used by getBytes
                    // does not change the bytes.
                    os.write(parmeterBuffer.toString().getBytes());
                    os.flush();
                }
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // For status codes of 400 and above, getInputStream throws IOException, so callers get
            // an exception rather than an error body.
            try (InputStream is = urlConn.getInputStream()) {
                if (is != null) {
                    byte[] buffer = new byte[512];
                    int iRead = 0;
                    while (true) {
                        iRead = is.read(buffer, 0, buffer.length);
                        if (-1 == iRead) {
                            break;
                        }
                        bos.write(buffer, 0, iRead);
                    }
                    bos.flush();
                    byte[] responeData = bos.toByteArray();
                    // The body is decoded with the platform default charset; if the stream is
                    // null, the method returns null.
                    responeMsg = new String(responeData, 0, responeData.length);
                }
            }
        } finally {
            // Runs whether the request succeeds or throws, and releases the connection.
            urlConn.disconnect();
        }
        return responeMsg;
    }

    /**
     * Builds a multi-line description of the connection for logging. Reading the response code
     * connects if that has not happened yet, so this can throw IOException.
     */
    private static String dumpURLConnect(String urlStr, HttpURLConnection urlConn) throws IOException {
        String strInfo = "";
        strInfo += urlStr;
        strInfo += "\n DefaultPort : " + urlConn.getURL().getDefaultPort();
        strInfo += "\n Path : " + urlConn.getURL().getPath();
        strInfo += "\n File : " + urlConn.getURL().getFile();
        strInfo += "\n Host : " + urlConn.getURL().getHost();
        strInfo += "\n Port : " + urlConn.getURL().getPort();
        strInfo += "\n Protocol : " + urlConn.getURL().getProtocol();
        strInfo += "\n Query : " + urlConn.getURL().getQuery();
        strInfo += "\n Ref : " + urlConn.getURL().getRef();
        strInfo += "\n UserInfo : " + urlConn.getURL().getUserInfo();

        strInfo += "\n ContentEncoding : " + urlConn.getContentEncoding();
        strInfo += "\n ResponseCode : " + urlConn.getResponseCode();
        strInfo += "\n ResponseMessage : " + urlConn.getResponseMessage();
        strInfo += "\n ContentType : " + urlConn.getContentType();
        strInfo += "\n RequestMethod : " + urlConn.getRequestMethod();
        strInfo += "\n ConnectTimeout : " + urlConn.getConnectTimeout();
        strInfo += "\n ReadTimeout : " + urlConn.getReadTimeout();

        strInfo += "\n RequestProperties : " + urlConn.getRequestProperties().toString();

        return strInfo;
    }
}
