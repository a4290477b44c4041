package BriteTix;

class CompositeDecoder extends BaseRecord {
   HeaderRecord headerCodec = new HeaderRecord();
   BaseRecord bodyCodec = new BaseRecord();

   /**
    * The body codec starts disabled, and the tag number is set to 48.
    */
   public CompositeDecoder()
   {
      super.tagNumber = 48;
      bodyCodec.setEnabled(false);
   }

   @Override
   public void encode(ByteWriter writer) throws CodecException
   {
      // Header and body are written into a separate buffer first so the whole message reaches the
      // writer in one write.
      ByteWriter msgWriter = new ByteWriter();
      headerCodec.encode(msgWriter);
      bodyCodec.encode(msgWriter);
      msgWriter.flush();
      writer.write(msgWriter.toByteArray());
   }

   @Override
   protected int decode(byte[] buffer, int offset) {
      int next = headerCodec.decodeAt(buffer, offset);
      // A partial header returns the position reached; decoding resumes there on the next call.
      if (!headerCodec.done)
         return next;

      next = bodyCodec.decodeAt(buffer, next);
      if (!bodyCodec.done)
          return next;

      // The body is cleared once it completes, before the rest of the buffer is decoded.
      bodyCodec.clear();
      return decodeRemainder(buffer, next);
   }
}
