/*
 * Encodes and decodes a record whose body may be surrounded by optional start and end flags tagged
 * 0xa1 and 0xa2. Encoding writes prefix, length, type, any enabled flags and the body into a
 * scratch writer, wraps the result with the record tag and copies it to the output. Decoding runs
 * the inherited prefix, length and type codecs in order and returns early while any of them is
 * incomplete. It then reads the tag at the next position once per flag to decide whether that flag
 * is present. The startFlagSeen and endFlagSeen fields are never reset here, so each presence test
 * runs at most once per codec instance.
 */
package BriteTix;

class FlaggedRecordCodec extends RecordCodec {

    FlagField startFlagCodec = new FlagField();
    RecordBody bodyCodec = new RecordBody();
    FlagField endFlagCodec = new FlagField();

    private boolean startFlagSeen = false;
    private boolean endFlagSeen = false;

    public FlaggedRecordCodec() {
        super();
        // Both flags start disabled; decoding enables a flag only when its tag is found, and
        // encoding writes a flag only while it is enabled.
        startFlagCodec.setEnabled(false);
        startFlagCodec.tag = 0xa1;

        endFlagCodec.setEnabled(false);
        endFlagCodec.tag = 0xa2;
    }

    public FlaggedRecordCodec(CompressionSettings compres) {
        super(compres);

        startFlagCodec.setEnabled(false);
        startFlagCodec.tag = 0xa1;

        endFlagCodec.setEnabled(false);
        endFlagCodec.tag = 0xa2;

    }

    @Override
    public void encode(ByteWriter out) throws CodecException {
      ByteWriter writer = new ByteWriter();
      prefixCodec.encode(writer);
      lengthCodec.encode(writer);
      typeCodec.encode(writer);

      if (startFlagCodec.isEnabled()) {
        startFlagCodec.setFlag(0xa1);
        startFlagCodec.encode(writer);
      }
      bodyCodec.encode(writer);

      if (endFlagCodec.isEnabled()) {
        endFlagCodec.setFlag(0xa2);
        endFlagCodec.encode(writer);
      }
      // The tag is applied only after every part has been written, so it encloses the whole
      // record; the buffered bytes then reach out in a single write.
      writer.wrapWithTag(tag);

      byte[] inbuff = writer.toByteArray();
      out.write(inbuff);
    }

    @Override
    protected int decodeContent(byte[] bytes, int offset) {
      int pos = offset;

      pos = prefixCodec.decode(bytes, pos);
      if (!prefixCodec.complete) {
        return(pos);
      }

      pos = lengthCodec.decode(bytes, pos);
      if (!lengthCodec.complete) {
        return(pos);
      }

      pos = typeCodec.decode(bytes, pos);
      if (!typeCodec.complete) {
        return(pos);
      }

		// The start flag test needs a byte after the type. If none is there yet, decoding stops,
		// and because startFlagSeen stays false the test runs again on the next call.
		if (!startFlagSeen) {
			if (pos < bytes.length)
				readStartFlag(bytes, pos);
			else
				return(pos);
		}
      if (startFlagCodec.isEnabled()) {
        pos = startFlagCodec.decode(bytes, pos);
      }
      pos = bodyCodec.decode(bytes, pos);
      if (!bodyCodec.complete) {
        return(pos);
      }

      // Handle the footers
      if (pos < bytes.length) {
    	if (!endFlagSeen) {
    		readEndFlag(bytes, pos);
    	}
	    if (endFlagCodec.isEnabled()) {
	      pos = endFlagCodec.decode(bytes, pos);
	    }
      }

      return (finishDecode(bytes, pos));
    }

    /**
     * Enables the start flag codec when the byte at offset is the start flag
     */
   protected void readStartFlag(byte[] zozo, int offset) {
      // Any other tag disables the start flag codec, so the body decoder then starts reading at
      // offset itself.
      int flag = tagAt(zozo, offset);

      if (flag == 0xa1) {
    	  	startFlagCodec.setEnabled(true);
      } else {
    	  	startFlagCodec.setEnabled(false);
      }
      
      startFlagSeen = true;
   }

   /**
    * Enables the end flag codec when the byte at offset is the end flag
    */
   protected void readEndFlag(byte[] zozo, int offset) {
      int flag = tagAt(zozo, offset);

      if (flag == 0xa2) {
    	  	endFlagCodec.setEnabled(true);
      } else {
    	  	endFlagCodec.setEnabled(false);
      }
      
      endFlagSeen = true;
   }
}
