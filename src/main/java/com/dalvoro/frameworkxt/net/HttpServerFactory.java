/*
 * Produces HttpServerConnector objects either through a subclass's createHttpServerConnector,
 * which create calls, or from a type name passed to the static method.
 */
package com.dalvoro.frameworkxt.net;

/**
 * HttpServer工厂类。可作为demo输出
 */
public abstract class HttpServerFactory {
	public HttpServerConnector create() {
		return this.createHttpServerConnector();
	}

	public abstract HttpServerConnector createHttpServerConnector();

	/**
	 * 根据若干参数获取HttpServer连接器。<br>
	 * 此提供一个方法，可根据传入的值得到连接器<br>
	 * 最好不要用这种方式直接调用。<br>
	 * <font color=red>此方法出于demo的作用
	 * 为了介绍系统通过传入一个参数得到不同的具体实现的介绍而设计的。</font>
	 * 
	 * @param type
	 *            类型。连接器的类型名称。返回HttpServer类型之一。
	 * @return HttpServer类型。或之一。也可以继续在此拓展HttpConnector里面实现的类型。
	 */
	public static HttpServerConnector createHttpServerConnector(String type) {
		// A null type throws here, and any name other than the exact class name returns null.
		if (type.equals("HttpServerConnector")) {
			return new HttpServerConnector();
		}
		return null;
	}
}
