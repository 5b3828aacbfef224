/*
 * Holds only the callback through which NetworkUtils.execute reports downloaded bytes.
 */
package com.solmelio.gansu.common.network.progress;

public class ProgressManager {
    public static class ProgressTask {
        public interface ProgressCallback {
            void onProgress(long current, long total, boolean done);
        }
    }
}
