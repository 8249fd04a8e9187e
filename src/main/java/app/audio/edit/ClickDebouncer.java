/*
 * Reports whether this call came within 500 ms of the previous one, using one static timestamp
 * shared by all callers and updated on every call; the first call compares against 0 and returns
 * false.
 */
package app.audio.edit;

/**
 * 点击防抖工具类
 * 用于防止用户连续快速点击按钮导致的重复操作
 */
public class ClickDebouncer {

    public static long lastClickTime;
    // 定义防抖时间间隔，默认500毫秒
    private static final long DEBOUNCE_INTERVAL = 500;


    /**
     * 判断是否为快速点击
     * 如果两次点击间隔不大于防抖时间间隔，则认为是快速点击
     * @return true表示是快速点击，false表示不是快速点击
     */
    public static synchronized boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // 计算两次点击的时间差
        long timeDiff = currentTime - lastClickTime;
        // 如果时间差不大于防抖间隔，则认为是快速点击
        // 无论是否是快速点击，都更新最后点击时间
        // 这样连续快速点击时，每次都重新计算时间间隔
        lastClickTime = currentTime;
        return timeDiff <= DEBOUNCE_INTERVAL;
    }



}
