/*
 * Serializable wrapper around a list of LogEvent, stored by reference and null until set.
 */
package com.bravero.webser.commons.api.logevent;

import java.io.Serializable;
import java.util.List;

public class LogEventList implements Serializable{

    private List<LogEvent> list;

    public void setList(List<LogEvent> list) {
	this.list = list;
    }

    public List<LogEvent> getList() {
	return list;
    }
    
    
}
