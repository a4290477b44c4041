package BriteTix;

// package_scope
class CompositeCodec extends BaseRecord{

    ClearFilter header = new ClearFilter();

    ClearFilter body = new ClearFilter();

    public CompositeCodec() {
        // The tag that wrapWithTag applies around the combined header and body.
        tag = 48;
    }

    @Override
    public void encode(ByteWriter b) throws CodecException {

        // Both parts go into a separate buffer so they can be wrapped with the tag as one unit
        // before being appended.
        ByteWriter localBuffer = new ByteWriter();

        header.writeTo(localBuffer);
        body.writeTo(localBuffer);
        localBuffer.wrapWithTag(tag);

        b.append(localBuffer.toBytes());
    };

    // Reads header then body; stops at the first part that is not fully read.
    @Override
    protected int decode(byte[] inBuf, int off){
        off = header.readFrom(inBuf, off);
        // On failure the returned offset points where header reading stopped, and the body is not
        // read.
        if(!header.valid){return off;}
        off = body.readFrom(inBuf, off);
        if(!body.valid){return off;}
        // finishDecode runs only after both parts are valid.
        return finishDecode(inBuf, off);
    }

}
