package BriteTix;

class CompositeDecoder extends BaseRecord {
   HeaderRecord headerCodec = new HeaderRecord();
   BaseRecord bodyCodec = new BaseRecord();

   /**
    * The body codec starts disabled, and the tag number is set to 48.
    */
   public CompositeDecoder()
   {
      super.tag = 48;
      bodyCodec.setEnabled(false);
   }

   @Override
   public void encode(ByteWriter writer) throws CodecException
   {
      // Header and body are written into a separate buffer first and wrapped with the tag, so the
      // whole message reaches the writer in one write.
      ByteWriter msgWriter = new ByteWriter();
      headerCodec.encode(msgWriter);
      bodyCodec.encode(msgWriter);
      msgWriter.wrapWithTag(tag);
      writer.write(msgWriter.toByteArray());
   }

   @Override
   protected int decodeContent(byte[] buffer, int offset) {
      int next = headerCodec.decode(buffer, offset);
      // A partial header returns the position reached; decoding resumes there on the next call.
      if (!headerCodec.complete)
         return next;

      next = bodyCodec.decode(buffer, next);
      if (!bodyCodec.complete)
          return next;

      // The body keeps what it read; the rest of the buffer is passed over.
      return finishDecode(buffer, next);
   }
}
