/*
 * Holds one score record as three nullable boxed values: an id, a scoreFactor string and an
 * integer score. Each is read and written through plain accessors that do no checking.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class TrialScore implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private String scoreFactor;

    public String getScoreFactor() {
        return scoreFactor;
    }

    public void setScoreFactor(String scoreFactor) {
        this.scoreFactor = scoreFactor;
    }

    private Integer score;

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }
}
