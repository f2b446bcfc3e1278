// A small replacement for the twitpic4j library, which no package registry serves. It keeps only
// what the app uses: new TwitPic(user, password) and uploadAndPost(file, message), which sends a
// real multipart/form-data POST (media, username, password, message) to TwitPic's upload-and-post
// API with java.net.HttpURLConnection, so the JVM's http.proxyHost/http.proxyPort settings apply.
package com.harrison.lee.twitpic4j;

import com.harrison.lee.twitpic4j.exception.TwitPicException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitPic {
    private static final String UPLOAD_AND_POST_URL = "http://twitpic.com/api/uploadAndPost";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String username;
    private final String password;

    public TwitPic(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Uploads the image and posts message followed by the image's link as the user's status.
     *
     * @return the image's link (mediaurl) TwitPic answered with
     * @throws IOException      when TwitPic cannot be reached or the file cannot be read
     * @throws TwitPicException when TwitPic answers with an error (e.g. a wrong password)
     */
    public String uploadAndPost(File image, String message) throws IOException, TwitPicException {
        String boundary = "----twitpic4j" + Long.toHexString(System.nanoTime());
        HttpURLConnection con = (HttpURLConnection) new URL(UPLOAD_AND_POST_URL).openConnection();
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = con.getOutputStream();
        try {
            field(out, boundary, "username", username);
            field(out, boundary, "password", password);
            field(out, boundary, "message", message == null ? "" : message);
            String type = URLConnection.guessContentTypeFromName(image.getName());
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"media\"; filename=\""
                    + image.getName().replace("\"", "") + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            Files.copy(image.toPath(), out);
            write(out, "\r\n--" + boundary + "--\r\n");
        } finally {
            out.close();
        }
        int code = con.getResponseCode();
        InputStream in = code >= 400 ? con.getErrorStream() : con.getInputStream();
        String body = in == null ? "" : read(in);
        if (code < 400 && Pattern.compile("<rsp\\s+stat(us)?=\"ok\"").matcher(body).find()) {
            return tag(body, "mediaurl");
        }
        Matcher msg = Pattern.compile("<err[^>]*\\smsg=\"([^\"]*)\"").matcher(body);
        throw new TwitPicException(msg.find() ? msg.group(1) : "TwitPic answered HTTP " + code + ": " + body);
    }

    private static void field(OutputStream out, String boundary, String name, String value) throws IOException {
        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
                + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n");
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(UTF8));
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
            return new String(buf.toByteArray(), UTF8);
        } finally {
            in.close();
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
