/*
 * Serializable snapshot of one server's name, three usage figures and a Long count, with
 * fillDefult supplying the name when none was set.
 */
package com.bravero.webser.system.api;

import java.io.Serializable;

public class ServerStatisData implements Serializable {

	private String name;//服务器名
	
	/**
	 * The primitive float fields default to 0.0f when never set, unlike trVideoCount, which stays
	 * null.
	 */
	private float cpuUsage;
	
	private float memUsage;
	
	private float deskUsage;
	
	private Long trVideoCount;
	
	/**
	 * This assigns server only while name is null, so the first call or an earlier setName wins.
	 * For example, fillDefult("a") followed by fillDefult("b") leaves name as "a".
	 */
	public void fillDefult(String server){
		if(name == null){
			name = server;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setCpuUsage(float cpuUsage) {
		this.cpuUsage = cpuUsage;
	}

	public float getCpuUsage() {
		return this.cpuUsage;
	}

	public void setMemUsage(float memUsage) {
		this.memUsage = memUsage;
	}

	public float getMemUsage() {
		return this.memUsage;
	}

	public void setDeskUsage(float deskUsage) {
		this.deskUsage = deskUsage;
	}

	public float getDeskUsage() {
		return this.deskUsage;
	}

	public void setTrVideoCount(Long trVideoCount) {
		this.trVideoCount = trVideoCount;
	}

	public Long getTrVideoCount() {
		return this.trVideoCount;
	}
}
