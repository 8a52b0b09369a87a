/*
 * Shows news from a set of sources as a scrollable list, optionally capped to a number of entries.
 * newInstance stores the sources, cap and text color in the fragment arguments; onCreateView reads
 * them back, builds the list with a NewsListAdapter and a spinner; onViewCreated subscribes to
 * NewsManager for those sources. Each emitted list hides the spinner and replaces the adapter's
 * contents, and onDestroyView ends the subscription.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.NewsManager;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.ui.utils.DividerItemDecoration;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.CubeGrid;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * News List View Component.
 * <p/>
 * It is used to show a list of news from a source (Twitter, Facebook...). It can show a defined
 * amount of entries.
 */
public class NewsListFragment extends Fragment {

    private static final String TAG = NewsListFragment.class.getSimpleName();

    private static final String KEY_SOURCES = "sources";
    private static final String KEY_TEXT_COLOR = "text_color";
    private static final String KEY_MAX_ENTRIES = "max_entries";

    private RecyclerView recyclerView;
    private SpinKitView loadingIndicator;
    private Subscription subscription;
    private NewsListAdapter adapter;

    private ArrayList<Source> sources;
    private int maxEntries;

    /**
     * Parameters travel through the arguments Bundle rather than fields, because the framework can
     * recreate a fragment through its empty constructor and only the arguments are kept.
     */
    public static NewsListFragment newInstance(ArrayList<Source> sources, int maxEntries, int textColor) {
        NewsListFragment instance = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SOURCES, sources);
        args.putInt(KEY_TEXT_COLOR, textColor);
        args.putInt(KEY_MAX_ENTRIES, maxEntries);
        instance.setArguments(args);
        return instance;
    }

    public NewsListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.an_news_list_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.an_news_list_divider));

        // The adapter takes the fragment's inflater and the stored color, so every row holder uses
        // this color.
        adapter = new NewsListAdapter(inflater, getArguments().getInt(KEY_TEXT_COLOR));
        recyclerView.setAdapter(adapter);

        // sources and maxEntries are read here and used by onViewCreated, which runs after this
        // method returns.
        sources = (ArrayList<Source>) getArguments().getSerializable(KEY_SOURCES);
        maxEntries = getArguments().getInt(KEY_MAX_ENTRIES);

        loadingIndicator = (SpinKitView) view.findViewById(R.id.spin_kit);
        CubeGrid loadingIndicatorDrawable = new CubeGrid();
        // The cube-grid drawable becomes the spinner's animation and is then tinted with the
        // library's loading color.
        loadingIndicator.setIndeterminateDrawable((Drawable) loadingIndicatorDrawable);
        loadingIndicator.getIndeterminateDrawable().setColor(getContext().getResources().getColor(R.color.an_loading_indicator_color));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "subscribe to " + sources);
        // The callback may run several times; each call hides the spinner and replaces the list
        // shown.
        subscription = NewsManager.getInstance().subscribe(sources,
                new Action1<List<Article>>() {
                    @Override
                    public void call(List<Article> articles) {
                        // A cap of zero or less means no limit. With 25 articles and a cap of 10,
                        // rows 0–9 are shown; with 3 articles and a cap of 10, Math.min keeps all
                        // 3. subList returns a view onto the emitted list, not a copy.
                        if (maxEntries > 0) {
                            articles = articles.subList(0, Math.min(articles.size(), maxEntries));
                        }
                        loadingIndicator.setVisibility(View.GONE);
                        adapter.setArticles(articles);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        // Ends the NewsManager subscription so later emissions no longer touch the spinner or
        // adapter of a destroyed view.
        subscription.unsubscribe();
    }
}
