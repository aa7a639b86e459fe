// Stand-in for the FFmpeg Android library: hands the arguments to the ffmpeg program of this machine (Debian's).
package com;

public class FFmpegExecuteException extends Exception {

    public FFmpegExecuteException(String message) {
        super(message);
    }
}
