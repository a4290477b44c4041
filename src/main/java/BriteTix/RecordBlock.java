/*
 * Binary record made of a header, a body and a trailer block, wrapped under tag '0'. After a
 * decode the raw bytes are kept, and encode writes them back instead of encoding the three parts
 * again.
 */
package BriteTix;

class RecordBlock extends BaseRecord {
    HeaderBlock header = new HeaderBlock();
    BodyBlock body = new BodyBlock();
    TrailerBlock trailer = new TrailerBlock();
    byte[] cached = null;

    public RecordBlock() {
        super.tag = '0';
    }

    @Override
    public void encode(ByteWriter writer) throws CodecException {
        // Once cached is set, later changes to header, body or trailer do not reach the output.
        if(this.cached != null) {
            writer.write(this.cached);
        } else {
            ByteWriter content = new ByteWriter();
            this.header.encode(content);
            this.body.encode(content);
            this.trailer.encode(content);
            content.wrapWithTag(super.tag);
            writer.write(content.toByteArray());
        }

    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        // Each part is decoded only after the one before it is complete. When a part is
        // incomplete, the offset reached so far is returned and finishDecode is not run.
        offset = this.header.decode(data, offset);
        if(!this.header.complete) {
            return offset;
        } else {
            offset = this.body.decode(data, offset);
            if(!this.body.complete) {
                return offset;
            } else {
                offset = this.trailer.decode(data, offset);
                if(!this.trailer.complete) {
                    return offset;
                } else {
                    offset = this.finishDecode(data, offset);
                    return offset;
                }
            }
        }
    }

    /** Keeps the bytes read, so encode writes them back unchanged. */
    @Override
    protected void decodeContent() {
        this.cached = getEncoded();
    }
}
