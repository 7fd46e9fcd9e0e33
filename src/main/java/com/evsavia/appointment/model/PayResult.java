package com.evsavia.appointment.model;

/**
 * 支付宝支付结果, parsed from the string the Alipay SDK returns:
 * resultStatus={9000};memo={...};result={...}. resultStatus "9000" means paid, "8000" pending.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// The parts are separated by "};", so a ';' inside a value does not split it.
		for (String part : rawResult.split("\\};")) {
			int open = part.indexOf("={");
			if (open < 0) {
				continue;
			}
			String key = part.substring(0, open).trim();
			String value = part.substring(open + 2);
			if (value.endsWith("}")) {
				value = value.substring(0, value.length() - 1);
			}
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			} else if ("memo".equals(key)) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
