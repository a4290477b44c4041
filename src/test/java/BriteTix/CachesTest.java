package BriteTix;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class CachesTest {
    @Test
    void fieldValueCacheAnswersByItsFillLevel() {
        FieldValueCache cache = new FieldValueCache("fields", null);
        cache.put("A", 1);
        cache.put("b", 2);
        assertEquals(List.of(1), cache.get(" a "));
        assertNull(cache.get(null), "a listing is not trusted before the cache is full");
        assertNull(cache.get("c"), "a miss may just be uncached");
        cache.getValues = FillLevel.Full;
        cache.put("a", 3);
        assertEquals(List.of(2, 3), cache.get(null));
        assertEquals(List.of(), cache.get("c"));
        cache.remove("B");
        assertEquals(FillLevel.Partial, cache.getValues);
        assertNull(cache.get("b"));
        cache.remove(null);
        assertEquals(FillLevel.Empty, cache.getValues);
        assertNull(cache.get("a"));
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void responseCacheExpiresEntriesAndDropsTheOldestWhenFull() {
        ResponseCache cache = new ResponseCache();
        cache.put(new CachedResponse(bytes("gone"), bytes("x"), 0));
        assertNull(cache.get(bytes("gone")));
        for (int i = 0; i <= 200; i++) {
            cache.put(new CachedResponse(bytes("req" + i), bytes("resp" + i), 60000));
        }
        assertNull(cache.get(bytes("req0")), "the oldest goes when the cache is full");
        assertArrayEquals(bytes("resp1"), cache.get(bytes("req1")).getResponse());
        assertArrayEquals(bytes("resp200"), cache.get(bytes("req200")).getResponse());
    }

    @Test
    void throttleBlocksAKeyAtItsFifthAttempt() {
        RequestThrottle throttle = new RequestThrottle();
        for (int i = 0; i < 4; i++) {
            assertFalse(throttle.allowRequest("user-a"));
        }
        assertTrue(throttle.allowRequest("user-a"));
        assertFalse(throttle.allowRequest("other"));
    }
}
