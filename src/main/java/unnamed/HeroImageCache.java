/*
 * Keeps hero images, loaded through UiAssets, in an LruCache of up to 85 entries keyed by path.
 * The constructor loads two base images and the "_m" variants of the first three name pairs, then
 * pins that many entries with setPinnedCount. preload adds further paths and evicts the oldest
 * entry when full, and getImage reads them back by path.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class HeroImageCache {
	private static HeroImageCache instance;
	private static int maxCached = 85;
	private LruCache cache = new LruCache(maxCached);
	private static final String[][] heroPairs = new String[][]{{"tgl", "tglf"}, {"tbt", "tbtf"}, {"tbl", "tblf"}, {"chn", "chnf"}, {"lgl", "lglf"}, {"lbt", "lbtf"}, {"lbl", "lblf"}, {"qui", "quif"}, {"hgl", "hglf"}, {"hbt", "hbtf"}, {"hbl", "hblf"}, {"rng", "rngf"}, {"mgl", "mglf"}, {"mbt", "mbtf"}, {"mbl", "mblf"}, {"scl", "sclf"}, {"vgl", "vglf"}, {"vbt", "vbtf"}, {"vbl", "vblf"}, {"hla", "hlaf"}, {"stu", "stuf"}, {"lea", "leaf"}};

	public static HeroImageCache getInstance() {
		if(instance == null) {
			instance = new HeroImageCache();
		}

		return instance;
	}

	private HeroImageCache() {
		this.preload("heropng/man");
		this.preload("heropng/girl");
		// Only pairs 0 to 2 are used: pair 0 gives "heropng/tgl_m" and "heropng/tglf_m", so six
		// images come from the loop and eight are pinned in all.
		for(int pair = 0; pair < 3; ++pair) {
			for(int variant = 0; variant < 2; ++variant) {
				StringBuffer path;
				(path = new StringBuffer()).append("heropng/").append(heroPairs[pair][variant]);
				path.append("_m");
				this.preload(path.toString());
			}
		}

		// the images loaded so far stay in the cache
		this.cache.setPinnedCount(this.cache.size());
	}


	public final boolean isCached(String path) {
		return this.cache.contains(path);
	}

	public final void preload(String path) {
		// Null and already cached paths are skipped, so calling preload again does not reload the
		// image.
		if(path != null && !this.isCached(path)) {
			Image image = UiAssets.loadImage(null, path);
			String key = path;
			HeroImageCache owner = this;
			// The oldest entry is removed before the insert, so this method never pushes the size
			// past maxCached.
			if(owner.cache.size() >= maxCached) {
				owner.cache.remove(owner.cache.oldestKey());
			}

			owner.cache.put(key, image);
		}
	}


	public final Image getImage(String path) {
		return (Image)this.cache.get(path);
	}

}
