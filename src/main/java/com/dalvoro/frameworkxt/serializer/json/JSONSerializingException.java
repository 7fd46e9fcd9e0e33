package com.dalvoro.frameworkxt.serializer.json;

/**
 * A class cannot be filled by JSONSerializer (not a @JSONEntity, or no usable no-arg
 * constructor). Unchecked, so the many deSerialize callers need not declare it.
 */
public class JSONSerializingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONSerializingException(String message) {
		super(message);
	}

	public JSONSerializingException(Throwable cause) {
		super(cause);
	}
}
