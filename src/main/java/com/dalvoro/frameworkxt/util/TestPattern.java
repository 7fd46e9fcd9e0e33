package com.dalvoro.frameworkxt.util;

import com.dalvoro.frameworkxt.common.MyOut;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TestPattern {
	public static void main(String[] args) {
		new TestPattern().matching();
	}
	
	void matching(){
		// pick the first run of 4 to 11 digits out of the message
		Matcher m = Pattern.compile("[0-9]{4,11}").matcher("【正在帮您找回密码,您的新密码为:012224（请勿转发泄密）");
		// find() returns the first match only, here 012224. When nothing matches, nothing is
		// printed.
		if(m.find()){
			MyOut.info(m.group(0));
		}
	}
}
