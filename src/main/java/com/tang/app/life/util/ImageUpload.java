/*
 * Sends a multipart/form-data POST over HttpURLConnection, with text fields first and file parts
 * after, then reads the whole response body into a string. Each part starts with a random boundary
 * line, and the body ends with the closing boundary. The outer finally disconnects on every exit,
 * including thrown IOExceptions.
 */
package com.tang.app.life.util;

import com.tang.app.life.base.LifeApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Blocking multipart/form-data POST; call it off the main thread. The URL goes through the same
 * server setting as the app's Volley queue.
 */
public class ImageUpload {
    private static final String LINE_END = "\r\n";
    private static final String FILE_FIELD = "file";

    private ImageUpload() {

    }

    /**
     * Posts params as text fields and each file of filePaths as a file field, and returns the
     * response body (UTF-8), or null when the server answers with an error status.
     */
    public static String postWithFiles(String url, Map<String, String> params, List<String> filePaths) throws IOException {
        // A random UUID with its dashes removed makes the boundary unlikely to appear inside field
        // values or file bytes.
        String boundary = "----LifeBoundary" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = (HttpURLConnection) new URL(LifeApplication.rewriteUrl(url)).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is the boundary line, a Content-Disposition header naming the
                    // key, a blank line, then the value. A null value is sent as an empty field.
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + LINE_END
                            + (entry.getValue() == null ? "" : entry.getValue()) + LINE_END).getBytes("UTF-8"));
                }
            }
            if (filePaths != null) {
                for (String path : filePaths) {
                    File file = new File(path);
                    // Every file goes under the same field name with its own file name, so the
                    // server receives repeated file fields in list order.
                    out.write(("--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                            + "Content-Type: application/octet-stream" + LINE_END
                            + LINE_END).getBytes("UTF-8"));
                    // A missing file throws here and abandons the upload before any response is
                    // read.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            // Copies 4096 bytes at a time, so a large image is never held whole in
                            // memory.
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    // The CRLF ends the file data before the next boundary line.
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // The trailing -- marks the closing boundary that ends the multipart body.
            out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            // Closing the stream completes the request body before the response code is read.
            out.close();

            // Any status outside 200 to 299, for example 404 or 500, returns null without reading
            // the error body.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
