package BriteTix;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXReason;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Validates a certificate chain with the PKIX CertPathValidator. The chain runs from the target
 * certificate through the issuers found in its store; the trust anchors are the trusted
 * certificates given, and with flag 0x10 also the Java runtime's default ones.
 */
class ChainValidator
{
    public static final int FLAG_SYSTEM_TRUST = 0x10;
    
    private String trustedCertificates = "";
    private int flags;
    private boolean onlineChecks = true;
    
    /** Base64 certificates one a line, or PEM blocks. */
    public void setTrustedCertificates(final String s) {
        this.trustedCertificates = s;
    }
    
    public void setFlags(final int flags) {
        this.flags = flags;
    }
    
    /** With online checks the revocation status of each certificate is looked up. */
    public void setOnlineChecks(final boolean onlineChecks) {
        this.onlineChecks = onlineChecks;
    }
    
    /**
     * Returns 0 for a valid chain, else a ValidationErrors code; message[0] then tells why and
     * subject[0] names the certificate that failed, if one did.
     */
    public int validate(final CertificateInfo target, final String[] message, final String[] subject) {
        message[0] = "";
        subject[0] = "";
        final List<X509Certificate> path = new ArrayList<X509Certificate>();
        X509Certificate current = target.getCertificate();
        path.add(current);
        while (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal()) && path.size() <= target.getStore().size()) {
            X509Certificate issuer = null;
            for (final X509Certificate c : target.getStore()) {
                if (c != current && c.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
                    issuer = c;
                    break;
                }
            }
            if (issuer == null || issuer.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
                break;
            }
            path.add(issuer);
            current = issuer;
        }
        final Set<TrustAnchor> anchors = new HashSet<TrustAnchor>();
        for (final X509Certificate c : CertificateInfo.readCertificates(this.trustedCertificates)) {
            anchors.add(new TrustAnchor(c, null));
        }
        try {
            if ((this.flags & FLAG_SYSTEM_TRUST) != 0) {
                final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore)null);
                for (final TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        for (final X509Certificate c : ((X509TrustManager)manager).getAcceptedIssuers()) {
                            anchors.add(new TrustAnchor(c, null));
                        }
                    }
                }
            }
            if (anchors.isEmpty()) {
                message[0] = "No trusted certificates";
                return ValidationErrors.NO_TRUSTED_ROOT;
            }
            final CertPath certPath = CertificateFactory.getInstance("X.509").generateCertPath(path);
            final PKIXParameters parameters = new PKIXParameters(anchors);
            parameters.setRevocationEnabled(this.onlineChecks);
            CertPathValidator.getInstance("PKIX").validate(certPath, parameters);
            return 0;
        }
        catch (CertPathValidatorException e) {
            message[0] = String.valueOf(e.getMessage());
            if (e.getIndex() >= 0 && e.getIndex() < path.size()) {
                subject[0] = path.get(e.getIndex()).getSubjectX500Principal().getName();
            }
            return toCode(e.getReason());
        }
        catch (GeneralSecurityException e) {
            message[0] = String.valueOf(e.getMessage());
            return ValidationErrors.INVALID_CHAIN;
        }
    }
    
    private static int toCode(final CertPathValidatorException.Reason reason) {
        if (reason == PKIXReason.NO_TRUST_ANCHOR) {
            return ValidationErrors.NO_TRUSTED_ROOT;
        }
        if (reason == PKIXReason.NOT_CA_CERT) {
            return ValidationErrors.NOT_CA;
        }
        if (reason == PKIXReason.PATH_TOO_LONG) {
            return ValidationErrors.PATH_TOO_LONG;
        }
        if (reason == PKIXReason.INVALID_KEY_USAGE) {
            return ValidationErrors.INVALID_KEY_USAGE;
        }
        if (reason == CertPathValidatorException.BasicReason.INVALID_SIGNATURE) {
            return ValidationErrors.INVALID_SIGNATURE;
        }
        if (reason == CertPathValidatorException.BasicReason.EXPIRED) {
            return ValidationErrors.EXPIRED;
        }
        if (reason == CertPathValidatorException.BasicReason.NOT_YET_VALID) {
            return ValidationErrors.NOT_YET_VALID;
        }
        if (reason == CertPathValidatorException.BasicReason.REVOKED) {
            return ValidationErrors.REVOKED;
        }
        if (reason == CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS) {
            return ValidationErrors.REVOCATION_UNKNOWN;
        }
        return ValidationErrors.INVALID_CHAIN;
    }
}
