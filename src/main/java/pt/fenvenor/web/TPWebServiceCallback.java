/*
 * Callback for request outcomes: response text, upload percent, or an error code with message.
 */
package pt.fenvenor.web;

public interface TPWebServiceCallback {
	public void onSucess(String response);
	
	public void onProgress(float value);
	
	public void onFailure(int ErrorCode, String msg); 

}
