package BriteTix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Records kept in a temporary file of a folder: written a page at a time, read back in the order written, encrypted
 * (AES/CTR) when a key is given. The file is made on the first write and removed by clear().
 */
class DiskStore implements RecordStore {
    private final File folder;
    private final byte[] key;
    private final byte[] iv = new byte[16];
    private RowSerializer serializer = new RowSerializer();
    private int pageSize = 1;
    private final List<DataRecord> page = new ArrayList<>();
    private File file;
    private DataOutputStream out;
    private int size;

    DiskStore(String folder, byte[] key) {
        this.folder = new File(folder);
        this.key = key;
    }

    /** This store writing records with the serializer, a page of records at a time. */
    DiskStore open(RowSerializer serializer, int pageSize) {
        this.serializer = serializer;
        this.pageSize = Math.max(1, pageSize);
        return this;
    }

    @Override
    public void add(DataRecord record) throws Exception {
        page.add(record);
        size++;
        if (page.size() >= pageSize) {
            writePage();
        }
    }

    private void writePage() throws IOException, GeneralSecurityException {
        if (out == null) {
            file = File.createTempFile("rowset", ".tmp", folder);
            OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
            if (key != null) {
                new java.security.SecureRandom().nextBytes(iv);
                stream.write(iv);
                stream = new CipherOutputStream(stream, cipher(Cipher.ENCRYPT_MODE));
            }
            out = new DataOutputStream(stream);
        }
        for (DataRecord record : page) {
            serializer.write(out, record);
        }
        page.clear();
        out.flush();
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    @Override
    public int size() {
        return size;
    }

    /** The records in the order added, read from the file as they are iterated. */
    @Override
    public Collection<DataRecord> records() throws Exception {
        if (!page.isEmpty()) {
            writePage();
        }
        final File from = file;
        final int count = size;
        return new AbstractCollection<DataRecord>() {
            @Override
            public Iterator<DataRecord> iterator() {
                return new Iterator<DataRecord>() {
                    private DataInputStream in;
                    private int read;

                    @Override
                    public boolean hasNext() {
                        if (read < count) {
                            return true;
                        }
                        close();
                        return false;
                    }

                    @Override
                    public DataRecord next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        try {
                            if (in == null) {
                                InputStream stream = new BufferedInputStream(new FileInputStream(from));
                                if (key != null) {
                                    stream.readNBytes(16);
                                    stream = new CipherInputStream(stream, cipher(Cipher.DECRYPT_MODE));
                                }
                                in = new DataInputStream(stream);
                            }
                            read++;
                            return serializer.read(in);
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        } catch (GeneralSecurityException e) {
                            throw new IllegalStateException(e);
                        }
                    }

                    private void close() {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            throw new UncheckedIOException(e);
                        }
                        in = null;
                    }
                };
            }

            @Override
            public int size() {
                return count;
            }
        };
    }

    @Override
    public void clear() {
        page.clear();
        size = 0;
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            out = null;
            if (file != null) {
                file.delete();
                file = null;
            }
        }
    }
}
