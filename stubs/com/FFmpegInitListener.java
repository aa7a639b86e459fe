// Stand-in for the FFmpeg Android library: hands the arguments to the ffmpeg program of this machine (Debian's).
package com;

public interface FFmpegInitListener {

    void onStart();

    void onSuccess();

    void onFailure();

    void onFinish();
}
