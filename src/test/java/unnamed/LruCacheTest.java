package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The image caches (HeroImageCache, MenuIconCache) rest on LruCache's eviction order. */
public class LruCacheTest {

    @Test
    public void dropsTheLeastRecentlyUsedButNeverAPinnedKey() {
        LruCache cache = new LruCache(3);
        cache.put("ui", "0");
        // With one key pinned, "ui" survives even though it is the oldest entry. It still counts
        // toward the 3, so only two slots turn over.
        cache.setPinnedCount(1);
        cache.put("a", "1");
        cache.put("b", "2");
        assertEquals("1", cache.get("a"));   // a is now newer than b
        cache.put("c", "3");                 // full: b goes
        assertFalse(cache.contains("b"));
        assertTrue(cache.contains("ui") && cache.contains("a") && cache.contains("c"));
        cache.put("d", "4");                 // a is the oldest unpinned now
        assertFalse(cache.contains("a"));
        assertEquals("0", cache.get("ui"));
    }

    @Test
    public void nullValueRemovesTheEntry() {
        LruCache cache = new LruCache(2);
        cache.put("k", "v");
        // Putting null removes the key instead of storing a null, so the size drops to 0.
        cache.put("k", null);
        assertFalse(cache.contains("k"));
        assertEquals(0, cache.size());
    }
}
