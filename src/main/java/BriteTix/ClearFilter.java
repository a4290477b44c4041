/*
 * Record with tag 2 that carries one BigInteger id, zero by default; encode writes the id under
 * the tag, and decodeContent rebuilds it from content.
 */
package BriteTix;

import java.math.BigInteger;

class ClearFilter extends BaseRecord {
    BigInteger recordId = BigInteger.ZERO;

    public ClearFilter() {
        tag = 2;
    }

    @Override
    public void encode(ByteWriter writer) throws CodecException {
        writer.writeInteger(recordId, tag);
    }

    @Override
    protected void decodeContent() {
        recordId = new BigInteger(content);
    }
}
