package unnamed;

import java.util.Hashtable;

// The sprites shared by SpriteResources, by key. put(key, null) marks a key whose sprite is being
// downloaded: contains() is then true and get() null until the sprite is put.
public final class SpriteRegistry {
	private static SpriteRegistry instance;
	private static final Object NONE = new Object();
	private Hashtable sprites = new Hashtable();

	private SpriteRegistry() {
	}

	public static SpriteRegistry getInstance() {
		if(instance == null) {
			instance = new SpriteRegistry();
		}

		return instance;
	}

	public static void clear() {
		if(instance != null) {
			instance.sprites.clear();
		}

	}

	public final boolean contains(String key) {
		return this.sprites.containsKey(key);
	}

	public final Sprite get(String key) {
		Object sprite = this.sprites.get(key);
		return sprite instanceof Sprite ? (Sprite)sprite : null;
	}

	public final void put(String key, Sprite sprite) {
		this.sprites.put(key, sprite != null ? (Object)sprite : NONE);
	}
}
