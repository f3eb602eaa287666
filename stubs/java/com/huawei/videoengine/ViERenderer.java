/*
 * Stand-in for com.huawei.videoengine.ViERenderer, the video renderer factory
 * of the vendor's native media engine (not available). It hands out plain
 * SurfaceViews; no native renderer holds them, so there is nothing to release.
 */
package com.huawei.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
    /** A view for the remote video. */
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new SurfaceView(context);
    }

    /** A view for the local camera preview. */
    public static SurfaceView CreateLocalRenderer(Context context) {
        return new SurfaceView(context);
    }

    public static void setSurfaceNull(SurfaceView view) {
    }

    public static void FreeLocalRenderResource() {
    }
}
