/*
 * Holds header, body, footer and result TextBuffers, each created empty; getResult returns only
 * the result buffer's text.
 */
package BriteTix;

public class QuadBuffer extends BufferedResult {

	private TextBuffer headerBuffer;
	private TextBuffer bodyBuffer;
	private TextBuffer footerBuffer;
	private TextBuffer resultBuffer;
	
	public QuadBuffer(){
		headerBuffer = new TextBuffer();
		bodyBuffer = new TextBuffer();
		footerBuffer = new TextBuffer();
		resultBuffer = new TextBuffer();
	}
	
	public String getResult(){
		return resultBuffer.getText();
	}
}
