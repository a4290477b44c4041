/*
 * Runs ML-KEM key exchange through MlKem in one of two roles, chosen by whether generateKeyPair
 * has run. The side with a key pair gives out its public key from encapsulate and, after
 * setPeerKey stores the peer's reply, derives the shared value in decapsulate. The other side
 * receives the peer's key through setPeerKey; encapsulate calls MlKem.encapsulate on it, returns
 * the first result and keeps the second for decapsulate. setNamedGroup or setParameterSet must
 * precede generateKeyPair.
 */
package BriteTix;

import java.math.BigInteger;

class MlKemKeyPair extends KeyExchange {

    private int parameterSet = 0;
    private byte[] ownPublicKey = null;
    private byte[] ownPrivateKey = null;
    private byte[] peerPublicKey = null;
    private byte[] pseudoRandomKey = null;

    @Override
    public byte[] encapsulate() {
        // A side with a key pair hands out its public key.
        if (hasKeyPair()) {
            return ownPublicKey;
        }
        try {
            byte[][] data = MlKem.encapsulate(ownPrivateKey);
            pseudoRandomKey = data[1];
            return data[0];
        } catch (CryptoException e) {
            throw new ProcessingException(e);
        }
    }

    @Override
    public byte[] encapsulateCopy() {
        return encapsulate();
    }

    @Override
    public void setPrivateKeyValue(BigInteger privateKeyValue) {
    }

    @Override
    public void setPublicKeyValue(BigInteger publicKeyValue) {
    }

    @Override
    public void clearKeys() {
    }


    @Override
    public byte[] decapsulate() {
        if (hasKeyPair()) {
            try {
                return MlKem.decapsulate(ownPrivateKey, peerPublicKey);
            } catch (CryptoException e) {
                throw new ProcessingException(e);
            }
        }
        return pseudoRandomKey;
    }

    @Override
    public byte[] decapsulateCopy() {
        return decapsulate();
    }

    @Override
    public void setPeerKey(byte[] peerKey) {
        // Where the key is stored depends on role; on the side without a key pair it lands in
        // ownPrivateKey and becomes the input to encapsulate.
        if (hasKeyPair()) {
            peerPublicKey = peerKey;
            return;
        }
        ownPrivateKey = peerKey;
    }

    public void setParameterSet(int parameterSet) {
        this.parameterSet = parameterSet;
    }

    public void setNamedGroup(int namedGroup) {
        // Maps group ids 512, 513 and 514 to parameter sets 512, 768 and 1024; any other id throws
        // before namedGroup changes.
        if (namedGroup == 512) {
            parameterSet = 512;
        } else if (namedGroup == 513) {
            parameterSet = 768;
        } else if (namedGroup == 514) {
            parameterSet = 1024;
        } else {
            throw new ProcessingException("Unknown ML-KEM group id.");
        }
        this.namedGroup = namedGroup;
    }

    /**
     * Generate ML-KEM KeyPair
     */
    public void generateKeyPair() throws CryptoException {
        byte[][] keyArray = MlKem.generateKeyPair(parameterSet);
        ownPublicKey = keyArray[0];
        ownPrivateKey = keyArray[1];
    }

    public boolean hasKeyPair() {
        return ownPublicKey != null;
    }


}
