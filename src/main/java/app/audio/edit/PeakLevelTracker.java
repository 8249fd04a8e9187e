/*
 * Holds the running peak state for a stereo stream: a frame count, a left and a right peak, and
 * the listener to notify. Updating these fields and calling the listener are left to the code that
 * writes the audio.
 */
package app.audio.edit;

/**
 * 峰值电平跟踪器
 * 用于累计左右声道的峰值电平，并由写入方定期通知监听器
 */
public class PeakLevelTracker {
    /**
     * This class only holds state and never calls the listener; leftPeak and rightPeak are
     * shorts, holding -32768 to 32767.
     */
    public long frameCount = 0;
    public short leftPeak = 0;
    public short rightPeak = 0;
    public final PeakListener listener;

    /**
     * 峰值电平监听器接口
     * 当一段帧的左右声道峰值累计完成时会被调用
     */
    public interface PeakListener {
        /**
         * 峰值电平回调
         * @param left 左声道峰值
         * @param right 右声道峰值
         */
        void onPeakLevels(short left, short right);
    }

    /**
     * 构造函数
     * @param listener 峰值电平监听器
     */
    public PeakLevelTracker(PeakListener listener) {
        this.listener = listener;
    }
}
