package com.fenvitor.player.library.ui.engine.views.news;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.news.SourceReader;
import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIComponentFactory;
import com.fenvitor.player.library.ui.engine.UIObject;
import com.fenvitor.player.library.ui.engine.views.utils.ArticlePreview;
import com.fenvitor.player.library.ui.engine.views.utils.Preview;

import rx.Subscription;

/**
 * Group of article previews filled with news articles. The "layout" attribute describes the child
 * component; each ArticlePreview in it takes the next article, in order.
 */
public abstract class NewsBaseArticlesGroup extends Preview {

    protected SourceReader.SourceReaderListener sourceReaderListener;
    protected SourceReader sourceReader;
    protected Subscription subscription;

    /**
     * The child component built from the "layout" attribute.
     */
    protected UIComponent childComponent;

    /**
     * Index of the next article to put into a preview.
     */
    protected int articleIndex = 0;

    private UIObject layout;

    public NewsBaseArticlesGroup(AppCompatActivity context, UIComponent parent, FragmentManager fm, UIObject params, UIObject privateParams) {
        super(context, parent, fm, params, privateParams);
        layout = getUIAttributeUIObjectValue("layout", null);
    }

    /**
     * Reads the sources and subscribes to their articles.
     */
    public abstract void registerNewsSource();

    /**
     * Hands the next article to one article preview.
     */
    protected abstract void loadArticle(UIComponent child);

    @Override
    protected int getLayoutViewId() {
        return R.layout.an_news_articles_group;
    }

    @Override
    protected int getContentViewId() {
        return R.id.linear;
    }

    @Override
    protected void prepareView(View view) {
        LinearLayout groupLayout = view.findViewById(R.id.linear);
        childComponent = UIComponentFactory.getUIComponent(layout.getAttribute("typename").getValue().toString(),
                layout.getParams(), layout.getPrivateParams(), getContext(), this, getFragmentManager());
        groupLayout.addView(childComponent.getView());
        // Articles are read only once the child is attached, so the first ones have previews to fill.
        registerNewsSource();
    }

    /**
     * Fills the article previews under the given component from the first article on.
     */
    protected void populateChildren(UIComponent child) {
        articleIndex = 0;
        fill(child);
    }

    private void fill(UIComponent child) {
        if (child instanceof ArticlePreview) {
            loadArticle(child);
        } else {
            if (child.getChildren() != null)
                for (UIComponent c : child.getChildren()) {
                    fill(c);
                }
            child.onChildrenUpdated();
        }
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
        if (childComponent != null) {
            childComponent.clean();
            childComponent = null;
        }
    }
}
