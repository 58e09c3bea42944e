/*
 * A checked exception that carries an integer error id beside the usual message and cause, and the
 * id stays writable after construction.
 */
package com.telnotix.mxGPUI_Service;

public class MxGPUIException extends Exception{
	
	private int errorID;
	
	/**
	 * errorID stays 0 here, and none of the ids in MxGPUI_Error is 0.
	 */
	public MxGPUIException(){
		super();
	}
	
	public MxGPUIException(int errorID){
		super();
		this.errorID = errorID;
	}
	
	public MxGPUIException(int errorID, String message){
		super(message);
		this.errorID = errorID;
	}
	
	public MxGPUIException(int errorID, Throwable t){
		super(t);
		this.errorID = errorID;
	}
	
	public MxGPUIException(int errorID, String message, Throwable t){
		super(message,t);
		this.errorID = errorID;
	}
	
	public int getErrorID() {
		return errorID;
	}

	public void setErrorID(int errorID) {
		this.errorID = errorID;
	}
}
