/*
 * Plain mutable record of one filter's id, type, filter id, properties and resource string. Each
 * setter returns this, so calls can be chained. propertyCount and properties are set separately,
 * and nothing here keeps them consistent.
 */
package com.dw.bcap.videoengine;

public class TFilterData {

	public long id;

	public int type;

	public long filterId;

	public int propertyCount;

	public TProperty properties;

	public String resource;

	public TFilterData() {
	}

	/**
	 * Copies all six values as given, without validation or null checks.
	 */
	public TFilterData(long id, int type, long filterId, int propertyCount, TProperty properties, String resource) {

		this.id = id;
		this.type = type;
		this.filterId = filterId;
		this.propertyCount = propertyCount;
		this.properties = properties;
		this.resource = resource;
	}

	public long getFilterId() {
		return filterId;
	}

	public long getId() {
		return id;
	}

	public TProperty getProperties() {
		return properties;
	}

	public int getPropertyCount() {
		return propertyCount;
	}

	public String getResource() {
		return resource;
	}

	public int getType() {
		return type;
	}

	public TFilterData setFilterId(long filterId) {
		this.filterId = filterId;
		return this;
	}

	public TFilterData setId(long id) {
		this.id = id;
		return this;
	}

	/**
	 * Spelled setPorperties. It only replaces the properties reference and leaves propertyCount
	 * unchanged.
	 */
	public TFilterData setPorperties(TProperty properties) {
		this.properties = properties;
		return this;
	}

	public TFilterData setPropertyCount(int propertyCount) {
		this.propertyCount = propertyCount;
		return this;
	}

	public TFilterData setResource(String resource) {
		this.resource = resource;
		return this;
	}

	public TFilterData setType(int type) {
		this.type = type;
		return this;
	}

}
