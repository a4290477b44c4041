package BriteTix;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.util.List;

/** Checks OpenPGP signature values with a java.security public key. */
class SignatureVerifier {
    private final PublicKey publicKey;
    private final byte[] keyData;

    /**
     * @param keyData the body of the public-key packet that signatures over a user id cover (empty when none)
     */
    public SignatureVerifier(PublicKey publicKey, byte[] keyData) {
        this.publicKey = publicKey;
        this.keyData = keyData;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    /**
     * Verifies the signature values (RSA: one; DSA and ECDSA: r and s) over data.
     *
     * @param publicKeyAlgorithm OpenPGP id: 1 RSA, 17 DSA, 19 ECDSA
     * @param hashAlgorithm OpenPGP id: 2 SHA-1, 8 SHA-256, 9 SHA-384, 10 SHA-512, 11 SHA-224
     */
    public boolean verify(int publicKeyAlgorithm, int hashAlgorithm, byte[] data, List<byte[]> values) {
        String hash;
        switch (hashAlgorithm) {
            case 2: hash = "SHA1"; break;
            case 8: hash = "SHA256"; break;
            case 9: hash = "SHA384"; break;
            case 10: hash = "SHA512"; break;
            case 11: hash = "SHA224"; break;
            default: throw new CodecException("Hash algorithm " + hashAlgorithm + " is not supported.");
        }
        byte[] signature;
        String algorithm;
        if (publicKeyAlgorithm == 1 && values.size() == 1) {
            // Java expects the RSA value padded to the modulus length; OpenPGP drops the leading zeros.
            int size = (((RSAKey) publicKey).getModulus().bitLength() + 7) / 8;
            byte[] value = values.get(0);
            if (value.length > size) {
                return false;
            }
            signature = new byte[size];
            System.arraycopy(value, 0, signature, size - value.length, value.length);
            algorithm = hash + "withRSA";
        } else if ((publicKeyAlgorithm == 17 || publicKeyAlgorithm == 19) && values.size() == 2) {
            ByteWriter writer = new ByteWriter();
            writer.writeInteger(new BigInteger(1, values.get(0)), 2);
            writer.writeInteger(new BigInteger(1, values.get(1)), 2);
            writer.wrapWithTag(0x30);
            signature = writer.toByteArray();
            algorithm = hash + (publicKeyAlgorithm == 17 ? "withDSA" : "withECDSA");
        } else {
            throw new CodecException("Public-key algorithm " + publicKeyAlgorithm + " is not supported.");
        }
        try {
            Signature verifier = Signature.getInstance(algorithm);
            verifier.initVerify(publicKey);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (java.security.SignatureException e) {
            return false;
        } catch (GeneralSecurityException e) {
            throw new CodecException(e);
        }
    }
}
