package BriteTix;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.security.auth.x500.X500Principal;

/**
 * An X.509 certificate picked from a certificate store. Store type 9 is a blob of text: PEM blocks,
 * or base64 certificates one a line. The subject "*" picks the first certificate of the store,
 * any other the one with that subject (RFC 2253 form).
 */
class CertificateInfo
{
    public static final int STORE_BLOB = 9;
    
    private final List<X509Certificate> store;
    private final X509Certificate certificate;
    
    public CertificateInfo(final int storeType, final String store, final String password, final String subject) {
        if (storeType != STORE_BLOB) {
            throw new CodecException("Unsupported certificate store type: " + storeType);
        }
        this.store = readCertificates(store);
        X509Certificate found = null;
        for (final X509Certificate c : this.store) {
            if (subject.equals("*") || subject.equals(c.getSubjectX500Principal().getName(X500Principal.RFC2253))) {
                found = c;
                break;
            }
        }
        if (found == null) {
            throw new CodecException("No certificate with subject " + subject + " in the store");
        }
        this.certificate = found;
    }
    
    public String getSubject() {
        return this.certificate.getSubjectX500Principal().getName(X500Principal.RFC2253);
    }
    
    public byte[] getEncoded() {
        try {
            return this.certificate.getEncoded();
        }
        catch (GeneralSecurityException e) {
            throw new CodecException(e);
        }
    }
    
    X509Certificate getCertificate() {
        return this.certificate;
    }
    
    /** All certificates of the store the certificate was picked from. */
    List<X509Certificate> getStore() {
        return this.store;
    }
    
    static List<X509Certificate> readCertificates(final String text) {
        final List<String> parts = new ArrayList<String>();
        if (text.contains("-----BEGIN")) {
            int at = 0;
            while ((at = text.indexOf("-----BEGIN CERTIFICATE-----", at)) >= 0) {
                final int start = at + "-----BEGIN CERTIFICATE-----".length();
                final int end = text.indexOf("-----END CERTIFICATE-----", start);
                if (end < 0) {
                    throw new CodecException("Unterminated PEM certificate");
                }
                parts.add(text.substring(start, end));
                at = end;
            }
        }
        else {
            for (final String line : text.split("\r?\n")) {
                if (!line.trim().isEmpty()) {
                    parts.add(line);
                }
            }
        }
        final List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        try {
            final CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (final String part : parts) {
                final byte[] der = Base64.getMimeDecoder().decode(part.trim());
                certificates.add((X509Certificate)factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        }
        catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new CodecException(e);
        }
        return certificates;
    }
}
