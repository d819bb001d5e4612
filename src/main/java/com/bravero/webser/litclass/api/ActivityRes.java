/*
 * Response that adds a class and one Activity to the fields inherited from CommonRes. Both start
 * null and are set independently, so either may be absent.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.LitClass;
import com.bravero.webser.commons.api.CommonRes;

public class ActivityRes extends CommonRes {
	private LitClass litClass;
	private Activity activity;
	
	public LitClass getLitClass() {
		return litClass;
	}
	public void setLitClass(LitClass litClass) {
		this.litClass = litClass;
	}
	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

}
