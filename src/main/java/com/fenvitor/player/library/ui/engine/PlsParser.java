package com.fenvitor.player.library.ui.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a .pls playlist from its URL (blocking, so off the main thread) and finds a stream in it
 * that answers.
 */
public class PlsParser {

    private final List<String> urls = new ArrayList<>();

    public PlsParser(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Entries are lines like "File1=http://host/stream".
                if (line.trim().toLowerCase().startsWith("file") && line.contains("=")) {
                    urls.add(line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The first entry whose server answers with a success code, or null when none does.
     */
    public String getFirstValidUrl() {
        for (String url : urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                int code = connection.getResponseCode();
                connection.disconnect();
                if (code >= 200 && code < 300) {
                    return url;
                }
            } catch (IOException e) {
                // try the next entry
            }
        }
        return null;
    }
}
