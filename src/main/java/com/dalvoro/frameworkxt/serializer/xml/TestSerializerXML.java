/*
 * A runnable demo that deserializes a fixed XML response into annotated classes through
 * XMLSerializer, then prints the resulting objects. A map from tag name to class tells the
 * serializer which type belongs to each element, and the root tag maps to XMLDocumentation. Header
 * and body are then fetched from that document by tag name. Header and Body extend
 * XMLElementContainer, and the code reads HeaderInfo from the header's get() list and the Item
 * rows from the body's.
 */
package com.dalvoro.frameworkxt.serializer.xml;

import com.dalvoro.frameworkxt.common.MyOut;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestSerializerXML {
	
	public static void main(String[] args) {
		XMLSerializer mXMLSerializer = new XMLSerializer();
		// The sample holds one msgheader with a nested retinfo, and one msgbody with seven
		// msgchild rows followed by result and message leaves.
		String xmlString = "<?xml version='1.0' encoding='utf-8' standalone='yes' ?>" +
							"<operation_response>" +
							"<msgheader>" +
							"<au_token>autoken001</au_token>" +
							"<req_token>reqtoken001</req_token>" +
							"<req_bkenv>00</req_bkenv>" +
							"<req_uploadurl>http://203.0.113.10:66/pic/</req_uploadurl>" +
							"<retinfo>" +
							"<rettype>0</rettype>" +
							"<retcode>0</retcode>" +
							"<retmsg>读取成功！</retmsg>" +
							"</retinfo>" +
							"</msgheader>" +
							"<msgbody>" +
							"<msgchild>" +
							"<procaid>1</procaid>" +
							"<procano>1</procano>" +
							"<procaname>纸皮</procaname>" +
							"<procalogoid>644</procalogoid>" +
							"<procalogopicurl>http://203.0.113.10:66/pic/20141124143714552BT3.jpg</procalogopicurl>" +
							"</msgchild>" +
							"<msgchild>" +
							"<procaid>2</procaid>" +
							"<procano>2</procano>" +
							"<procaname>花纸</procaname>" +
							"<procalogoid>645</procalogoid>" +
							"<procalogopicurl>http://203.0.113.10:66/pic/20141125100112990gS.jpg</procalogopicurl>" +
							"</msgchild>" +
							"<msgchild>" +
							"<procaid>145</procaid>" +
							"<procano>3</procano>" +
							"<procaname>办公室废纸</procaname>" +
							"<procalogoid>646</procalogoid>" +
							"<procalogopicurl>http://203.0.113.10:66/pic/201411251345142777Jb.jpg</procalogopicurl>" +
							"</msgchild>" +
							"<msgchild>" +
							"<procaid>150</procaid>" +
							"<procano>4</procano>" +
							"<procaname>纸筒</procaname>" +
							"<procalogoid>650</procalogoid>" +
							"<procalogopicurl>http://203.0.113.10:66/pic/20141125143938273t7e.jpg</procalogopicurl>" +
							"</msgchild>" +
							"<msgchild>" +
							"<procaid>147</procaid>" +
							"<procano>5</procano>" +
							"<procaname>卡纸</procaname>" +
							"<procalogoid>648</procalogoid>" +
							"<procalogopicurl>http://203.0.113.10:66/pic/20141125140633340G.jpg</procalogopicurl>" +
							"</msgchild>" +
							"<msgchild>" +
							"<procaid>146</procaid>" +
							"<procano>6</procano>" +
							"<procaname>白纸</procaname>" +
							"<procalogoid>647</procalogoid>" +
							"<procalogopicurl>http://203.0.113.10:66/pic/2014112514023060566.jpg</procalogopicurl>" +
							"</msgchild>" +
							"<msgchild>" +
							"<procaid>149</procaid>" +
							"<procano>7</procano>" +
							"<procaname>报纸</procaname>" +
							"<procalogoid>649</procalogoid>" +
							"<procalogopicurl>http://203.0.113.10:66/pic/20141125140931468TEu.jpg</procalogopicurl>" +
							"</msgchild>" +
							"<result>success</result>" +
							"<message>读取成功！</message>" +
							"</msgbody>" +
							"</operation_response>";
		// Keys are XML tag names and values are the classes to build for them; the root tag is
		// mapped too, which matches the XMLDocumentation return type.
		Map<String, Class<?>> mappedClass = new HashMap<String, Class<?>>();
		mappedClass.put("operation_response", XMLDocumentation.class);
		mappedClass.put("msgheader", Header.class);
		mappedClass.put("retinfo", HeaderInfo.class);
		mappedClass.put("msgbody", Body.class);
		mappedClass.put("msgchild", Item.class);
		
		try {
			XMLDocumentation doc = mXMLSerializer.deSerializeXMLDocumentation(xmlString, mappedClass);
			// Each get result is assigned to the class that the map pairs with the same tag,
			// Header for msgheader and Body for msgbody.
			Header header = doc.get("msgheader");
			// get(0) assumes the list holds at least one entry; on an empty List it throws
			// IndexOutOfBoundsException.
			HeaderInfo headerInfo = header.get().get(0);
			Body body = doc.get("msgbody");
			List<Item> listData = body.get();
			MyOut.infoClassField(header);
			MyOut.infoClassField(headerInfo);
			MyOut.infoClassField(body);
			MyOut.infoClassField(listData);
		} catch (XMLSerializingException e) {
			MyOut.printStackTrace(e);
		}
	}
	
	/**
	 * The annotated fields pair members with child tag names; in the sample, au_token and
	 * req_uploadurl sit directly under msgheader.
	 */
	@XMLEntity(name="msgheader")
	public static class Header extends XMLDocumentation.XMLElementContainer{
		@XMLElement(name="au_token")
		String auToken;
		@XMLElement(name="req_uploadurl")
		String reqUrl;
		@XMLElement(name="message")
		String message;
	}
	
	@XMLEntity(name="msgbody")
	public static class Body extends XMLDocumentation.XMLElementContainer{
		@XMLElement(name="result")
		String result;
		@XMLElement(name="message")
		String message;
	}
	
	/**
	 * These annotations use the shorthand value form instead of name=, and this class does not
	 * extend XMLElementContainer, so it has only leaf fields.
	 */
	@XMLEntity("retinfo")
	public static class HeaderInfo{
		@XMLElement("rettype")
		String retType;
		@XMLElement("retcode")
		String retCode;
		@XMLElement("retmsg")
		String retMessage;
	}
	
	@XMLEntity("msgchild")
	public static class Item{
		/**
		 * procaid and procalogoid go to Integer fields, while procano stays a String even though
		 * its sample values are digits.
		 */
		@XMLElement("procaid")
		Integer id;
		@XMLElement("procano")
		String no;
		@XMLElement("procaname")
		String name;
		@XMLElement("procalogoid")
		Integer logoId;
		@XMLElement("procalogopicurl")
		String logoUrl;
	}
}
