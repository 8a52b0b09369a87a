/*
 * Builds a row of article cards from articles of any type. prepareView finds the row container and
 * then calls registerNewsSource, whose subclass code passes articles on to addArticles, and
 * addArticles rebuilds every card through the abstract accessors. Article objects stay opaque
 * here; only the subclass accessors interpret them. The subscription field is shared with
 * subclasses and released by clean, which also drops the container so that a late addArticles call
 * does nothing.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import java.util.List;

import rx.Subscription;

/**
 * Preview of news articles: a header and a row of article cards, each with an image (or a
 * placeholder after its source), a title, a text and a date. Subclasses read the articles of their
 * sources and say how each article is shown and opened.
 */
public abstract class NewsBasePreview extends Preview {

    /**
     * Left for subclasses to fill in registerNewsSource; this class never reads the reader or
     * listener, and only clean touches subscription.
     */
    protected SourceReader.SourceReaderListener sourceReaderListener;
    protected SourceReader sourceReader;
    protected Subscription subscription;

    private ViewGroup articlesLayout;

    public NewsBasePreview(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
    }

    /**
     * Reads the sources and subscribes to their articles, which arrive through addArticles.
     */
    public abstract void registerNewsSource();

    /**
     * The returned id becomes the card view's tag.
     */
    public abstract String getArticleId(Object article);

    /**
     * Consulted only when getArticleImage returns null, to pick the placeholder colour.
     */
    public abstract ArticleBackground getArticleBackground(Object article);

    /**
     * Called from the card's click listener with the same object the card was built from.
     */
    public abstract void openArticle(Object article);

    /**
     * A null return means no image: the card gets a placeholder colour instead of a Glide load.
     */
    public abstract String getArticleImage(Object article);

    /**
     * A null title or text hides that TextView rather than showing it empty.
     */
    public abstract String getArticleTitle(Object article);

    public abstract String getArticleText(Object article);

    /**
     * Receives the date view already set to the content text colour, so the subclass only sets
     * what it shows.
     */
    protected abstract void setupDateView(TextView dateView, Object article);

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_news_preview;
    }

    @Override
    protected int getContentViewId() {
        return R.id.content;
    }

    @Override
    protected void prepareView(View v) {
        // Must be set before registerNewsSource: if articles arrive during that call, addArticles
        // would otherwise drop them.
        articlesLayout = v.findViewById(R.id.articles);
        registerNewsSource();
    }

    /**
     * Replaces the cards with one card per article, in the given order.
     */
    protected void addArticles(List<?> articles) {
        // Null before prepareView and after clean, so articles delivered at those times are
        // ignored.
        if (articlesLayout == null) return;
        // Each call replaces the whole row; a list of three arriving after a list of five leaves
        // three cards.
        articlesLayout.removeAllViews();
        for (final Object article : articles) {
            // Inflated without attaching so it takes the row's layout params; addView at the end
            // of the loop attaches it.
            View card = getLayoutInflater().inflate(R.layout.an_news_preview_article, articlesLayout, false);
            card.setTag(getArticleId(article));

            ImageView image = card.findViewById(R.id.image);
            String imageUrl = getArticleImage(article);
            if (imageUrl != null) {
                GlideManager.getGlide(getContext(), imageUrl).into(image);
            } else {
                setPlaceholder(image, getArticleBackground(article));
            }

            setText(card, R.id.title, getArticleTitle(article));
            setText(card, R.id.text, getArticleText(article));
            TextView date = card.findViewById(R.id.date);
            date.setTextColor(getContentTextColor());
            setupDateView(date, article);

            // The final loop variable is captured per card, so each card opens its own article.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openArticle(article);
                }
            });
            articlesLayout.addView(card);
        }
    }

    /**
     * NONE has no case, so its placeholder keeps whatever background the card layout gives the
     * image.
     */
    private void setPlaceholder(ImageView image, ArticleBackground background) {
        switch (background) {
            case FACEBOOK:
                image.setBackgroundColor(getColor(R.color.an_news_facebook_background));
                break;
            case TWITTER:
                image.setBackgroundColor(getColor(R.color.an_news_twitter_background));
                break;
            case RSS:
                image.setBackgroundColor(getColor(R.color.an_news_rss_background));
                break;
        }
    }

    private void setText(View card, int id, String text) {
        TextView textView = card.findViewById(id);
        textView.setText(text);
        textView.setTextColor(getContentTextColor());
        // Null text collapses the view with GONE, so it takes no space in the card.
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return getUIAttributeStringValue("title",
                StringsManager.getInstance().getString(R.string.an_news_title));
    }

    @Override
    public void clean() {
        super.clean();
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        // Releasing the container makes later addArticles calls return early.
        articlesLayout = null;
    }
}
