// Stand-in for the FFmpeg Android library: hands the arguments to the ffmpeg program of this machine (Debian's).
package com;

public interface FFmpegExecuteListener {

    void onStart();

    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);

    void onCancel();
}
