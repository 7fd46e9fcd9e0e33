package com.dalvoro.frameworkxt.serializer.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills @JSONEntity classes from org.json values. Each @JSONField field takes the value under its
 * key, converted to the field's type (Long, String, Double, Integer, Boolean, their primitives, or
 * by the annotation's type code for other field types). Missing keys and JSON nulls leave the field
 * as the constructor set it.
 */
public class JSONSerializer {

	public JSONSerializer() {
	}

	/**
	 * One instance from a JSON object; null when json is null or a value does not fit its field
	 * (e.g. "abc" for an Integer).
	 */
	public <T> T deSerialize(JSONObject json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		T entity = newInstance(clazz);
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				JSONField jsonField = field.getAnnotation(JSONField.class);
				if (jsonField == null || !jsonField.serialize() || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				String key = !"".equals(jsonField.name()) ? jsonField.name()
						: !"".equals(jsonField.value()) ? jsonField.value() : field.getName();
				if (json.isNull(key)) {
					continue;
				}
				try {
					Object value = convert(json.opt(key), field.getType(), jsonField.type());
					if (value == null && field.getType().isPrimitive()) {
						continue;
					}
					field.setAccessible(true);
					field.set(entity, value);
				} catch (IllegalArgumentException e) {
					return null;
				} catch (IllegalAccessException e) {
					throw new JSONSerializingException(e);
				}
			}
		}
		return entity;
	}

	/**
	 * One instance per object in the array, in order; entries that are not objects or do not fit
	 * are skipped. null when json is null.
	 */
	public <T> List<T> deSerialize(JSONArray json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		List<T> list = new ArrayList<T>(json.length());
		for (int i = 0; i < json.length(); i++) {
			T entity = deSerialize(json.optJSONObject(i), clazz);
			if (entity != null) {
				list.add(entity);
			}
		}
		return list;
	}

	private <T> T newInstance(Class<T> clazz) {
		if (clazz.getAnnotation(JSONEntity.class) == null) {
			throw new JSONSerializingException(clazz.getName() + " is not a @JSONEntity");
		}
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new JSONSerializingException(e);
		}
	}

	/**
	 * Converts a JSON value to the field type; an empty string gives null for numbers. Throws
	 * IllegalArgumentException (NumberFormatException) when the value does not fit.
	 */
	Object convert(Object value, Class<?> type, int typeCode) {
		if (type == String.class) {
			return value.toString();
		} else if (type == Integer.class || type == int.class) {
			return value instanceof Number ? toInteger((Number) value) : parseNumber(value, type);
		} else if (type == Long.class || type == long.class) {
			return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : parseNumber(value, type);
		} else if (type == Double.class || type == double.class) {
			return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : parseNumber(value, type);
		} else if (type == Float.class || type == float.class) {
			return value instanceof Number ? Float.valueOf(((Number) value).floatValue()) : parseNumber(value, type);
		} else if (type == Boolean.class || type == boolean.class) {
			if (value instanceof Boolean) {
				return value;
			} else if (value instanceof Number) {
				return ((Number) value).intValue() != 0;
			}
			String s = value.toString().trim();
			if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
				return Boolean.TRUE;
			} else if ("false".equalsIgnoreCase(s) || "0".equals(s) || "".equals(s)) {
				return Boolean.FALSE;
			}
			throw new IllegalArgumentException("Not a boolean: " + s);
		}
		switch (typeCode) {
			case JSONField.TYPE_LONG:
				return convert(value, Long.class, 0);
			case JSONField.TYPE_STRING:
				return convert(value, String.class, 0);
			case JSONField.TYPE_DOUBLE:
				return convert(value, Double.class, 0);
			case JSONField.TYPE_INTEGER:
				return convert(value, Integer.class, 0);
			case JSONField.TYPE_BOOLEAN:
				return convert(value, Boolean.class, 0);
			default:
				return value;
		}
	}

	private Integer toInteger(Number n) {
		double d = n.doubleValue();
		if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
			throw new NumberFormatException("Out of int range: " + n);
		}
		return Integer.valueOf(n.intValue());
	}

	private Object parseNumber(Object value, Class<?> type) {
		String s = value.toString().trim();
		if ("".equals(s)) {
			return null;
		}
		double d = Double.parseDouble(s);
		if (type == Integer.class || type == int.class) {
			return s.matches("-?\\d+") ? Integer.valueOf(s) : Integer.valueOf((int) d);
		} else if (type == Long.class || type == long.class) {
			return s.matches("-?\\d+") ? Long.valueOf(s) : Long.valueOf((long) d);
		} else if (type == Float.class || type == float.class) {
			return Float.valueOf((float) d);
		}
		return Double.valueOf(d);
	}
}
