/*
 * Transcodes a Music into a standalone audio file and finds beat times for a music file, reporting
 * both through one CadenceTimeCallback. convertAudio exports the music through a temporary
 * VirtualVideo, releases it, then reports the output path or null. getCadenceTime hands work to
 * ThreadPoolUtils: onBackground fills a list of times in seconds plus an error message, and onEnd
 * turns those into a single callback. The mode picks the beats reader, audio analysis, or reading
 * first with analysis as fallback.
 */
package com.alvaza.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.internal.MusicFilterHelper;
import com.alvaza.utils.internal.beats;

import java.util.ArrayList;
import java.util.List;

public class BeatsHelper {
    /**
     * 默认：先读取节拍，失败再音频分析
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * essentia
     */
    public static final int MODE_ESSENTIA = 1;
    /**
     * 音频分析
     */
    public static final int MODE_AUDIO = 2;
    /**
     * Shared by both operations; when null, every public method returns without doing anything.
     */
    private final CadenceTimeCallback callback;

    public BeatsHelper(final CadenceTimeCallback callback) {
        this.callback = callback;
    }

    public void convertAudio(final Context context, final Music music, final String outputPath) {
        // Invalid input returns silently, so neither onMusicPath nor onError is called.
        if (null == callback ||
                null == music ||
                null == context ||
                TextUtils.isEmpty(outputPath)) {
            return;
        }
        final VirtualVideo virtualVideo = new VirtualVideo();
        try {
            virtualVideo.addMusic(music);
        } catch (InvalidArgumentException e) {
            callback.onError(e.getMessage());
            callback.onMusicPath(null);
            return;
        }
        final VideoConfig config = new VideoConfig();
        // The same encoding parameters are used for every conversion, whatever the source audio.
        config.setAudioEncodingParameters(2, 44100, 128000);
        virtualVideo.export(context, outputPath, config, new ExportListener() {

            @Override
            public void onExportStart() {

            }

            @Override
            public boolean onExporting(final int progress, final int max) {
                return true;
            }

            @Override
            public void onExportEnd(final int resultCode, final int errorCode, final String info) {
                // Released before either branch runs, so the temporary VirtualVideo is freed on
                // success and on failure.
                virtualVideo.release();
                if (resultCode >= BaseVirtual.RESULT_SUCCESS) {
                    callback.onMusicPath(outputPath);
                } else {
                    callback.onMusicPath(null);
                    // The message joins both codes, e.g. resultCode -1 with errorCode 5 gives
                    // "-1>>>5".
                    callback.onError(resultCode + ">>>" + errorCode);
                }
            }
        });
    }

    public void getCadenceTime(final Context context, final String path, final float sensitivity) {
        getCadenceTime(context, path, sensitivity, MODE_DEFAULT);
    }

    public void getCadenceTime(final Context context, final String path, final float sensitivity, final int mode) {
        // Sensitivity is not checked here because analyzeMusic clamps it.
        if (null == callback || !FileUtils.isExist(path) || null == context)
            return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Each call builds its own runnable, so these fields are never shared between calls;
            // onBackground writes them and onEnd reads them.
            String errorMessage;
            final ArrayList<Float> cadenceTimes = new ArrayList<>();

            @Override
            public void onBackground() {
                // Any mode other than MODE_ESSENTIA or MODE_AUDIO, not only MODE_DEFAULT, takes
                // the read-then-analyse path.
                if (mode == MODE_ESSENTIA) {
                    readBeatsFromFile();
                } else if (mode == MODE_AUDIO) {
                    analyzeMusic();
                } else {
                    //默认匹配读取 文件->音频分析
                    if (!readBeatsFromFile()) {
                        analyzeMusic();
                    }
                }
            }

            private boolean readBeatsFromFile() {
                try {
                    final beats beats = new beats();
                    // The count sizes the array that GetBeatsTime fills; a count of zero or below
                    // is a failure and adds no times.
                    final int beatsCount = beats.GetBeatsCount(path);
                    if (beatsCount > 0) {
                        float[] times = new float[beatsCount];
                        beats.GetBeatsTime(times, beatsCount);
                        for (final float time : times) {
                            cadenceTimes.add(time);
                        }
                    } else {
                        errorMessage = "time is null";
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                    return false;
                }
            }
            //音频分析
            private void analyzeMusic() {
                final AudioObject audioObject;
                try {
                    audioObject = MusicFilterHelper.loadMusic(BaseVirtual.createMusic(path));
                } catch (InvalidArgumentException e) {
                    errorMessage = e.getMessage();
                    return;
                }
                if (null == audioObject)
                    return;

                // Sensitivity is clamped to 0.001..0.999, so 1.5 becomes 0.999 and 0 becomes
                // 0.001.
                final int[] beats = audioObject.getBeatPositions(Math.min(.999f, Math.max(.001f, sensitivity)));

                if (null == beats) {
                    errorMessage = "time is null";
                    return;
                }
                int beat;
                for (final int i : beats) {
                    // The position is divided by the speed and truncated, then the offset is added
                    // and the sum is divided by 1000; position 3000, speed 1.5 and offset 200 give
                    // 2000 and then 2.2 s.
                    beat = (int) (i / audioObject.getSpeed());
                    cadenceTimes.add((beat + audioObject.getOffset()) / 1000f);
                }
                // Clears any message left by a failed file read, so onEnd accepts the list.
                errorMessage = null;
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Success needs both no message and at least one time; otherwise onError receives
                // whatever message is set, which may be null.
                if (TextUtils.isEmpty(errorMessage) && cadenceTimes.size() > 0) {
                    callback.onGetCadenceTime(path, cadenceTimes);
                } else {
                    callback.onError(errorMessage);
                }
            }
        });
    }

    /**
     * onGetCadenceTime is only called by getCadenceTime, onMusicPath only by convertAudio, and
     * onError by both.
     */
    public interface CadenceTimeCallback {
        /**
         * 获取音乐的节奏点
         *
         * @param path 音乐路径
         * @param time 节奏点，单位s
         */
        void onGetCadenceTime(String path, List<Float> time);

        /**
         * 失败返回
         *
         * @param message 错误提示
         */
        void onError(final String message);

        /**
         * 转码后的音频路径
         *
         * @param convertPath 转码后的路径，失败时为null
         */
        void onMusicPath(final String convertPath);
    }
}
