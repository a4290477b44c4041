package BriteTix;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A coder of an archive: its id, its header, a pass phrase where it encrypts, and the streams it
 * reads and writes, in the order they were added.
 */
public abstract class CodecStream {

    protected final long coderId;
    protected String passphrase;
    private final List<CodecInputStream> inputs = new ArrayList<>();
    private final List<CodecOutputStream> outputs = new ArrayList<>();

    protected CodecStream(long coderId) {
        this.coderId = coderId;
    }

    /** Reads all inputs and writes the coded data to the outputs. */
    public abstract void transform() throws CodecException;

    public abstract boolean supportsStreaming();

    /** Takes the coder's properties from its header bytes. */
    public abstract void readHeader(byte[] bytes);

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public void addInput(InputStream in) {
        inputs.add(new CodecInputStream(in));
    }

    public void addOutput(OutputStream out) {
        outputs.add(new CodecOutputStream(out));
    }

    public CodecInputStream getInput(int index) {
        return inputs.get(index);
    }

    public CodecOutputStream getOutput(int index) {
        return outputs.get(index);
    }
}
