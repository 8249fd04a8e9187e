package app.audio.edit;

/**
 * 时间范围跟踪器
 * 用于跟踪和管理音频编辑中的起止时间点，并在时间变化时通知监听器
 */
public class TimeRangeTracker {
    /**
     * This class only holds state and never calls the listener; startValue and endValue are
     * shorts, holding -32768 to 32767.
     */
    public long lastTime = 0;
    public short startValue = 0;
    public short endValue = 0;
    public final RangeListener listener;

    /**
     * 范围变化监听器接口
     * 当起止时间点发生变化时会被调用
     */
    public interface RangeListener {
        /**
         * 范围变化回调
         * @param newStart 新的起始时间点
         * @param newEnd 新的结束时间点
         */
        void onRangeChanged(short newStart, short newEnd);
    }

    /**
     * 构造函数
     * @param listener 范围变化监听器
     */
    public TimeRangeTracker(RangeListener listener) {
        this.listener = listener;
    }
}
