/*
 * Receives progress fractions and the final result from AudioProcessor's worker thread.
 */
package app.audio.edit;

public interface ProcessCallback {
    void onProgress(float progress);
    /**
     * Called once at the end, with success false on cancel, and with the resampled flag and path,
     * which is null when no resampling took place.
     */
    void onFinished(Boolean success, Boolean resampled, String resampledPath);
}
