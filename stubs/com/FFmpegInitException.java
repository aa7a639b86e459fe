// Stand-in for the FFmpeg Android library: hands the arguments to the ffmpeg program of this machine (Debian's).
package com;

public class FFmpegInitException extends Exception {

    public FFmpegInitException(String message) {
        super(message);
    }
}
