/*
 * Pairs a payload message with a new Context filled from the message's header properties, built
 * either around an existing payload or by parsing raw bytes.
 */
package BriteTix;

class EncodedContainer {
	public PayloadMessage payload = null;
	public Context context = null;
		
	public EncodedContainer(PayloadMessage payload) {
		this.payload = payload;
		context = new Context();
		ContextUtil.attach(context, this.payload.message.header.properties);
	}
		
	public EncodedContainer(byte[] buffer) {
		payload = new PayloadMessage();
		context = new Context();
			
		payload.parse(buffer);
		ContextUtil.attach(context, payload.message.header.properties);
	}
		
	public byte[] getBytes() {
		// A null payload serializes as empty bytes.
		return (payload == null) ? Constants.EMPTY_BYTES : payload.serialize();
	}

}
