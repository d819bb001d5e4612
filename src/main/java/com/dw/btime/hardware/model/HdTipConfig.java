/*
 * Records which tips were shown on a given day: times holds the millisecond stamp of the last
 * reset, and four flags record the tips shown since then. isCurDay tells whether that stamp falls
 * on the current local day. reset stamps the present moment and clears every flag, so a caller
 * that finds isCurDay false can start a fresh day with it.
 */
package com.dw.btime.hardware.model;

import java.util.Calendar;
import java.util.Date;

public class HdTipConfig {
    private long times;
    private boolean showedMainTip;
    private boolean showedHabitTip;
    private boolean showedEnglishEdifyTip;
    private boolean showedSinologyEdifyTip;

    public boolean isCurDay(){
        // A stamp of 0, the default before any reset or setTimes, never counts as today.
        if(times == 0){
            return false;
        }
        Calendar cTimes = Calendar.getInstance();
        cTimes.setTime(new Date(times));
        // Both calendars use the default time zone and locale, so the day boundary falls at local
        // midnight.
        Calendar curCalendar = Calendar.getInstance();


        boolean sameDay = cTimes.get(Calendar.DAY_OF_YEAR) == curCalendar.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = cTimes.get(Calendar.YEAR) == curCalendar.get(Calendar.YEAR);


        // Both the day of year and the year must match; for example, day 40 of last year against
        // day 40 of this year gives false.
        return sameDay && sameYear;
    }

    public void reset(){
        // Stamps the moment of the reset, so isCurDay returns true for the rest of that local day.
        times = System.currentTimeMillis();
        showedMainTip = false;
        showedHabitTip = false;
        showedEnglishEdifyTip = false;
        showedSinologyEdifyTip = false;
    }

    public long getTimes() {
        return times;
    }

    public void setTimes(long times) {
        this.times = times;
    }

    public boolean isShowedMainTip() {
        return showedMainTip;
    }

    public void setShowedMainTip(boolean showedMainTip) {
        this.showedMainTip = showedMainTip;
    }

    public boolean isShowedHabitTip() {
        return showedHabitTip;
    }

    public void setShowedHabitTip(boolean showedHabitTip) {
        this.showedHabitTip = showedHabitTip;
    }

    public boolean isShowedEnglishEdifyTip() {
        return showedEnglishEdifyTip;
    }

    public void setShowedEnglishEdifyTip(boolean showedEnglishEdifyTip) {
        this.showedEnglishEdifyTip = showedEnglishEdifyTip;
    }

    public boolean isShowedSinologyEdifyTip() {
        return showedSinologyEdifyTip;
    }

    public void setShowedSinologyEdifyTip(boolean showedSinologyEdifyTip) {
        this.showedSinologyEdifyTip = showedSinologyEdifyTip;
    }
}
