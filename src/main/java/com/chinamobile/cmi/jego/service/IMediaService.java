/*
 * Declares a media playback service: it can open and close a file, attach a Surface, play from an
 * offset, and query or change position and state.
 */
package com.chinamobile.cmi.jego.service;

import android.view.Surface;

public interface IMediaService {
    int open(String filename);

    void close();

    int attach(Surface surface);

    void detach();

    public int play(double offset, int width, int height, int repeat);

    public int getDuration();

    public double getCurrentTime();

    public void resume();

    public void pause();

    public int seek(double offset);

    public boolean isPlaying();

    public int setVideoMode(int mode);
}
