/*
 * Converts between playback milliseconds, the seek bar's 0-100 percent and "mm:ss" or "h:mm:ss"
 * text, working in whole seconds.
 */
package com.zalvenix.smmantra;

public class TimeFormatter {
    /**
     * e.g. progress 50 of 215,400 ms: 215 s × 0.5 = 107.5, truncated to 107, which returns 107,000
     * ms.
     */
    public int progressToPosition(int progress,int totalDuration){
        int currentDuration=0;
        totalDuration=totalDuration/1000;
        currentDuration = (int) ((((double)progress) / 100) * totalDuration);
        currentDuration = currentDuration * 1000;
        return currentDuration;
    }

    public int positionToProgress(long currentDuration,long totalDuration){
        double progress=0;
        totalDuration = (int) (totalDuration / 1000);
        currentDuration = (int) (currentDuration / 1000);
        progress = currentDuration;
        Double progressdouble = (progress/totalDuration)*100;
        progress=progressdouble.intValue();
        return (int)progress;
    }


    /**
     * e.g. 3,725,000 ms gives "1:02:05" and 65,000 ms gives "01:05"; hours are shown only when
     * above zero and are not padded.
     */
    public String formatTime(long millis) {
        String output = "";
        int hours = (int) (millis / (1000*60*60));
        millis = millis % (1000*60*60);
        int minutes = (int) millis / (1000*60);
        millis = millis % (1000*60);
        int seconds = (int) millis / 1000;
        if (hours > 0) output +=  hours+":";
        String secondsText = (seconds < 10 ? "0" : "") + seconds;
        output += (minutes < 10 ? "0" : "") + minutes + ":" + secondsText;
        return output;
    }
}
