/* Stand-in for Baidu Mobile Stats (an analytics client; a service that can't be reached here): when logs are sent. */
package com.baidu.mobstat;

public enum SendStrategyEnum {
	APP_START
}
