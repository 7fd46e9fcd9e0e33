/*
 * A runnable demo that parses a fixed JSON-like string with org.json, deserializes its header
 * object and body array into the annotated nested classes through JSONSerializer, and prints each
 * stage with MyOut.
 */
package com.dalvoro.frameworkxt.serializer.xml;

import com.dalvoro.frameworkxt.common.MyOut;
import com.dalvoro.frameworkxt.serializer.json.JSONEntity;
import com.dalvoro.frameworkxt.serializer.json.JSONField;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializer;
import com.dalvoro.frameworkxt.serializer.json.JSONSerializingException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TestSerializerJSON {
	
	public static void main(String[] args) {
		// The text uses = between keys and values and single-quoted strings; org.json's
		// JSONTokener accepts both, so this parses without strict JSON syntax.
		String jsonString = "{success=true,message='success',resultCode=1,"
				+ "header={status=2,message='success'}," +
				"body=[{name='zhangsan',phone='13800000001',loginDate='2014-5-6',id='56',isMaster=false}," +
				"{name='liming',phone='13800000002',loginDate='2014-5-20',id='58',isMaster=true}," +
				"{name='咳咳',phone='13800000003',loginDate='2013-5-36',id='51',isMaster=false}]}";
		JSONSerializer mJSONSerializer = new JSONSerializer();
		JSONTokener mJSONTokener = new JSONTokener(jsonString);
		JSONObject jsonRoot ;
		try {
			// The cast assumes the root value is an object; a root array or primitive would throw
			// ClassCastException, which neither catch below handles.
			jsonRoot = (JSONObject)mJSONTokener.nextValue();
			JSONObject jsonHeader = jsonRoot.getJSONObject("header");
			JSONArray jsonBody = jsonRoot.getJSONArray("body");
			// Passing a JSONObject yields a single Header, while passing the JSONArray on the next
			// line yields a List of Person.
			Header header = mJSONSerializer.deSerialize(jsonHeader, Header.class);
			List<Person> listPerson = mJSONSerializer.deSerialize(jsonBody, Person.class);
			MyOut.infoClassField(jsonRoot);
			MyOut.infoClassField(jsonHeader);
			MyOut.infoClassField(jsonBody);
			MyOut.infoClassField(header);
			MyOut.infoClassField(listPerson);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (JSONSerializingException e) {
			e.printStackTrace();
		}
	}
	
	
	
	@JSONEntity
	public static class Header{
		@JSONField("status")
		Integer status;
		
		@JSONField("message")
		String message;
	}
	
	@JSONEntity
	public static class Person{
		@JSONField("name")
		String name;
		
		@JSONField("phone")
		String phone;
		
		@JSONField("id")
		Integer id;
		
		@JSONField("loginDate")
		String loginDate;
		
		@JSONField("isMaster")
		Boolean isMaster;
	}
}
