/*
 * Shows a round avatar. setURL first puts the name's initials on an oval, with a colour picked
 * from the name's hash. For an http or https URL it then shows the bitmap from a shared in-memory
 * cache, or queues a download on one background thread. A finished download is stored in the cache
 * and posted to the main thread, where it is shown only if currentUrl still equals the URL it was
 * fetched for. The initials view and the image view both fill the frame, and only one of them is
 * visible at a time.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A person's picture in a circle. The initials of the name show on a coloured circle at once;
 * when an http(s) image URL is given, the image is fetched in the background and replaces them.
 */
public class FNUserImage extends FrameLayout {

    /**
     * Circle colours for the initials; setURL picks one by the name's hash, so the same name
     * always gets the same colour.
     */
    private static final int[] PALETTE = {
            0xFF5C6BC0, 0xFF26A69A, 0xFFEF5350, 0xFFAB47BC, 0xFF42A5F5, 0xFFFFA726, 0xFF8D6E63, 0xFF66BB6A};
    /**
     * Connect and read timeout of each download, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Shared by every instance and keyed by URL; with no sizeOf override LruCache counts entries,
     * so it keeps the 40 most recently used bitmaps.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(40);
    /**
     * One worker thread serves all instances, so downloads run one at a time in the order they
     * were queued; it is a daemon thread, so it does not keep the JVM alive.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FNUserImage");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Brings finished downloads back to the main thread, where views may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView initialsView;
    private ImageView imageView;
    private final GradientDrawable initialsCircle = new GradientDrawable();
    /**
     * Last URL passed to setURL; the posted callback compares against it so that a late download
     * for an older URL is not shown.
     */
    private String currentUrl;

    public FNUserImage(Context context) {
        super(context);
        init();
    }

    public FNUserImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Stacks two full-size children; the image view is added second so it draws above the
     * initials, and it starts hidden until a bitmap arrives.
     */
    private void init() {
        initialsCircle.setShape(GradientDrawable.OVAL);
        initialsCircle.setColor(PALETTE[0]);
        initialsView = new TextView(getContext());
        initialsView.setGravity(Gravity.CENTER);
        initialsView.setTextColor(Color.WHITE);
        initialsView.setTypeface(Typeface.DEFAULT_BOLD);
        initialsView.setBackground(initialsCircle);
        addView(initialsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(View.GONE);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The avatar is round: a width left to wrap its content takes the set height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // E.g. an exact height of 120 px with a wrap_content width measures as 120 by 120.
            widthMeasureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @param url   image URL; null, empty or not http(s) keeps the initials
     * @param title the person's name, for the initials
     */
    public void setURL(String url, CharSequence title) {
        // A null title is treated as an empty name, which gives no initials.
        String name = title == null ? "" : title.toString().trim();
        initialsView.setText(initials(name));
        // The remainder lies in -7..7, so Math.abs keeps the index within the eight colours; e.g.
        // a hash of -13 gives -13 % 8 = -5 and colour index 5.
        initialsCircle.setColor(PALETTE[Math.abs(name.hashCode() % PALETTE.length)]);
        // Resets to the initials before anything else, so a reused view never keeps the previous
        // person's picture while the new one loads or when the URL is not usable.
        initialsView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        // Recorded even for a null or non-http URL, so a pending download for an earlier URL is
        // then ignored.
        currentUrl = url;
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        // A cache hit is shown at once on the calling thread, with no download.
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            showBitmap(cached);
            return;
        }
        LOADER.execute(() -> {
            Bitmap bitmap = download(url);
            // A failed download leaves the initials showing; nothing is cached, so the next setURL
            // with this URL tries again.
            if (bitmap == null) {
                return;
            }
            // Cached even if the view has moved on to another URL meanwhile, so a later request
            // for this URL is served at once.
            CACHE.put(url, bitmap);
            mainHandler.post(() -> {
                // The view may have been given another person meanwhile (recycled list rows).
                if (url.equals(currentUrl)) {
                    showBitmap(bitmap);
                }
            });
        });
    }

    /**
     * Wraps the bitmap in a circular drawable and swaps visibility so only the image shows.
     */
    private void showBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        imageView.setImageDrawable(drawable);
        imageView.setVisibility(View.VISIBLE);
        initialsView.setVisibility(View.GONE);
    }

    /**
     * First letters of the first and last words, e.g. "Ana Maria Lopez" gives "AL".
     */
    private static String initials(String name) {
        // Guards the split: an empty name would give a single empty word, and substring(0, 1) on
        // it would throw.
        if (name.isEmpty()) {
            return "";
        }
        // The name is already trimmed, so the first word is never empty; a one-word name such as
        // "ana" gives "A".
        String[] words = name.split("\\s+");
        String result = words[0].substring(0, 1);
        if (words.length > 1) {
            result += words[words.length - 1].substring(0, 1);
        }
        return result.toUpperCase(Locale.getDefault());
    }

    /**
     * Returns null rather than throwing whenever there is no image: on a response other than 200,
     * on any exception such as a timeout, or when BitmapFactory cannot decode the body.
     */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Frees the connection on every path, including the early return for a non-200
            // response.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
