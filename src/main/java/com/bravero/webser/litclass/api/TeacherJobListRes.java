/*
 * Response wrapping a list of TeacherJob entries on top of CommonRes. The list reference is kept
 * as given.
 */
package com.bravero.webser.litclass.api;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class TeacherJobListRes extends CommonRes {
	private List<TeacherJob> teacherJobs;

	public List<TeacherJob> getTeacherJobs() {
		return teacherJobs;
	}

	public void setTeacherJobs(List<TeacherJob> teacherJobs) {
		this.teacherJobs = teacherJobs;
	}

}
