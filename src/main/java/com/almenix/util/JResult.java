package com.almenix.util;

public class JResult {
	/* 
	 * Status == 0 when successful
	 * optional message describing the result
	 */
	
	public int Status;
	public String Message;

	// from JUtil GetJResult parse json string
	
	// constructor
	public JResult(int status, String message) {
		Status = status;
		Message = message;
	}
	
	// is status ok
	public boolean IsOK(){
        // Only 0 counts as success; any other status is a failure.
        return Status==0;
	}
}
