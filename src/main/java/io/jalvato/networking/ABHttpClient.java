/*
 * Performs one blocking HTTP call for an ABRequest with HttpURLConnection, and returns its status
 * and body as an ABResponse. Every request carries the app token from JalvaTo. Methods other than
 * GET also send the request's parameters as a UTF-8 JSON body. Connection and read errors are
 * thrown to the caller as IOException.
 */
package io.jalvato.networking;

import io.jalvato.JalvaTo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ABHttpClient {

    public ABResponse call(ABRequest request) throws IOException {
        URL url = new URL(request.getUrl().replace("https://core.jalvato.io", JalvaTo.serverUrl));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            // The token is the whole header value, with no scheme before it.
            connection.setRequestProperty("Authorization", JalvaTo.getAppToken());
            if (!"GET".equals(request.getMethod())) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(request.getParam().getBytes("UTF-8"));
                out.close();
            }

            int status = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, so a 404 still returns its
            // body and getInputStream does not throw.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new ABResponse(status, read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        StringBuilder body = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line breaks, so a multi-line body comes back joined into one line.
            body.append(line);
        }
        reader.close();
        return body.toString();
    }
}
