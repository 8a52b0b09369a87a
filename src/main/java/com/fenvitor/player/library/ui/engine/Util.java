/*
 * Static helpers for the player UI. They parse, test and blend colors and apply them to views, and
 * they size and position views through their layout params. They also classify and compare Stream
 * objects, build stream-count labels for channels, encode URLs, show dialogs, make view ids and
 * compute MD5 hex strings. Shared state is small: setContext stores the context that
 * convertDpToPixel reads, so it must be called first; one PrettyTime instance serves
 * formatDatePretty; an atomic counter feeds generateViewId. The public ellipsizeTextView defers to
 * ellipsizeTextViewOnce after layout passes. The getStreamsCountText overloads chain through
 * channelHasLiveStream and getStreamsDisplayCount.
 */
package com.fenvitor.player.library.ui.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;
import com.fenvitor.player.library.managers.media.EntryEvent;
import com.fenvitor.playerlibrary.model.Channel;
import com.fenvitor.playerlibrary.model.Stream;

import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.ocpsoft.prettytime.PrettyTime;

public class Util
    {
    private static final String TAG = "Util";
    /**
     * One shared formatter used by formatDatePretty, which renders a date relative to the current
     * time.
     */
    private static final PrettyTime prettyTime = new PrettyTime();
    /**
     * Counter behind generateViewId; starting at 1 makes the first generated id 1.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Stores the context that convertDpToPixel reads, so this must run before any dp conversion
     * through that method.
     */
    public static void setContext(Context context)
        {
        Util.context = context;
        }

    private static Context context;

    /**
     * Cut-off on the 0..255 weighted brightness scale used by isColorDark.
     */
    private static final int BRIGHTNESS_THRESHOLD = 130;
    /**
     * Channels with more streams than this are labelled "100+" by getStreamsDisplayCount.
     */
    private static final int STREAMS_DISPLAY_COUNT_LIMIT = 100;

    /**
     * Uppercases the input and prefixes '#' when it is missing, so "ff0000" becomes "#FF0000" and
     * parses to opaque red. Null or unparsable input returns null; the parse error is printed, not
     * thrown.
     */
    public static final Integer parseColor(String color)
        {
        if(color == null)
            {
            return null;
            }
        String colorTrim = color.toUpperCase();
        if(!colorTrim.startsWith("#"))
            {
            colorTrim = "#" + colorTrim;
            }
        try
            {
            return Color.parseColor(colorTrim);

            }
        catch(Exception e)
            {
            e.printStackTrace();
            }
        return null;
        }

    public static boolean isColorDark(int color)
        {
        // Example: pure red (255,0,0) gives 7650 / 100 = 76, below the threshold, so it is dark;
        // white gives 255 and is not dark. Alpha is ignored.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // weighted brightness; at or below the threshold the color counts as dark
        return (red * 30 + green * 59 + blue * 11) / 100 <= BRIGHTNESS_THRESHOLD;
        }

    /**
     * Returns null for null input or text that is not a whole number, such as "12a"; the parse
     * error is printed, not thrown.
     */
    public static Integer parseInteger(String integer)
        {
        if(integer == null)
            {
            return null;
            }
        try
            {
            return Integer.parseInt(integer);

            }
        catch(Exception e)
            {
            e.printStackTrace();
            }
        return null;
        }

    /**
     * The attribute value goes through toString and parseColor; when that yields null, the
     * background is left unchanged.
     */
    public static void setBackground(View view, UIAttribute attribute)
        {
        if(attribute == null || view == null)
            {
            return;
            }
        Integer color = parseColor(attribute.getValue().toString());
        if(color != null)
            {
            Log.d(TAG, "setBackground " + color);
            view.setBackgroundColor(color);
            }
        }

    /**
     * Same flow as setBackground, applied to the text color.
     */
    public static void setTextColor(TextView view, UIAttribute attribute)
        {
        if(attribute == null || view == null)
            {
            return;
            }
        Integer color = parseColor(attribute.getValue().toString());
        if(color != null)
            {
            Log.d(TAG, "setTextColor " + color);
            view.setTextColor(color);
            }
        }

    /**
     * Sums each channel's distance from 255, so the range runs from 0 for white to 765 for black,
     * with alpha ignored; (200,100,50) gives 765 - 350 = 415.
     */
    public static int getDifferenceFromWhite(int color)
        {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        int diff = 3 * 255 - red - blue - green;
        return diff;
        }

    public static String formatDatePretty(Date date)
        {
        return prettyTime.format(date);
        }

    /**
     * SRC_ATOP paints the attribute color over the drawable only where the drawable is opaque,
     * keeping its shape. A null attribute leaves the image untouched.
     */
    public static void setImageColor(ImageView view, UIAttribute uiAttribute)
        {
        if(uiAttribute != null)
            {
            view.setColorFilter(uiAttribute.getColorValue(), PorterDuff.Mode.SRC_ATOP);
            }
        }

    /**
     * Looks the TextView up among the view's descendants by id; when none is found, nothing
     * happens.
     */
    public static void setText(View view, int id, String text)
        {
        TextView textView = view.findViewById(id);
        if(textView != null)
            {
            textView.setText(text);
            }
        }

    /**
     * transform 0..100 => Android 0..255
     * @param opacity 0 .. 100 (transparent .. opaque)
     */
    public static int getColorWithOpacity(int color, int opacity)
        {
        // Integer division truncates, so opacity 50 gives 50 * 255 / 100 = 127, and 100 gives 255.
        int alpha = opacity * 255 / 100;
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
        }

    public static int getNegativeColor(int color)
        {
        // The result is always fully opaque, whatever the input alpha; (10,200,255) becomes
        // (245,55,0).
        int alpha = 0xFF;
        int red = 0xFF - Color.red(color);
        int green = 0xFF - Color.green(color);
        int blue = 0xFF - Color.blue(color);
        return Color.argb(alpha, red, green, blue);
        }

    /**
     * Only positive values are scaled by density, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass
     * through unchanged; 48 dp at density 2.0 becomes 96 px.
     */
    public static void setLayoutParamsHeightDp(View view, int h)
        {
        if(h > 0)
            {
            float scale = view.getContext().getResources().getDisplayMetrics().density;
            h = (int)(h * scale);
            }
        setLayoutParamsHeightPixel(view, h);
        }

    public static void setLayoutParamsHeightPixel(View view, int h)
        {
        // With no params yet, new ones are created with MATCH_PARENT width. Otherwise only the
        // height changes, and requestLayout is needed because editing the params object alone does
        // not trigger a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(params == null)
            {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            view.setLayoutParams(params);
            }
        else
            {
            params.height = h;
            view.requestLayout();
            }
        }

    /**
     * Mirror of setLayoutParamsHeightPixel for width; new params get MATCH_PARENT height.
     */
    public static void setLayoutParamsWidthPixel(View view, int w)
        {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(params == null)
            {
            params = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            }
        else
            {
            params.width = w;
            view.requestLayout();
            }
        }

    public static void setPosterButtonColors(Context context, View view, int backgroundColor, int textColor)
        {
        // The background is tinted with backgroundColor; the text, compound drawables, image or
        // known title/icon children all take textColor.
        Drawable background = view.getBackground();
        if(background != null)
            background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

        if(view instanceof TextView)
            {
            TextView textView = (TextView)view;
            textView.setTextColor(textColor);

            Drawable[] drawables = textView.getCompoundDrawables();
            for(Drawable drawable : drawables)
                {
                if(drawable != null)
                    {
                    drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            // getCompoundDrawables returns left, top, right and bottom in that order, so the
            // tinted drawables are set back in the same slots.
            textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
        if(view instanceof ImageView)
            {
            Drawable drawable = ((ImageView)view).getDrawable();
            if(drawable != null)
                drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            }
        if(view instanceof ViewGroup)
            {
            // Only descendants with these two ids are tinted; layouts lacking either are skipped
            // for that child.
            TextView title = view.findViewById(R.id.big_ctl_title);
            if(title != null)
                {
                title.setTextColor(textColor);
                }
            ImageView icon = view.findViewById(R.id.big_ctl_icon);
            if(icon != null)
                {
                icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

    public static float getTextWidth(String string, float fontSize)
        {
        // A fresh Paint with the default typeface is built per call, so the width in pixels
        // depends only on the string and the size passed in.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        return paint.measureText(string);
        }

    public static void setViewMarginLeft(View view, int marginResId)
        {
        // Requires the view's params to be MarginLayoutParams, or the cast throws. The margin is
        // written into the params without requestLayout, so it shows on the next layout pass.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        params.leftMargin = view.getContext().getResources().getDimensionPixelSize(marginResId);
        }

    public static boolean isVideo(Stream stream)
        {
        if(stream == null)
            return false;
        // Null streams count as not video; only these four types count as video.
        return stream.getType() == Stream.TypeEnum.YOUTUBE || stream.getType() == Stream.TypeEnum.MP4 || stream.getType() == Stream.TypeEnum.MPG || stream.getType()
                == Stream.TypeEnum.DAILYMOTION;
        }

    public static boolean isYouTube(Stream stream)
        {
        if(stream == null)
            return false;
        return stream.getType() == Stream.TypeEnum.YOUTUBE;
        }

    public static boolean isCTLStream(Stream stream)
        {
        if(stream == null)
            return false;

        return stream.getType() == Stream.TypeEnum.CTL;
        }


    public static boolean isAudio(Stream stream)
        {
        // The stream must be non-null here; only these four types count as audio.
        return stream.getType() == Stream.TypeEnum.AAC || stream.getType() == Stream.TypeEnum.MP3 || stream.getType() == Stream.TypeEnum.OPUS || stream.getType()
                == Stream.TypeEnum.VORBIS;
        }

    public static boolean isPersonalRecording(Stream stream)
        {
        // Classification rests only on the owning channel's id prefix, so the stream's channel and
        // its id must be non-null.
        return stream.getChannel().getId().startsWith("personal_recordings_");
        }

    public static void setViewLeftOf(View view, View otherView)
        {
        // Requires RelativeLayout params, and otherView needs an id set for the LEFT_OF rule to
        // resolve.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        params.addRule(RelativeLayout.LEFT_OF, otherView.getId());
        view.setLayoutParams(params);
        }

    public static boolean isTheSameStream(Stream stream, Stream secondStream)
        {
        // Ids decide when the first stream has one; URLs are compared only when both ids are null.
        // A null id on just the first stream gives false. Two streams with null ids and equal URLs
        // are the same.
        if(stream == null || secondStream == null)
            return false;
        if(stream.getId() == null)
            {
            if(secondStream.getId() == null)
                {
                return stream.getUrl().equals(secondStream.getUrl());
                }
            else
                return false;
            }
        return stream.getId().equals(secondStream.getId());
        }

    public static String getPlayImageContentDescription(EntryEvent.State state)
        {
        // Only STARTED maps to "pause", since a tap then pauses; every other state offers "play".
        switch(state)
            {
            case STARTED:
               return "pause";
            default:
                return "play";
            }
        }

    public static int getIndexOfChannel(List<Channel> list, Channel search)
        {
        // Linear scan by id returning the first match, or -1 when absent; each element and the
        // search item need non-null ids.
        for(int i = 0; i < list.size(); i++)
            {
            if(list.get(i).getId().equals(search.getId()))
                {
                return i;
                }
            }
        return -1;
        }

    /**
     * Same id-based linear search as getIndexOfChannel, for streams.
     */
    public static int getIndexOfStream(List<Stream> list, Stream search)
        {
        for(int i = 0; i < list.size(); i++)
            {
            if(list.get(i).getId().equals(search.getId()))
                {
                return i;
                }
            }
        return -1;
        }

    private static boolean isEncoded(String stringToDecode) throws Exception
        {
        // A string counts as encoded when decoding changes it: "a%20b" becomes "a b" and counts.
        // "a+b" also decodes to "a b", so a plus sign alone marks a string as encoded. A malformed
        // escape such as "%zz" throws.
        String decodeString = URLDecoder.decode(stringToDecode, "UTF-8");
        return !decodeString.equals(stringToDecode);
        }


    /**
     * encode url unless it is already encoded, to avoid double encoding
     */
    public static String getEncodedUrl(String url)
        {
        try
            {
            // Any failure, including the throw from isEncoded or a malformed URL, returns the
            // input unchanged through the catch below.
            if(isEncoded(url))
                {
                return url;
                }
            URL el = new URL(url);
            // The multi-argument URI constructor quotes illegal characters component by component,
            // so a space in the path becomes %20 while existing separators are kept.
            el = new URI(el.getProtocol(), el.getUserInfo(), el.getHost(), el.getPort(), el.getPath(), el.getQuery(), el.getRef()).toURL();
            return el.toString();
            }
        catch(Exception e)
            {
            return url;
            }
        }

        public static void showDialog(FragmentManager fragmentManager, DialogFragment dialogFragment, String tag)
        {
        try
            {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(dialogFragment, tag);
            // commitAllowingStateLoss lets the dialog be added even after the host saved its
            // state, without an IllegalStateException. The add can then be lost if that state is
            // restored.
            ft.commitAllowingStateLoss();
            }
        catch(Exception e)
            {
            e.printStackTrace();
            }
        }

    /**
     * All three channels must be strictly above 220; alpha is ignored, so (221,221,221) counts as
     * white and (220,255,255) does not.
     */
    public static boolean isWhiteColor(int color)
        {
        final int RGB_MIN = 220;
        return Color.red(color) > RGB_MIN && Color.green(color) > RGB_MIN && Color.blue(color) > RGB_MIN;
        }

    public static int getSelectedOverlayForColor(int color)
        {
        // Near-white colors get a 5% black overlay (alpha 12); every other color gets 30% white
        // (alpha 76).
        if(isWhiteColor(color))
            return getColorWithOpacity(Color.BLACK, 5);
        return getColorWithOpacity(Color.WHITE, 30);
        }

    public static boolean isPlayable(Stream stream)
        {
        // A null stream counts as playable; HTML and CTL types are the only ones excluded.
        return stream == null || (stream.getType() != Stream.TypeEnum.HTML && stream.getType() != Stream.TypeEnum.CTL);
        }

    public static String findWorkingUrlForPls(String url)
        {
        try
            {
            // Any Throwable from building or querying the parser is logged, and null is returned.
            PlsParser plsParser = new PlsParser(url);
            return plsParser.getFirstValidUrl();
            }
        catch(Throwable e)
            {
            Log.e(TAG, "Error occurred when findingUrl:", e);
            }
        return null;
        }

    public static int convertDpToPixel(float dp)
        {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DENSITY_DEFAULT is 160, so 10 dp on a 480 dpi screen gives 10 * 3 = 30 px; the cast
        // truncates fractions.
        float px = dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int)px;
        }

    public static void ellipsizeTextView(final TextView textView, final boolean registerGlobalOnLayoutListener)
        {
        // A view that already has a height is adjusted at once. The listener below also re-adjusts
        // it after later layout passes: after every one when registerGlobalOnLayoutListener is set,
        // else only after the next one, and then it removes itself.
        if(textView.getHeight() > 0)
            {
            ellipsizeTextViewOnce(textView, registerGlobalOnLayoutListener);
            }

        ViewTreeObserver vto = textView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
            @Override
            public void onGlobalLayout()
                {
                ellipsizeTextViewOnce(textView, registerGlobalOnLayoutListener);
                if(!registerGlobalOnLayoutListener)
                    {
                    // Passing this removes only this listener, so the one-shot variant stops after
                    // its first layout pass.
                    textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

    /**
     * The line count is the available height divided by the line height, truncated; 100 px at 24
     * px per line gives 4 lines. Below one line the view is made INVISIBLE, which keeps its space;
     * otherwise it is made visible and capped at that many lines.
     */
    private static void ellipsizeTextViewOnce(TextView textView, boolean registerGlobalOnLayoutListener)
        {
        final int minCharsSequenceLength = 30;
        String content;
        if(textView.getText() != null && textView.getText().length() > minCharsSequenceLength)
            content = textView.getText().subSequence(0, minCharsSequenceLength).toString();
        else
            content = textView.getText().toString();

        // With repeated listening on and a positive max height set, the max height is used instead
        // of the current measured height.
        int height = registerGlobalOnLayoutListener && textView.getMaxHeight() > 0 ? textView.getMaxHeight() : textView.getHeight();
        int lines = height / textView.getLineHeight();

        if(lines < 1)
            {
            if(textView.getVisibility() != View.INVISIBLE)
                {
                textView.setVisibility(View.INVISIBLE);
                }
            }
        else
            {
            // Each setter runs only when the value differs, which avoids asking for another layout
            // from inside the layout listener when nothing changed.
            if(textView.getVisibility() != View.VISIBLE)
                {
                textView.setVisibility(View.VISIBLE);
                }
            if(textView.getMaxLines() != lines)
                {
                textView.setMaxLines(lines);
                }
            }
        }

    public static void setStatusBarColor(AppCompatActivity activity, int color)
        {
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep their
        // status bar unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
            Window window = activity.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(color);
            }
        }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId()
        {
        // The compare-and-set loop retries whenever another thread changed the counter between get
        // and set, so concurrent callers get distinct values. At 0x00FFFFFF that value is returned
        // and the counter restarts at 1.
        for(; ; )
            {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if(newValue > 0x00FFFFFF)
                newValue = 1; // Roll over to 1, not 0.
            if(sNextGeneratedId.compareAndSet(result, newValue))
                {
                return result;
                }
            }
        }

    /**
     * Returns 32 lowercase hex characters. The input bytes use the platform default charset, and
     * an empty string is returned if MD5 is unavailable.
     */
    public static final String md5(final String s)
        {
        final String MD5 = "MD5";
        try
            {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for(int i = 0; i < messageDigest.length; i++)
                {
                // Masking with 0xFF turns the signed byte into 0..255, and padding keeps two
                // digits per byte: 0x0A becomes "a", then "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while(h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
                }
            return hexString.toString();

            }
        catch(NoSuchAlgorithmException e)
            {
            e.printStackTrace();
            }
        return "";
        }

    private static String getStreamsDisplayCount(Channel channel)
        {
        int streamsCount;
        // The channel's reported count wins over the size of its loaded stream list; 250 displays
        // as "100+", while 100 stays "100".
        if(channel.getStreamCount() != null)
            {
            streamsCount = channel.getStreamCount();
            }
        else
            {
            streamsCount = channel.getStreams().size();
            }

        String streamsDisplayCount;
        if(streamsCount > STREAMS_DISPLAY_COUNT_LIMIT)
            streamsDisplayCount = STREAMS_DISPLAY_COUNT_LIMIT + "+";
        else
            streamsDisplayCount = String.valueOf(streamsCount);

        return streamsDisplayCount;
        }

    public static String getStreamsCountText(Channel channel)
        {
        boolean hasLive = channelHasLiveStream(channel);
        return getStreamsCountText(channel, hasLive);
        }

    public static String getStreamsCountText(Channel channel, boolean hasLive)
        {
        String streamsDisplayCount = getStreamsDisplayCount(channel);
        // The first stream decides between the audio and the video label, so the channel needs at
        // least one stream. When any stream is live, both branches use the streams label; the "%@"
        // placeholder is replaced with the display count.
        if(isAudio(channel.getStreams().get(0)))
            {
            return hasLive ? StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", "" + streamsDisplayCount)
                    : StringsManager.getInstance().getString(R.string.an_podcasts_count).replace("%@", "" + streamsDisplayCount);
            }
        else
            {
            return hasLive ? StringsManager.getInstance().getString(R.string.an_streams_count).replace("%@", "" + streamsDisplayCount)
                    : StringsManager.getInstance().getString(R.string.an_videos_count).replace("%@", "" + streamsDisplayCount);
            }
        }

    public static boolean channelHasLiveStream(Channel channel)
        {
        boolean hasLive = false;
        // Scans every stream and is true when any one is live; an empty list gives false.
        for(Stream stream : channel.getStreams())
            {
            if(stream.getLive())
                {
                hasLive = true;
                }
            }
        return hasLive;
        }

    /**
     * @param ratio weight of the first color, from 1 to 0
     */
    public static int mixTwoColors(int firstColor, int secondColor, float ratio)
        {
        // Each channel, alpha included, is a weighted average: ratio 1 gives firstColor, 0 gives
        // secondColor. Mixing white into black at 0.25 gives 63.75, truncated to 63 per channel.
        final float inverseRatio = 1f - ratio;

        float a = Color.alpha(firstColor) * ratio + Color.alpha(secondColor) * inverseRatio;
        float r = Color.red(firstColor) * ratio + Color.red(secondColor) * inverseRatio;
        float g = Color.green(firstColor) * ratio + Color.green(secondColor) * inverseRatio;
        float b = Color.blue(firstColor) * ratio + Color.blue(secondColor) * inverseRatio;

        // Masking with 0xff keeps only the low 8 bits of each truncated channel before packing.
        return Color.argb((int)a & 0xff, (int)r & 0xff, (int)g & 0xff, (int)b & 0xff);
        }
    }
