/*
 * Sends one POST with a UTF-8 body to a fixed address and records the outcome for later reads.
 * Callers construct it, call ExecutePostRequest, then read getResponseCode, and either getResponse
 * for a 200 or getErrorMessage otherwise. The getters return fields set by the last call, so
 * before any call they hold 0 and null. Sender calls it from a background task, and the tests use
 * it to post forms directly to the local server.
 */
package valtevio.karaokemanager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a POST to the karaoke server and keeps its answer: the response code, the body of a 200
 * answer, and the status message.
 */
public class HttpServiceClass {

    private String url;
    private String corpo;
    private int responseCode;
    private String response;
    private String errorMessage;

    public HttpServiceClass(String url) {
        // An empty body still sends a POST, with zero bytes.
        this(url, "");
    }

    public HttpServiceClass(String url, String corpo) {
        this.url = url;
        this.corpo = corpo;
    }

    /** Throws when the server can't be reached. */
    public void ExecutePostRequest() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The ten-second limit covers only opening the connection.
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(corpo.getBytes("UTF-8"));
            out.close();
            // Reading the code completes the exchange. Any I/O failure up to this point leaves the
            // method as its exception.
            responseCode = connection.getResponseCode();
            errorMessage = connection.getResponseMessage();
            // For any other code the response field is left as it was, so it keeps null or a
            // previous call's body.
            if (responseCode == 200) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) != -1)
                    bytes.write(buffer, 0, n);
                in.close();
                response = bytes.toString("UTF-8");
            }
        } finally {
            // Runs even when writing or reading throws, so the connection is released on every
            // path.
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
