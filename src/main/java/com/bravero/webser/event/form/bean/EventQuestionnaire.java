/*
 * Empty Serializable type without an explicit serialVersionUID, so Java computes one.
 */
package com.bravero.webser.event.form.bean;

import java.io.Serializable;

public class EventQuestionnaire implements Serializable {
}
