package com.fenvitor.player.library.managers.news;

import android.util.Log;

import com.fenvitor.player.library.ui.engine.UIAttribute;
import com.fenvitor.player.library.ui.engine.UIObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the news sources of a layout's "sources" attribute, a list of objects with a "type"
 * (facebook, twitter or rss) and an "id" (page name, account or feed url), and hands them to its
 * listener.
 */
public class SourceReader {

    private static final String TAG = SourceReader.class.getSimpleName();

    public interface SourceReaderListener {
        void onSourcesRead(ArrayList<Source> sources);
    }

    public SourceReader(String stationId, UIAttribute sourcesAttribute, SourceReaderListener listener) {
        ArrayList<Source> sources = new ArrayList<>();
        for (Object item : (List<?>) sourcesAttribute.getValue()) {
            UIObject sourceObject = (UIObject) item;
            Source source = new Source();
            source.setType(Source.SourceType.valueOf(sourceObject.getAttributeStringValue("type", null).toUpperCase()));
            source.setId(sourceObject.getAttributeStringValue("id", null));
            sources.add(source);
        }
        Log.d(TAG, "sources of station " + stationId + ": " + sources);
        listener.onSourcesRead(sources);
    }
}
