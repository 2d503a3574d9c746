package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;

// The images shared by ImageLoaders, by key. put(key, null) marks a key whose image is being
// downloaded: contains() is then true and getImage() null until the image is put.
public final class ImageCache {
	private static ImageCache instance;
	private static final Object NONE = new Object();
	private Hashtable images = new Hashtable();

	private ImageCache() {
	}

	public static ImageCache getInstance() {
		if(instance == null) {
			instance = new ImageCache();
		}

		return instance;
	}

	public static void clear() {
		if(instance != null) {
			instance.images.clear();
		}

	}

	public final boolean contains(String key) {
		return this.images.containsKey(key);
	}

	public final Image getImage(String key) {
		Object image = this.images.get(key);
		return image instanceof Image ? (Image)image : null;
	}

	public final void put(String key, Image image) {
		this.images.put(key, image != null ? (Object)image : NONE);
	}

	// loads /<path>.png from the jar once
	public final void loadImage(String path) {
		if(!this.contains(path)) {
			this.put(path, UiAssets.loadImage(null, path));
		}

	}
}
