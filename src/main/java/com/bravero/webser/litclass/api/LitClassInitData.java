/*
 * Plain pair of a class and a teacher with no base type. Both start null and are set and read
 * independently, with no check that they belong together.
 */
package com.bravero.webser.litclass.api;


import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Teacher;
public class LitClassInitData {
	private LitClass litClass;
	private Teacher teacher;
	
	public LitClass getLitClass() {
		return litClass;
	}
	public void setLitClass(LitClass litClass) {
		this.litClass = litClass;
	}
	public Teacher getTeacher() {
		return teacher;
	}
	public void setTeacher(Teacher teacher) {
		this.teacher = teacher;
	}
}
