package com.fenvitor.player.library.ui.engine.views.news;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.Source;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;

import java.util.ArrayList;

import rx.Subscription;
import rx.functions.Action1;

/**
 * News list component ("see all" of the news previews): every article of the sources in a
 * NewsListFragment. A tapped article opens in the news reader.
 */
public class NewsList extends UIComponent {

    public static final String TYPENAME = "news_list";

    private NewsListFragment fragment;
    private Subscription newsListBusSubscription;

    public NewsList(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager, UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        final FrameLayout container = new FrameLayout(getContext());
        // The fragment manager finds the container by id in the whole activity, so the id comes
        // from the same generator as the other generated ids (the platform's from API 17).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            container.setId(View.generateViewId());
        } else {
            container.setId(Util.generateViewId());
        }

        new SourceReader(getUIAttribute("station_id").getStringValue(), getUIAttribute("sources"),
                new SourceReader.SourceReaderListener() {
                    @Override
                    public void onSourcesRead(ArrayList<Source> sources) {
                        fragment = NewsListFragment.newInstance(sources, 0,
                                getColorUIAttribute("text_color", getColor(R.color.an_preview_content_text_color)));
                        // Posted, so the fragment is added once the container is attached: the
                        // fragment manager looks the container up in the activity.
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                if (fragment != null) {
                                    getFragmentManager().beginTransaction()
                                            .replace(container.getId(), fragment).commitAllowingStateLoss();
                                }
                            }
                        });
                    }
                });

        newsListBusSubscription = NewsListBus.getInstance().observe().subscribe(new Action1<Article>() {
            @Override
            public void call(Article article) {
                // Only the list on screen, the one tapped: another tab's list stays attached beside it.
                if (container.isShown() && container.getGlobalVisibleRect(new Rect())) {
                    openView(NewsView.createUIObject(NewsList.this, article));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        return container;
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title",
                StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public void clean() {
        super.clean();
        if (newsListBusSubscription != null) {
            newsListBusSubscription.unsubscribe();
            newsListBusSubscription = null;
        }
        if (fragment != null) {
            if (fragment.isAdded()) {
                getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            fragment = null;
        }
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
