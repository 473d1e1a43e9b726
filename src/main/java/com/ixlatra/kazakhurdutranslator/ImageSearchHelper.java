package com.ixlatra.kazakhurdutranslator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an image search's result page and the image addresses in it.
 */
public final class ImageSearchHelper {

    /**
     * The search address when the settings name none: {1} takes the language, the term follows.
     */
    public static final String DEFAULT_SEARCH_URL = "https://www.google.com/search?tbm=isch"
            + "&source=lnms&tbm=isch&sa=X&lr=lang_{1}&q=";

    private static final Pattern IMAGE_PATTERN = Pattern.compile("<img[^>]*\\ssrc=\"(https?://[^\"]+)\"");

    /**
     * The text of the page at url, "" when it can't be read.
     */
    public static String getPageText(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                    out.write(buffer, 0, read);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The absolute addresses of the page's images, in page order.
     */
    public static ArrayList<String> findImageUrls(String html) {
        ArrayList<String> urls = new ArrayList<>();
        Matcher matcher = IMAGE_PATTERN.matcher(html);
        while (matcher.find()) {
            urls.add(matcher.group(1).replace("&amp;", "&"));
        }
        return urls;
    }

    /**
     * The first image address in the page, "" when it has none.
     */
    public static String findImageUrl(String html) {
        ArrayList<String> urls = findImageUrls(html);
        return urls.isEmpty() ? "" : urls.get(0);
    }
}
