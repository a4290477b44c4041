/*
 * Holds JOSE header parameters and serializes them as one JSON object. toString writes the
 * subclass's parameters first, then each non-empty standard parameter in a fixed order, then the
 * custom ones. A non-empty raw header overrides all of this. The class also checks crit against
 * the custom parameter names, converts x5c entries to and from PEM text, and validates a
 * certificate chain.
 */
package BriteTix;

import java.util.Vector;

abstract class JoseHeaderBuilder extends JoseObjectBase
{
    /**
     * Each standard parameter is written only when its buffer is non-empty.
     */
    private TextBuffer contentTypeParam;
    private TextBuffer critParam;
    private TextBuffer jwkParam;
    private TextBuffer jkuParam;
    private TextBuffer kidParam;
    private TextBuffer typParam;
    private TextBuffer x5cParam;
    private TextBuffer x5tParam;
    private TextBuffer x5tS256Param;
    private TextBuffer x5uParam;
    /**
     * iv and tag are stored as bytes and encoded with EncodingUtil.encodeBytes only when written.
     */
    private TextBuffer ivParam;
    private TextBuffer tagParam;
    /**
     * Holds the header in encoded form: toString decodes it, and writeTo copies it unchanged.
     */
    private TextBuffer rawParam;
    /**
     * HeaderParam entries from addParam or setCustomParams, written after every standard
     * parameter.
     */
    private Vector customParams;
    /**
     * critNames comes from setCrit and critValues from the custom parameter names; isCritValid
     * compares the two.
     */
    private StringList critNames;
    private StringList critValues;
    /**
     * PEM certificate texts, filled by addCertificate or embedCertChain.
     */
    private StringList certChain;
    private Vector extraHeaders;
    protected CertificateInfo signingKey;
    
    public JoseHeaderBuilder() {
        this.contentTypeParam = new TextBuffer();
        this.critParam = new TextBuffer();
        this.jwkParam = new TextBuffer();
        this.jkuParam = new TextBuffer();
        this.kidParam = new TextBuffer();
        this.typParam = new TextBuffer();
        this.x5cParam = new TextBuffer();
        this.x5tParam = new TextBuffer();
        this.x5tS256Param = new TextBuffer();
        this.x5uParam = new TextBuffer();
        this.ivParam = new TextBuffer();
        this.tagParam = new TextBuffer();
        this.rawParam = new TextBuffer();
        this.customParams = new Vector();
        this.critNames = new StringList();
        this.critValues = new StringList();
        this.certChain = new StringList();
        this.extraHeaders = new Vector();
        this.signingKey = null;
        // Both the constructor and reset start from this cleared state.
        this.clearAll();
    }
    
    public void setContentType(final String s) {
        this.contentTypeParam.setText(s);
    }
    
    public void setCrit(final String s) {
        this.critParam.setText(s);
        // the crit names are the entries of the array given
        this.critNames.clear();
        if (!ComponentBase.isEmpty(s)) {
            final JsonDocument json = new JsonDocument(this, this);
            json.input(s);
            // JsonDocument paths number array entries from 1, and the loop stops at the first
            // index moveTo cannot reach, so a two-entry array gives two names.
            for (int i = 1; json.moveTo("/json/[" + i + "]"); ++i) {
                this.critNames.add(json.getCurrentValue());
            }
        }
    }
    
    public void setJwk(final String s) {
        this.jwkParam.setText(s);
    }
    
    public void setJku(final String s) {
        this.jkuParam.setText(s);
    }
    
    public void setKid(final String s) {
        this.kidParam.setText(s);
    }
    
    public String getKid() {
        return this.kidParam.getText();
    }
    
    public void setTyp(final String s) {
        this.typParam.setText(s);
    }
    
    public void setX5c(final String s) {
        this.x5cParam.setText(s);
    }
    
    public void setX5t(final String s) {
        this.x5tParam.setText(s);
    }
    
    /**
     * Unlike setX5t, the value is stored after a decode and re-encode round trip through
     * decodeInto.
     */
    public void setX5tDecoded(final String s) {
        this.decodeInto(s, this.x5tParam);
    }
    
    public void setX5tS256(final String s) {
        this.x5tS256Param.setText(s);
    }
    
    public void setX5tS256Decoded(final String s) {
        this.decodeInto(s, this.x5tS256Param);
    }
    
    public void setX5u(final String s) {
        this.x5uParam.setText(s);
    }
    
    public void setIv(final byte[] c) {
        this.ivParam.setBytes(c);
    }
    
    public byte[] getIv() {
        return this.ivParam.getBytes();
    }
    
    public void setTag(final byte[] c) {
        this.tagParam.setBytes(c);
    }
    
    public byte[] getTag() {
        return this.tagParam.getBytes();
    }
    
    public void setRaw(final String s) {
        this.rawParam.setText(s);
    }
    
    /**
     * Returns the list itself, so a caller's changes alter what the builder holds.
     */
    public StringList getCertChain() {
        return this.certChain;
    }
    
    public void addCertificate(final String s) {
        this.certChain.add(s);
    }
    
    public void clearCertChain() {
        this.certChain.clear();
    }
    
    public Vector getExtraHeaders() {
        return this.extraHeaders;
    }
    
    public void addExtraHeaderValue(final String s) {
        // Each value becomes a CertificateInfo built from the text and kept in extraHeaders.
        this.extraHeaders.add(new CertificateInfo(9, s, "", "*"));
    }
    
    public void setSigningKey(final CertificateInfo signingKey) {
        this.signingKey = signingKey;
    }
    
    public void reset() {
        this.clearAll();
    }
    
    public void addParam(final String s, final String s2, final int n) {
        // Recording the name in critValues is what lets isCritValid accept this parameter when it
        // is listed in crit.
        addHeader(this.customParams, s, s2, n);
        this.critValues.add(s);
    }
    
    /**
     * Replaces every custom parameter; each element must be a HeaderParam, or the cast throws
     * ClassCastException.
     */
    public void setCustomParams(final Vector vector) {
        this.customParams.clear();
        this.critValues.clear();
        for (int i = 0; i < vector.size(); ++i) {
            this.customParams.add(vector.get(i));
            this.critValues.add(((HeaderParam)vector.get(i)).getName());
        }
    }
    
    /**
     * Valid only when every crit name also appears among the crit values (the names of the custom
     * parameters). Empty crit names count as valid.
     */
    public boolean isCritValid() {
        if (this.critNames.count() > 0) {
            for (int i = 0; i < this.critNames.count(); ++i) {
                if (this.critValues.indexOf(this.critNames.get(i)) < 0) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Subclasses append their own parameters here; these come first in the JSON.
     */
    protected abstract void addHeaderParams(final Vector params);
    
    @Override
    public String toString() {
        final TextBuffer result = new TextBuffer();
        if (this.rawParam.length() > 0) {
            EncodingUtil.decodeText(this.rawParam.getText(), result);
            return result.getText();
        }
        final Vector v = new Vector();
        this.addHeaderParams(v);
        // The kind given to addHeader is passed on to JsonDocument.addField: crit, jwk and x5c use
        // 1, and the other standard parameters use 2.
        if (this.typParam.length() > 0) {
            addHeader(v, "typ", this.typParam.getText(), 2);
        }
        if (this.contentTypeParam.length() > 0) {
            addHeader(v, "cty", this.contentTypeParam.getText(), 2);
        }
        if (this.critParam.length() > 0) {
            addHeader(v, "crit", this.critParam.getText(), 1);
        }
        if (this.kidParam.length() > 0) {
            addHeader(v, "kid", this.kidParam.getText(), 2);
        }
        if (this.jkuParam.length() > 0) {
            addHeader(v, "jku", this.jkuParam.getText(), 2);
        }
        if (this.jwkParam.length() > 0) {
            addHeader(v, "jwk", this.jwkParam.getText(), 1);
        }
        if (this.x5uParam.length() > 0) {
            addHeader(v, "x5u", this.x5uParam.getText(), 2);
        }
        if (this.x5tParam.length() > 0) {
            addHeader(v, "x5t", this.x5tParam.getText(), 2);
        }
        if (this.x5tS256Param.length() > 0) {
            addHeader(v, "x5t#S256", this.x5tS256Param.getText(), 2);
        }
        if (this.x5cParam.length() > 0) {
            addHeader(v, "x5c", this.x5cParam.getText(), 1);
        }
        if (this.ivParam.length() > 0) {
            final TextBuffer encoded = new TextBuffer();
            // Only the first length() bytes are encoded, the same count that decides whether the
            // field is written at all.
            EncodingUtil.encodeBytes(this.ivParam.getBytes(), 0, this.ivParam.length(), encoded);
            addHeader(v, "iv", encoded.getText(), 2);
        }
        if (this.tagParam.length() > 0) {
            final TextBuffer encoded2 = new TextBuffer();
            EncodingUtil.encodeBytes(this.tagParam.getBytes(), 0, this.tagParam.length(), encoded2);
            addHeader(v, "tag", encoded2.getText(), 2);
        }
        // Custom parameters keep the order in which they were added or given.
        for (int i = 0; i < this.customParams.size(); ++i) {
            final HeaderParam param = (HeaderParam)this.customParams.get(i);
            addHeader(v, param.getName(), param.getValue(), param.getKind());
        }
        // Fields are written in vector order: subclass parameters, then standard ones, then custom
        // ones.
        final JsonDocument json = new JsonDocument(this, this);
        json.beginObject();
        for (int j = 0; j < v.size(); ++j) {
            final HeaderParam param2 = (HeaderParam)v.get(j);
            json.addField(param2.getName(), param2.getValue(), param2.getKind());
        }
        json.endObject();
        result.setText(json.getJson());
        return result.getText();
    }
    
    public void writeTo(final TextBuffer buffer) {
        if (this.rawParam.length() > 0) {
            buffer.copyFrom(this.rawParam.getText(), this.rawParam.length());
        }
        else {
            // Without a raw header, the JSON from toString is encoded into the buffer.
            EncodingUtil.encodeText(this.toString(), buffer);
        }
    }
    
    /**
     * Replaces certChain with the x5c array of the given JSON, wrapping each entry in PEM markers.
     * When there is no x5c, certChain ends up empty. The document's current path is saved first
     * and restored afterwards, so the caller's position is unchanged.
     */
    public void embedCertChain(final JsonDocument json) {
        final TextBuffer savedPath = new TextBuffer();
        final TextBuffer nextPath = new TextBuffer();
        final TextBuffer pem = new TextBuffer();
        final String s = "-----BEGIN CERTIFICATE-----";
        final String s2 = "-----END CERTIFICATE-----";
        int n = 1;
        savedPath.setText(json.getCurrentPath());
        json.setCurrentPath("/json/x5c");
        boolean l = json.moveTo("/json/x5c/[1]");
        this.certChain.clear();
        // wrap each x5c entry in PEM markers while walking the array
        while (l) {
            pem.setText(s);
            pem.appendChar('\n');
            pem.appendText(json.getCurrentValue());
            pem.appendChar('\n');
            pem.appendText(s2);
            this.certChain.add(pem.getText());
            nextPath.setText("../[");
            // Each later entry is reached relative to the current one: after [1] comes ../[2],
            // then ../[3], with n pre-incremented from 1.
            nextPath.appendInt(++n);
            nextPath.appendChar(']');
            l = json.moveTo(nextPath.getText());
        }
        json.setCurrentPath(savedPath.getText());
    }
    
    /**
     * Appends a new HeaderParam, so the order of calls sets the field order in the JSON.
     */
    public static void addHeader(final Vector vector, final String name, final String value, final int kind) {
        final HeaderParam param = new HeaderParam();
        param.setName(name);
        param.setValue(value);
        param.setKind(kind);
        vector.add(param);
    }
    
    /**
     * Writes a JSON string array of the certificates with PEM markers and line ends removed. An empty
     * chain writes nothing at all, not even [].
     */
    public static void writeCertChain(final StringList chain, final TextBuffer buffer) {
        if (chain.count() == 0) {
            return;
        }
        final TextBuffer entry = new TextBuffer();
        buffer.appendChar('[');
        for (int i = 0; i < chain.count(); ++i) {
            if (i > 0) {
                buffer.appendChar(',');
            }
            buffer.appendChar('\"');
            entry.setText(chain.get(i));
            entry.replaceAll("-----BEGIN CERTIFICATE-----", "");
            entry.replaceAll("-----END CERTIFICATE-----", "");
            // "\r\n" is removed before a lone "\n", so no stray "\r" is left behind; trim then
            // drops any surrounding whitespace.
            entry.replaceAll("\r\n", "");
            entry.replaceAll("\n", "");
            entry.trim();
            buffer.appendText(entry.getText());
            buffer.appendChar('\"');
        }
        buffer.appendChar(']');
    }
    
    /**
     * Validates the certificate, or the whole chain when it has more than one entry, against the
     * trusted certificates in the vector, with online checks off. A nonzero result becomes
     * CodecException 401 carrying the message for that code.
     */
    public static void verifyCertChain(final CertificateInfo certificate, final StringList chain, final Vector vector, final int n) {
        int n2 = n;
        if (vector.size() > 0) {
            // Clears bit 0x10 when trusted certificates are given; for example, a flags value of
            // 19 becomes 3.
            n2 &= 0xFFFFFFEF;
        }
        CertificateInfo target = certificate;
        // With more than one entry, all of them are joined with CRLF into one CertificateInfo that
        // keeps the original certificate's subject; with one or none, the certificate itself is
        // validated.
        if (chain.count() > 1) {
            String string = "";
            for (int i = 0; i < chain.count(); ++i) {
                string = string + chain.get(i) + "\r\n";
            }
            target = new CertificateInfo(9, string, "", certificate.getSubject());
        }
        String s = "";
        for (int j = 0; j < vector.size(); ++j) {
            // The trusted set is each certificate's encoded form in Base64, followed by CRLF.
            s = s + ComponentBase.encodeBase64(((CertificateInfo)vector.get(j)).getEncoded()) + "\r\n";
        }
        final ChainValidator validator = new ChainValidator();
        validator.setTrustedCertificates(s);
        validator.setFlags(n2);
        validator.setOnlineChecks(false);
        final String[] array = new String[1];
        final String[] array2 = new String[1];
        final int a = validator.validate(target, array, array2);
        if (a != 0) {
            final String d = ValidationErrors.getErrorMessage(a);
            // ": detail" is added to the message only when ValidationErrors has text for the code;
            // otherwise the message ends with a period.
            throw new CodecException(401, "Failed to verify the certificate chain" + (ComponentBase.isEmpty(d) ? "." : (": " + d)));
        }
    }
    
    /**
     * Resets every parameter, both certificate lists, both crit lists and the signing key.
     */
    private void clearAll() {
        this.contentTypeParam.clear();
        this.critParam.clear();
        this.jwkParam.clear();
        this.jkuParam.clear();
        this.kidParam.clear();
        this.typParam.clear();
        this.x5cParam.clear();
        this.x5tParam.clear();
        this.x5tS256Param.clear();
        this.x5uParam.clear();
        this.ivParam.clear();
        this.tagParam.clear();
        this.rawParam.clear();
        this.customParams.clear();
        this.certChain.clear();
        this.extraHeaders.clear();
        this.critNames.clear();
        this.critValues.clear();
        this.signingKey = null;
    }
    
    // decodes the given text to bytes and stores them re-encoded in the target
    private void decodeInto(final String s, final TextBuffer target) {
        final TextBuffer decoded = new TextBuffer();
        // The target is cleared first, so its old value is lost even if decoding produces nothing.
        target.clear();
        EncodingUtil.decodeBytes(s, decoded);
        EncodingUtil.encodeBytes(decoded.getBytes(), 0, decoded.length(), target);
    }
}
