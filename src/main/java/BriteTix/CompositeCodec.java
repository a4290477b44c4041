/*
 * Serializes a header and then a body into a private buffer, wraps that buffer with this record's
 * tag, and copies the result to the caller's writer. Decoding reads the same two parts in the same
 * order.
 */
package BriteTix;

// package_scope
class CompositeCodec extends BaseRecord{

    ClearFilter header = new ClearFilter();

    ClearFilter body = new ClearFilter();

    public CompositeCodec() {
        // tag is inherited from BaseRecord, and setting it here fixes the value that encode passes
        // to wrapWithTag.
        tag = 48;
    }

    @Override
    public void encode(ByteWriter b) throws CodecException {

        ByteWriter localBuffer = new ByteWriter();

        header.encode(localBuffer);
        body.encode(localBuffer);
        localBuffer.wrapWithTag(tag);

        b.write(localBuffer.toByteArray());
    };

    // Reads header then body; stops at the first part that is not fully read.
    @Override
    protected int decodeContent(byte[] inBuf, int off){
        off = header.decode(inBuf, off);
        if(!header.complete){return off;}
        off = body.decode(inBuf, off);
        if(!body.complete){return off;}
        return finishDecode(inBuf, off);
    }

}
