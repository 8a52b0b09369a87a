/**
 * Stand-in for Carbon's ImageView (carbon.widget), which no registry here serves: a plain
 * ImageView whose corners are clipped to the given radius.
 */
package carbon.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

public class ImageView extends android.widget.ImageView {
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(final float cornerRadius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
        setClipToOutline(cornerRadius > 0);
    }
}
