package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chinamobile.cmi.jego.util.UIUtity;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the heads of list rows from their files on a worker thread. A row shows the default head
 * until its own is decoded; rows are recycled, so a head is set only while its view still waits
 * for that path. Decoded heads are kept in soft references.
 */
public class ContactPhotoLoader {

    private final int mDefaultResId;
    /** Each view gets its own drawable from the cached state, so bounds are not shared. */
    private final Map<String, SoftReference<Drawable.ConstantState>> mCache =
            new ConcurrentHashMap<String, SoftReference<Drawable.ConstantState>>();
    /** The path each view waits for; main thread only. */
    private final Map<ImageView, String> mPending = new HashMap<ImageView, String>();
    /** Paths handed to the worker and not yet reported back; main thread only. */
    private final Set<String> mRequested = new HashSet<String>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread mLoaderThread;
    private Handler mLoaderHandler;
    private boolean mPaused = false;

    public ContactPhotoLoader(Context context, int defaultResId) {
        mDefaultResId = defaultResId;
    }

    public void loadPhoto(ImageView view, String iconPath) {
        Drawable.ConstantState cached = TextUtils.isEmpty(iconPath) ? null : getCached(iconPath);
        if (cached != null) {
            mPending.remove(view);
            view.setImageDrawable(cached.newDrawable());
            return;
        }
        view.setImageResource(mDefaultResId);
        if (TextUtils.isEmpty(iconPath)) {
            mPending.remove(view);
            return;
        }
        mPending.put(view, iconPath);
        if (!mPaused) {
            requestLoading();
        }
    }

    /**
     * Stops handing paths to the worker, e.g. while the list flings.
     */
    public void pause() {
        mPaused = true;
    }

    /**
     * Hands the waiting paths to the worker again.
     */
    public void resume() {
        mPaused = false;
        requestLoading();
    }

    /**
     * Ends the worker and forgets the waiting views and the cache.
     */
    public void stop() {
        pause();
        if (mLoaderThread != null) {
            mLoaderThread.quit();
            mLoaderThread = null;
        }
        mPending.clear();
        mRequested.clear();
        mCache.clear();
    }

    private void requestLoading() {
        if (mPending.isEmpty()) {
            return;
        }
        if (mLoaderThread == null) {
            mLoaderThread = new HandlerThread("ContactPhotoLoader");
            mLoaderThread.start();
            mLoaderHandler = new Handler(mLoaderThread.getLooper());
        }
        for (final String path : new HashSet<String>(mPending.values())) {
            if (mRequested.add(path)) {
                mLoaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable drawable = UIUtity.getImage(path);
                        if (drawable != null && drawable.getConstantState() != null) {
                            mCache.put(path, new SoftReference<Drawable.ConstantState>(
                                    drawable.getConstantState()));
                        }
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onLoaded(path);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Sets the decoded head on the views still waiting for path; a file that could not be
     * decoded leaves them on the default head.
     */
    private void onLoaded(String path) {
        if (!mRequested.remove(path)) {
            return;
        }
        Drawable.ConstantState state = getCached(path);
        Iterator<Map.Entry<ImageView, String>> it = mPending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ImageView, String> entry = it.next();
            if (path.equals(entry.getValue())) {
                if (state != null) {
                    entry.getKey().setImageDrawable(state.newDrawable());
                }
                it.remove();
            }
        }
    }

    private Drawable.ConstantState getCached(String path) {
        SoftReference<Drawable.ConstantState> ref = mCache.get(path);
        return ref != null ? ref.get() : null;
    }
}
