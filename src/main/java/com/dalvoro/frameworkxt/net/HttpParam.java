package com.dalvoro.frameworkxt.net;

/**
 * A name/value pair sent as JSON member, query or form parameter, or header.
 */
public class HttpParam {

	private String name;
	private Object value;

	public HttpParam(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
