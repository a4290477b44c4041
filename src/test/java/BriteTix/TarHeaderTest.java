package BriteTix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class TarHeaderTest {
    private static String modeOf(TarHeader header) {
        return new String(header.mode, 0, 7, StandardCharsets.US_ASCII);
    }

    @Test
    void defaultModeIsNormalisedTo755() {
        TarHeader header = new TarHeader();
        assertEquals("0000644", modeOf(header));
        header.normalizeMode();
        assertEquals("0000755", modeOf(header));
    }

    @Test
    void normaliseLeavesZeroDigits() {
        TarHeader header = new TarHeader();
        header.setMode("0000600".getBytes(StandardCharsets.US_ASCII));
        header.normalizeMode();
        assertEquals("0000700", modeOf(header));
    }
}
