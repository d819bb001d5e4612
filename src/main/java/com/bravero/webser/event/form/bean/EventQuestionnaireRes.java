/*
 * Response carrying one EventQuestionnaire on top of CommonRes.
 */
package com.bravero.webser.event.form.bean;

import com.bravero.webser.commons.api.CommonRes;

public class EventQuestionnaireRes extends CommonRes {
	/**
	 * A fixed version lets older serialized forms still load after compatible field changes;
	 * changing the value makes them fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private EventQuestionnaire eventQuestionnaire;

	public EventQuestionnaire getEventQuestionnaire() {
		return eventQuestionnaire;
	}

	public void setEventQuestionnaire(EventQuestionnaire eventQuestionnaire) {
		this.eventQuestionnaire = eventQuestionnaire;
	}

}
