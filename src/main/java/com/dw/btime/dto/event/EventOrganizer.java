/*
 * Serializable organizer reference made of a name and a url string, both exposed through getters
 * only.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventOrganizer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public String getUrl() {
        return url;
    }

    private String name;

    public String getName() {
        return name;
    }
}
