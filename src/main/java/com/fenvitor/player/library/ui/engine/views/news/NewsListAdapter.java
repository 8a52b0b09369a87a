/*
 * Renders a mixed list of news articles in a RecyclerView, choosing one of four row layouts per
 * article. getItemViewType inspects each article's runtime class, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the article to that holder's bind. Every holder
 * shares the adapter's text color and posts its currently bound article to NewsListBus when its
 * row is tapped. setArticles replaces the whole list and redraws all rows.
 */
package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.managers.news.facebook.FacebookArticle;
import com.fenvitor.player.library.managers.rss.RssArticle;
import com.fenvitor.player.library.managers.twitter.TwitterArticle;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.utils.DateUtil;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for the news RecyclerView list. Includes the {@link NewsListViewHolder} for each type of {@link Article}
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsListViewHolder>{

    private static final String TAG = NewsListAdapter.class.getSimpleName();

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * methods must agree on these values.
     */
    private static final int TYPE_FACEBOOK_LINK = 1;
    private static final int TYPE_FACEBOOK = 2;
    private static final int TYPE_TWITTER = 3;
    private static final int TYPE_RSS = 4;

    private LayoutInflater layoutInflater;

    /**
     * Base text color applied to every holder's text views when the holder is constructed, not on
     * each bind.
     */
    private int textColor;
    /**
     * Starts as an empty list so getItemCount returns 0 and nothing binds before setArticles is
     * first called.
     */
    private List<Article> articles = Collections.emptyList();

    public NewsListAdapter(LayoutInflater layoutInflater, int textColor) {
        this.layoutInflater = layoutInflater;
        this.textColor = textColor;
    }

    /**
     * Keeps the given list reference rather than a copy, then redraws every row, since no
     * finer-grained change is computed.
     */
    public void setArticles(List<Article> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each of the four type codes yields a holder whose layout and bind logic match the
        // article class getItemViewType chose for that code.
        NewsListViewHolder newsListViewHolder = null;
        switch (viewType) {
            case TYPE_FACEBOOK_LINK:
                newsListViewHolder = new FacebookWithLinkViewHolder(layoutInflater.inflate(R.layout.an_news_list_entry_facebook_link, parent, false));
                break;
            case TYPE_FACEBOOK:
                newsListViewHolder = new FacebookViewHolder(layoutInflater.inflate(R.layout.an_news_list_entry_facebook, parent, false));
                break;
            case TYPE_TWITTER:
                newsListViewHolder = new TwitterViewHolder(layoutInflater.inflate(R.layout.an_news_list_entry_twitter, parent, false));
                break;
            case TYPE_RSS:
                newsListViewHolder = new RssViewHolder(layoutInflater.inflate(R.layout.an_news_list_entry_rss, parent, false));
                break;
        }
        return newsListViewHolder;
    }

    @Override
    public void onBindViewHolder(NewsListViewHolder holder, int position) {
        // The holder at this position was created for the type getItemViewType returned here, so
        // its bind can cast the article to the class it expects.
        holder.bind(articles.get(position));
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Facebook articles with a description get the link layout (title, description, link);
        // other Facebook articles get the plain layout. Any article that is neither Facebook nor
        // RSS is rendered by TwitterViewHolder, whose bind casts it to TwitterArticle.
        Article article = articles.get(position);
        if (article instanceof FacebookArticle) {
            if (((FacebookArticle) article).getDescription() != null) {
                return TYPE_FACEBOOK_LINK;
            }
            return TYPE_FACEBOOK;
        } else if (article instanceof RssArticle) {
            return TYPE_RSS;
        }
        return TYPE_TWITTER;
    }

    /**
     * ViewHolder for the news list entry. Each one of the subclasses must bind the article
     */
    public abstract class NewsListViewHolder extends RecyclerView.ViewHolder{

        /**
         * The article most recently bound to this holder; the click listener reads it at tap time,
         * so a recycled holder posts whichever article it shows now.
         */
        private Article article;

        /**
         * Subclasses must call super.bind so this field is updated; otherwise a tap would post a
         * stale or null article.
         */
        public NewsListViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsListBus.getInstance().post(NewsListViewHolder.this.article);
                }
            });
        }

        public void bind(Article article) {
            this.article = article;
        }
    }

    /**
     * Facebook ViewHolder.
     * Binds a {@link FacebookArticle} to the view
     */
    private class FacebookViewHolder extends NewsListViewHolder {

        private TextView date;
        private TextView message;
        private ImageView image;

        public FacebookViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);
            // Colors are set once here because they depend only on the adapter's textColor, not on
            // the bound article.
            message.setTextColor(textColor);
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            FacebookArticle facebookArticle = (FacebookArticle) article;

            // Views are recycled, so every optional part is explicitly shown or hidden on each
            // bind; skipping the GONE branch would leave a previous article's text or image
            // visible.
            date.setText(DateUtil.getTimeAgo(facebookArticle.getDate()));
            if (facebookArticle.getMessage() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(facebookArticle.getMessage());
            } else {
                message.setVisibility(View.GONE);
            }
            if (facebookArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), facebookArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Facebook with link ViewHolder.
     * Binds a {@link FacebookArticle} to the view
     */
    private class FacebookWithLinkViewHolder extends NewsListViewHolder {

        private TextView date;
        private TextView message;
        private ImageView image;
        private TextView title;
        private TextView description;
        private TextView link;

        public FacebookWithLinkViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            link = (TextView) itemView.findViewById(R.id.link);

            message.setTextColor(textColor);
            title.setTextColor(textColor);
            // Secondary texts use variants of textColor produced by Util.getColorWithOpacity with
            // different opacity arguments, so only the message and title use the color exactly as
            // given.
            description.setTextColor(Util.getColorWithOpacity(textColor, 90));
            link.setTextColor(Util.getColorWithOpacity(textColor, 70));
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            FacebookArticle facebookArticle = (FacebookArticle) article;

            date.setText(DateUtil.getTimeAgo(facebookArticle.getDate()));
            if (facebookArticle.getMessage() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(facebookArticle.getMessage());
            } else {
                message.setVisibility(View.GONE);
            }
            if (facebookArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), facebookArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
            title.setText(facebookArticle.getTitle());
            // The description is non-null here because getItemViewType routes only such articles
            // to this holder, but it may still be empty; then the text is cleared so a recycled
            // row does not keep an older description. Non-empty text is parsed as HTML.
            if (!TextUtils.isEmpty(facebookArticle.getDescription())) {
                description.setText(Html.fromHtml(facebookArticle.getDescription()));
            } else {
                description.setText(null);
            }
            link.setText(facebookArticle.getSmartLink());
        }
    }

    /**
     * Twitter ViewHolder.
     * Binds a {@link TwitterArticle} to the view
     */
    private class TwitterViewHolder extends NewsListViewHolder {

        private TextView date;
        private TextView message;
        private ImageView image;

        public TwitterViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            message = (TextView) itemView.findViewById(R.id.message);
            image = (ImageView) itemView.findViewById(R.id.image);
            message.setTextColor(textColor);
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            TwitterArticle twitterArticle = (TwitterArticle) article;

            date.setText(DateUtil.getTimeAgo(twitterArticle.getDate()));
            // Same show-or-hide pattern as the Facebook holder, reading the tweet's text instead
            // of a message.
            if (twitterArticle.getText() != null) {
                message.setVisibility(View.VISIBLE);
                message.setText(twitterArticle.getText());
            } else {
                message.setVisibility(View.GONE);
            }
            if (twitterArticle.getImage() != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), twitterArticle.getImage()).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rss ViewHolder.
     * Binds a {@link RssArticle} to the view
     */
    private class RssViewHolder extends NewsListViewHolder {

        private TextView date;
        private ImageView image;
        private TextView title;
        private TextView description;

        public RssViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);

            title.setTextColor(textColor);
            description.setTextColor(Util.getColorWithOpacity(textColor, 90));
            date.setTextColor(Util.getColorWithOpacity(textColor, 80));
        }

        @Override
        public void bind(Article article) {
            super.bind(article);
            RssArticle rssArticle = (RssArticle) article;

            date.setText(DateUtil.getTimeAgo(rssArticle.getDate()));
            if (rssArticle.getTitle() != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(rssArticle.getTitle());
            } else {
                title.setVisibility(View.GONE);
            }
            // RSS rows show title, image and description, each hidden when null; the description
            // is rendered from HTML markup.
            String url = rssArticle.getImage();
            if (url != null) {
                image.setVisibility(View.VISIBLE);
                GlideManager.getGlide(image.getContext(), url).into(image);
            } else {
                image.setVisibility(View.GONE);
            }
            if (rssArticle.getDescriptionText() != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(Html.fromHtml(rssArticle.getDescriptionText()));
            } else {
                description.setVisibility(View.GONE);
            }
        }
    }
}
