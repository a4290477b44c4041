package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MlKemKeyPairTest {

    @Test
    void bothSidesReachTheSameSecretForEachGroup() throws Exception {
        int[] publicKeyLengths = {800, 1184, 1568};
        for (int group = 512; group <= 514; group++) {
            MlKemKeyPair client = new MlKemKeyPair();
            client.setNamedGroup(group);
            client.generateKeyPair();
            byte[] share = client.encapsulate();
            // The share sent is the public key, never the private one.
            assertEquals(publicKeyLengths[group - 512], share.length, "group " + group);

            MlKemKeyPair server = new MlKemKeyPair();
            server.setNamedGroup(group);
            server.setPeerKey(share);
            byte[] ciphertext = server.encapsulate();
            client.setPeerKey(ciphertext);
            assertEquals(32, client.decapsulate().length);
            assertArrayEquals(server.decapsulate(), client.decapsulate(), "group " + group);
        }
    }

    @Test
    void unknownGroupAndForeignShareAreRefused() {
        assertThrows(ProcessingException.class, () -> new MlKemKeyPair().setNamedGroup(29));
        MlKemKeyPair server = new MlKemKeyPair();
        server.setPeerKey(new byte[65]);
        assertThrows(ProcessingException.class, server::encapsulate);
    }
}
