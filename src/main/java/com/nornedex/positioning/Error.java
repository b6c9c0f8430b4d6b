package com.nornedex.positioning;

/**
 * The error of a failed verification, as built by Results.getError(): the code (-1 when the
 * server sent none) and the message.
 */
public class Error {

	private int		errorCode;
	private String	errorMessage;

	public Error(int errorCode, String errorMessage) {
		this.errorCode		= errorCode;
		this.errorMessage	= errorMessage;
	}

	public int getErrorCode(){
		return errorCode;
	}

	public String getErrorMessage(){
		return errorMessage;
	}
}
