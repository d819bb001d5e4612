/*
 * Serializable wrapper around a list of LogEventV1, stored by reference and null until set.
 */
package com.bravero.webser.commons.api.logevent;

import java.io.Serializable;
import java.util.List;

public class LogEventV1List implements Serializable{

    private List<LogEventV1> list;

    public void setList(List<LogEventV1> list) {
	this.list = list;
    }

    public List<LogEventV1> getList() {
	return list;
    }
    
    
}
