// Stand-in for the FFmpeg Android library: hands the arguments to the ffmpeg program of this machine (Debian's).
package com;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs ffmpeg with the given arguments on a thread of its own and reports back on the main thread: each line of
 * its output to onProgress, then onSuccess with the whole output when it exits with 0, onFailure otherwise.
 */
public class FFmpegExecutor {

    private static FFmpegExecutor instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String program = "ffmpeg";

    public static synchronized FFmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpegExecutor();
        }
        return instance;
    }

    /** Checks that the ffmpeg program is there: onSuccess if it runs, onFailure if not. */
    public void initialize(FFmpegInitListener listener) throws FFmpegInitException {
        listener.onStart();
        try {
            if (new ProcessBuilder(program, "-version").redirectErrorStream(true)
                    .redirectOutput(new File("/dev/null")).start().waitFor() == 0) {
                listener.onSuccess();
            } else {
                listener.onFailure();
            }
        } catch (IOException e) {
            throw new FFmpegInitException("ffmpeg cannot be run: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            listener.onFailure();
        }
        listener.onFinish();
    }

    public void execute(String[] args, final FFmpegExecuteListener listener) throws FFmpegExecuteException {
        List<String> command = new ArrayList<>();
        command.add(program);
        command.addAll(Arrays.asList(args));
        final Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new FFmpegExecuteException("ffmpeg cannot be run: " + e.getMessage());
        }
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean success = false;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.getMessage());
                } catch (InterruptedException e) {
                    process.destroy();
                    output.append(e.getMessage());
                }
                final boolean succeeded = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            listener.onSuccess(output.toString());
                        } else {
                            listener.onFailure(output.toString());
                        }
                    }
                });
            }
        }).start();
    }
}
