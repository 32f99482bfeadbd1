/*
 * Runs a caller-supplied DoTaskByTime callback once a minute on a java.util.Timer thread, as long
 * as a non-empty list of HttpData.DataBean records is held. A single shared instance keeps the
 * list, the callback and the timer. startTimeReport installs them, pauseTimer halts the timer but
 * keeps the list, reStartTimeReport resumes with the kept list, and stopTimer halts the timer and
 * clears the list.
 */
package com.prinodor.gnms.base;

import com.prinodor.gnms.bean.HttpData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ReportHandler {
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private static String TAG = "GNMSDK";
    private List<HttpData.DataBean> dataList;
    private DoTaskByTime doTask;
    /**
     * The first run comes 60 000 ms after scheduling, and startTimer then repeats the task every
     * 60 000 ms.
     */
    private long delay = 1000 * 60;

    public static ReportHandler getInstance() {
        return InstanceImpl.mInstance;
    }

    private static class InstanceImpl {
        private static final ReportHandler mInstance = new ReportHandler();
    }

    public void startTimeReport(List<HttpData.DataBean> dataList, final DoTaskByTime doTask) {
        this.doTask = doTask;
        // stopTimer clears the previously held list, so it must run before the new list is stored.
        // The same list passed again is kept: only its timer is stopped.
        if (this.dataList == dataList) {
            pauseTimer();
        } else {
            stopTimer();
        }
        this.dataList = dataList;
        if (this.dataList != null && !this.dataList.isEmpty()) {
            startTimer();
            GNMSLog.i(TAG, "Timer start success");
        } else {
            GNMSLog.i(TAG, "data is null,Timer report start fail");
        }
    }

    public void reStartTimeReport() {
        pauseTimer();
        if (this.dataList != null && !this.dataList.isEmpty()) {
            startTimer();
            GNMSLog.i(TAG, "Timer restart success");
        } else {
            GNMSLog.i(TAG, "data is null,time Timer restart fail");
        }
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, which is why pause and stop set
     * both fields to null; callers pause or stop first, so this method creates fresh ones. The
     * task reads doTask at run time, so it always calls the callback passed most recently.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    doTask.onTime();
                }
            };
        }
        if (mTimer != null) {
            mTimer.schedule(mTimerTask, delay, 60000L);
        }
    }

    public void pauseTimer() {
        GNMSLog.i(TAG, "Timer pause");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 结束统计上报
     */
    public void stopTimer() {
        // The list is cleared in place, so a list the caller still holds is emptied as well.
        if (this.dataList != null) {
            this.dataList.clear();
        }
        GNMSLog.i(TAG, "Timer stop");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public interface DoTaskByTime {
        void onTime();
    }
}
