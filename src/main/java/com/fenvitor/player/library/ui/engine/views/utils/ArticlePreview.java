/*
 * Fills one card view with the image, title and subtitle of an article, stream or channel, and
 * sets what a tap does. Each setContent overload derives the texts and a placeholder image, then
 * hands them to show, which builds the view on demand. The click listener replaces any earlier
 * one, so calling setContent again rebinds the card. Text colours come from the "text_color"
 * attribute once, when the view is generated.
 */
package com.fenvitor.player.library.ui.engine.views.utils;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.GlideManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.player.library.managers.media.PlayerManager;
import com.fenvitor.player.library.managers.news.Article;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.Util;
import com.fenvitor.player.library.ui.engine.views.news.NewsView;
import com.fenvitor.player.library.ui.engine.views.programs.ProgramChannelView;
import com.fenvitor.player.library.utils.DateUtil;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

/**
 * One preview card of an articles group: image, title and a subtitle for a news article, a stream
 * or a channel. A tap opens the article, plays or pauses the stream, or opens the channel.
 */
public class ArticlePreview extends UIComponent {
    public static final String TYPENAME = "article_preview";

    private ImageView image;
    private TextView title;
    private TextView subtitle;

    public ArticlePreview(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                          UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected View generateView() {
        View v = getLayoutInflater().inflate(R.layout.an_article_preview, null);
        image = v.findViewById(R.id.image);
        title = v.findViewById(R.id.title);
        subtitle = v.findViewById(R.id.subtitle);
        // Falls back to the preview text colour resource when the attribute is unset.
        int textColor = getColorUIAttribute("text_color", getColor(R.color.an_preview_content_text_color));
        title.setTextColor(textColor);
        // The subtitle colour is derived from the same value as the title's, so both follow
        // text_color.
        subtitle.setTextColor(Util.getColorWithOpacity(textColor, 60));
        return v;
    }

    public void setContent(final Article article) {
        // The subtitle is the article's date as relative time text.
        show(article.getArticleImage(), article.getArticleTitle(), DateUtil.getTimeAgo(article.getDate()), R.drawable.an_channel_default);
        getView().setOnClickListener(v -> openView(NewsView.createUIObject(this, article)));
    }

    public void setContent(final Stream stream) {
        // A stream whose own image is null or empty shows its channel's image instead.
        String imageUrl = TextUtils.isEmpty(stream.getImage()) ? stream.getChannel().getImage() : stream.getImage();
        // The placeholder tells video from audio streams while the image loads or if loading
        // fails.
        show(imageUrl, stream.getName(), stream.getChannel().getName(), Util.isVideo(stream) ? R.drawable.an_video_default : R.drawable.an_audio_default);
        getView().setOnClickListener(v -> {
            // Pauses only when this stream is the one playing; otherwise plays it.
            EntryEvent last = PlayerManager.getInstance().getLastEvent();
            // Compares by id with the player's last event; a missing event or entry, or any state
            // other than STARTED, leads to play.
            if (last != null && last.getEntry() != null && stream.getId().equals(last.getEntry().getId())
                    && last.getState() == EntryEvent.State.STARTED) {
                PlayerManager.getInstance().pause(stream);
            } else {
                PlayerManager.getInstance().triggerPlay(stream);
            }
        });
    }

    public void setContent(final Channel channel) {
        show(channel.getImage(), channel.getName(), Util.getStreamsCountText(channel), R.drawable.an_channel_default);
        // Opens the channel's program view through this component's openView, passing only the
        // channel id.
        getView().setOnClickListener(v -> openView(ProgramChannelView.createUIObject(this, channel.getId())));
    }

    private void show(String imageUrl, String titleText, String subtitleText, int placeholder) {
        // Forces view generation so the title, subtitle and image fields are set before they are
        // used.
        getView();
        title.setText(titleText);
        subtitle.setText(subtitleText);
        // The placeholder shows until the image arrives, and center crop fills the image view
        // without distortion.
        GlideManager.getGlide(getContext(), imageUrl).placeholder(placeholder).centerCrop().into(image);
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
