/*
 * Serializable count object for feedback, with one Integer per status. The six fields correspond
 * one to one to the non-negative codes in IFeedback.FeedBackStatus: wait is 0, done is 1, close is
 * 2, ing is 3, back is 4 and puzzle is 5. FEEDBACK_STATUS_ALL (-1) has no field of its own.
 */
package com.bravero.webser.feedback.api;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, Java derives one from the class shape, so adding or
 * renaming a field changes it and breaks reading older serialized instances.
 */
public class FeedbackStatusStatistics implements Serializable {
    /**
     * Counts are boxed, so an unset count is null rather than 0, and auto-unboxing a null count
     * throws NullPointerException.
     */
    private Integer wait_status;
    private Integer done_status;
    private Integer close_status;
    private Integer back_status;
    private Integer puzzle_status;
    private Integer ing_status;

    public Integer getWait_status() {
        return wait_status;
    }

    public void setWait_status(Integer wait_status) {
        this.wait_status = wait_status;
    }

    public Integer getDone_status() {
        return done_status;
    }

    public void setDone_status(Integer done_status) {
        this.done_status = done_status;
    }

    public Integer getClose_status() {
        return close_status;
    }

    public void setClose_status(Integer close_status) {
        this.close_status = close_status;
    }

    public Integer getBack_status() {
        return back_status;
    }

    public void setBack_status(Integer back_status) {
        this.back_status = back_status;
    }

    public Integer getPuzzle_status() {
        return puzzle_status;
    }

    public void setPuzzle_status(Integer puzzle_status) {
        this.puzzle_status = puzzle_status;
    }

    public Integer getIng_status() {
        return ing_status;
    }

    public void setIng_status(Integer ing_status) {
        this.ing_status = ing_status;
    }
}
