/*
 * Feeds a pager with one ArticleFragment per article, in list order. The adapter passes only the
 * article and an optional colour, and each fragment reads them back from its arguments when its
 * view is built. Keeping them in arguments rather than fields lets the platform recreate a page
 * from its saved state. A tap on a page posts the article to NewsViewBus and leaves opening the
 * website to whoever observes that bus.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.List;

/**
 * Pages of the news reader, one per article.
 */
public class NewsViewAdapter extends FragmentStatePagerAdapter {

    /**
     * The list reference is kept as given, so getCount and getItem read its current contents.
     */
    private List<Article> articles;
    private Integer textColor;

    /**
     * textColor is null when the layout sets none; the pages then use the default content colour.
     */
    public NewsViewAdapter(FragmentManager fm, List<Article> articles, Integer textColor) {
        super(fm);
        this.articles = articles;
        this.textColor = textColor;
    }

    /**
     * Called by the pager whenever it needs the page at that index; each call builds a fresh
     * fragment.
     */
    @Override
    public Fragment getItem(int position) {
        return ArticleFragment.newInstance(articles.get(position), textColor);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    /**
     * One article: image, title, time ago and text. A tap asks the reader to open the website.
     */
    public static class ArticleFragment extends Fragment {
        private static final String KEY_ARTICLE = "article";
        private static final String KEY_TEXT_COLOR = "text_color";

        /**
         * The colour key is written only when a colour is given, so onCreateView can tell the two
         * cases apart by whether the key is present.
         */
        public static ArticleFragment newInstance(Article article, Integer textColor) {
            ArticleFragment fragment = new ArticleFragment();
            Bundle args = new Bundle();
            args.putSerializable(KEY_ARTICLE, article);
            if (textColor != null) {
                args.putInt(KEY_TEXT_COLOR, textColor);
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.an_news_view_page, container, false);
            final Article article = (Article) getArguments().getSerializable(KEY_ARTICLE);
            // Falls back to the default content colour when the key was never written, as with
            // newInstance(article, null).
            int textColor = getArguments().getInt(KEY_TEXT_COLOR,
                    ContextCompat.getColor(getContext(), R.color.an_preview_content_text_color));

            ImageView image = view.findViewById(R.id.image);
            // Without an image URL the image view is removed from the layout instead of staying
            // blank.
            if (article.getArticleImage() != null) {
                GlideManager.getGlide(getContext(), article.getArticleImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
            setText(view, R.id.title, article.getArticleTitle(), textColor);
            // The date is shown as a relative time computed by DateUtil from the article's date.
            setText(view, R.id.date, DateUtil.getTimeAgo(article.getDate()), textColor);
            setText(view, R.id.text, article.getArticleText(), textColor);

            // On the page's content: a ScrollView turns no tap into a click.
            ((ViewGroup) view).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the article deserialized from this page's own arguments, not the
                    // adapter's list entry.
                    NewsViewBus.getInstance().post(article);
                }
            });
            return view;
        }

        private void setText(View view, int id, String text, int textColor) {
            TextView textView = view.findViewById(id);
            textView.setText(text);
            textView.setTextColor(textColor);
            // Null text collapses the view, so a page without a date or text shows no empty gap.
            textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
