package BriteTix;

import java.security.SecureRandom;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.SecretWithEncapsulation;
import org.bouncycastle.crypto.generators.MLKEMKeyPairGenerator;
import org.bouncycastle.crypto.kems.MLKEMExtractor;
import org.bouncycastle.crypto.kems.MLKEMGenerator;
import org.bouncycastle.crypto.params.MLKEMKeyGenerationParameters;
import org.bouncycastle.crypto.params.MLKEMParameters;
import org.bouncycastle.crypto.params.MLKEMPrivateKeyParameters;
import org.bouncycastle.crypto.params.MLKEMPublicKeyParameters;

/**
 * ML-KEM (FIPS 203) on BouncyCastle. Keys and ciphertexts are their standard encodings; the
 * parameter set of each is known from its length.
 */
class MlKem {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final MLKEMParameters[] PARAMETERS = {
        MLKEMParameters.ml_kem_512, MLKEMParameters.ml_kem_768, MLKEMParameters.ml_kem_1024
    };
    private static final int[] PUBLIC_KEY_LENGTHS = {800, 1184, 1568};
    private static final int[] CIPHERTEXT_LENGTHS = {768, 1088, 1568};

    /** A key pair of parameter set 512, 768 or 1024: {public key, private key}. */
    static byte[][] generateKeyPair(int parameterSet) throws CryptoException {
        MLKEMParameters parameters;
        if (parameterSet == 512) {
            parameters = MLKEMParameters.ml_kem_512;
        } else if (parameterSet == 768) {
            parameters = MLKEMParameters.ml_kem_768;
        } else if (parameterSet == 1024) {
            parameters = MLKEMParameters.ml_kem_1024;
        } else {
            throw new CryptoException("Unknown ML-KEM parameter set " + parameterSet + ".");
        }
        MLKEMKeyPairGenerator generator = new MLKEMKeyPairGenerator();
        generator.init(new MLKEMKeyGenerationParameters(RANDOM, parameters));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        MLKEMPrivateKeyParameters privateKey = ((MLKEMPrivateKeyParameters) pair.getPrivate())
            .getParametersWithFormat(MLKEMPrivateKeyParameters.EXPANDED_KEY);
        return new byte[][]{((MLKEMPublicKeyParameters) pair.getPublic()).getEncoded(), privateKey.getEncoded()};
    }

    /** Encapsulates a new secret to the public key: {ciphertext, shared secret}. */
    static byte[][] encapsulate(byte[] publicKey) throws CryptoException {
        MLKEMParameters parameters = byLength(PUBLIC_KEY_LENGTHS, publicKey, "public key");
        try {
            SecretWithEncapsulation result = new MLKEMGenerator(RANDOM)
                .generateEncapsulated(new MLKEMPublicKeyParameters(parameters, publicKey));
            return new byte[][]{result.getEncapsulation(), result.getSecret()};
        } catch (IllegalArgumentException e) {
            throw new CryptoException(e);
        }
    }

    /** The shared secret in the ciphertext, recovered with the private key. */
    static byte[] decapsulate(byte[] privateKey, byte[] ciphertext) throws CryptoException {
        MLKEMParameters parameters = byLength(CIPHERTEXT_LENGTHS, ciphertext, "ciphertext");
        try {
            return new MLKEMExtractor(new MLKEMPrivateKeyParameters(parameters, privateKey)).extractSecret(ciphertext);
        } catch (IllegalArgumentException e) {
            throw new CryptoException(e);
        }
    }

    private static MLKEMParameters byLength(int[] lengths, byte[] data, String what) throws CryptoException {
        for (int i = 0; i < lengths.length; i++) {
            if (data != null && data.length == lengths[i]) {
                return PARAMETERS[i];
            }
        }
        throw new CryptoException("Not an ML-KEM " + what + ".");
    }
}
