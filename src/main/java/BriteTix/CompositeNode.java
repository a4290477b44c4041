/*
 * Decodes a record whose contents are a sequence of child records, and can be fed the data in
 * several parts. decodeContent makes new children through the subclass's createChild, resumes an
 * unfinished last child first, and stops when the contents are complete, the data runs out, or a
 * child needs more data. With a definite length, finished children's sizes are summed in consumed
 * and compared with contentLength. With an indefinite length, two zero tag bytes end the contents,
 * even when they fall in different parts.
 */
package BriteTix;

import java.util.Vector;

abstract class CompositeNode extends BaseRecord {


    /**
     * Total header plus content bytes of finished children; used only for definite lengths.
     */
    private int consumed = 0;
    /**
     * Zero bytes seen at the start of a part; kept across calls so an end marker split between two
     * parts still reaches two.
     */
    private int zeros = 0;
    Vector children = new Vector();


    public CompositeNode() {
        tag = 49;
    }


    public void addChild(BaseRecord record) {
        children.add(record);
    }


    public int getChildCount() {
        return children.size();
    }


    public BaseRecord getChild(int index) {
        return (BaseRecord)children.get(index);
    }


    @Override
    protected int decodeContent(byte[] data, int pos) {
        while (!complete) {
            BaseRecord record;
            int count = children.size();
            // Resume the last child if it was not finished yet
            if (count > 0 && !getChild(count - 1).complete) {
                record = getChild(count - 1);
            } else if (pos >= data.length) {
                // Out of data with no child pending; the caller supplies the next part and
                // decoding continues from the saved state.
                break;
            } else if (indefinite && tagAt(data, pos) == 0) {
                // An end marker at the start of a part, or split between two parts
                complete = ++zeros == 2;
                pos++;
                continue;
            } else {
                record = createChild();
                children.add(record);
            }
            record.setTopLevel(false);
            pos = record.decode(data, pos);
            if (!record.complete) {
                // The child needs more data; the next call picks it up again through the first
                // branch.
                break;
            }
            record.finish();
            // Accounting runs only after the child is finished, so a partly decoded child never
            // counts toward consumed.
            pos = accountBytes(record.headerLength + record.contentLength, data, pos);
        }
        return pos;
    }


    protected abstract BaseRecord createChild();


    /**
     * Example: contentLength 10 with children of 4 and 6 bytes gives consumed 4, then 10, and 10
     * >= 10 marks the record complete.
     */
    protected int accountBytes(int bytesRead, byte[] data, int pos) {
        consumed += bytesRead;
        if (indefinite) {
            // Indefinite length: two zero bytes end the contents
            if (data.length > (pos + 1) && tagAt(data, pos) == 0 && tagAt(data, pos + 1) == 0) {
                complete = true;
                pos += 2;
            }
        } else if (consumed >= contentLength) {
            complete = true;
        }
        return pos;
    }

}
