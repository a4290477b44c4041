/*
 * Record with tag 48 that encodes as an outer sequence holding an inner sequence with the name,
 * followed by the payload written with tag 3. The bytes are built in a separate writer and then
 * written to the given one as a single block.
 */
package BriteTix;

class HeaderSegment extends BaseRecord
{
    String name;
    byte[] payload;
    
    public HeaderSegment() {
        this.tag = 48;
    }
    
    @Override
    public void encode(final ByteWriter byteWriter) throws CodecException {
        final ByteWriter byteWriter2 = new ByteWriter();
        byteWriter2.startSequence();
        byteWriter2.startSequence();
        byteWriter2.writeString(this.name);
        byteWriter2.endSequence();
        byteWriter2.writeTagged(this.payload, 3);
        byteWriter2.endSequence();
        byteWriter.write(byteWriter2.toByteArray());
    }
}
