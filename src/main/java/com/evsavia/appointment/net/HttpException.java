/*
 * Carries a request failure, optionally with the HttpResponse that describes it, and always hands
 * back some response through getError.
 */
package com.evsavia.appointment.net;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;
	private HttpResponse error;
	
	public HttpException(String detailMessage){
		super(detailMessage);
	}
	
	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(String detailMessage, Throwable cause){
		super(detailMessage, cause);
	}
	
	/**
	 * A null errorResult throws NullPointerException before anything is stored.
	 */
	public HttpException(HttpResponse errorResult){ 
		super(errorResult.getMessage());
		error = errorResult;
	}
	
	
	public HttpResponse getError() { 
		// When no response was stored, the first call builds an unknown-error response and keeps
		// it, so later calls return that same object.
		if(error != null){
			return error;
		}else{
			 error = new HttpResponse(HttpResponse.STATUS_ERROR_UNKONW, "Unknow the error .");
			 return error;
		}
	}

}
