/*
 * Supplies an image that is either taken from ImageCache or given directly, or fetched as a typed
 * resource. For typed resources, load checks a held entry, then ImageCache, then a download while
 * paused, then the local store, and otherwise requests the data from the text connection. onResult
 * decodes the returned bytes into the image, saves and caches them as configured, and marks the
 * loader done. Drawing or start queues the loader once on the TaskQueue, and its run calls load
 * while nothing is loaded or pending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageLoader extends Resource implements Task {
	private Image image;
	private boolean drawn;

	/**
	 * Loads through ImageCache at once; loaded is set even when getImage returns null, so later
	 * load calls do nothing and isReady stays false.
	 */
	public ImageLoader(String name) {
		this.drawn = false;
		this.name = name;
		this.key = name;
		this.loaded = false;
		this.loading = false;
		ImageCache.getInstance().loadImage(name);
		this.image = ImageCache.getInstance().getImage(name);
		this.loaded = true;
	}

	public ImageLoader(String name, Image image) {
		this.drawn = false;
		this.name = name;
		this.key = name;
		this.loaded = false;
		this.loading = false;
		this.image = image;
		this.loaded = true;
	}

	/**
	 * All typed constructors go through here. A supplied image is usable at once, but loaded stays
	 * false, so load still fetches the resource.
	 */
	private ImageLoader(boolean persistent, boolean keepInMemory, byte resourceType, String name, Image image) {
		this.drawn = false;
		this.persistent = persistent;
		this.keepInMemory = keepInMemory;
		this.resourceType = resourceType;
		this.name = name;
		this.key = ResourceStore.recordKey(resourceType, name);
		this.entry = null;
		this.loaded = false;
		this.loading = false;
		this.image = image;
	}

	public ImageLoader(boolean persistent, byte resourceType, String name, Image image) {
		this(persistent, true, resourceType, name, image);
	}

	public ImageLoader(boolean persistent, boolean keepInMemory, byte resourceType, String name) {
		this(persistent, keepInMemory, resourceType, name, null);
	}

	public ImageLoader(boolean persistent, byte resourceType, String name) {
		this(persistent, true, resourceType, name, null);
	}


	public final void load() {
		this.load(true);
	}

	/**
	 * Same as load, so it does nothing once the loader is loaded or a request is pending.
	 */
	public final void reload() {
		this.load(true);
	}

	// hands the loader to the TaskQueue, which runs it until the image is loaded
	public final void start() {
		if(!this.drawn) {
			this.drawn = true;
			TaskQueue.getInstance().addTask(this);
		}

	}

	public final boolean isReady() {
		return this.image != null;
	}

	/**
	 * With checkPending true, work only starts when the send queue has room or the game is paused;
	 * passing false skips that check.
	 */
	public final void load(boolean checkPending) {
		if(!this.loaded && !this.loading) {
			if(PacketRouter.sendQueueHasRoom() || !checkPending || GameConfig.paused) {
				ImageLoader loader = this;
				boolean done = false;
				if(this.entry != null) {
					done = true;
				} else if(loader.keepInMemory && ImageCache.getInstance().contains(loader.key)) {
					Image cached;
					if((cached = ImageCache.getInstance().getImage(loader.key)) != null) {
						loader.image = cached;
						loader.loaded = true;
					}

					done = true;
				} else if(GameConfig.paused)
				{
					// The download result is kept, but done stays false, so the request below
					// still goes out.
					loader.entry = ResourceStore.downloadResource(loader.resourceType, loader.name, false);
				} else if(loader.persistent) {
					loader.entry = ResourceStore.loadResource(loader.resourceType, loader.name);
					if(loader.entry != null) {
						loader.onResult((DataBundle)null);
						done = true;
					}
				}

				if(!done) {
					if(this.keepInMemory) {
						// A null placeholder marks the key as requested, so other loaders with the
						// same key skip their own request.
						ImageCache.getInstance().put(this.key, null);
					}

					PacketRouter.getTextState().requestResource(this, this.resourceType, this.name);
					this.loading = true;
				}

			}
		}
	}


	public final void onResult(DataBundle bundle) {
		if(bundle != null) {
			byte[][] parts = bundle.getParts();
			this.onData(parts);
		} else {
			this.onData((byte[][])null);
		}

	}

	private void onData(byte[][] parts) {
		if(this.entry == null) {
			this.entry = new ResourceEntry(this.resourceType);
			this.entry.setName(this.name);
		}

		if(parts != null) {
			this.entry.setData(parts[0]);
			// Saving also requires non-null data.
			if(this.persistent && this.entry.getData() != null && !GameConfig.paused) {
				ResourceStore.saveResource(this.resourceType, this.entry);
			}
		}

		byte[] data;
		// A failed decode is only logged; image keeps its earlier value, which is null unless one
		// was supplied.
		try {
			this.image = Image.createImage(data = this.entry.getData(), 0, data.length);
		} catch (Exception e) {
			DebugLog.logError((new StringBuffer("DownloadImage.parse:")).append(this.key).append(UiMessages.downloadErrorLabel).toString());
		}

		if(this.keepInMemory) {
			// This replaces the null placeholder; after a failed decode the key still maps to
			// null.
			ImageCache.getInstance().put(this.key, this.image);
		}

		// The raw bytes are dropped once decoded; loaded keeps load from refetching.
		this.entry = null;
		this.loading = false;
		this.loaded = true;
	}

	/**
	 * Anchor 3 is HCENTER | VCENTER in MIDP Graphics. The method returns the drawn height, or 0
	 * when there is no image yet.
	 */
	public final int drawAndLoad(Graphics g, int x, int y, int unused, boolean queueLoad) {
		int height = 0;
		if(this.image != null) {
			height = this.image.getHeight();
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(this.image, x, y, 3);
		}

		if(queueLoad && !this.drawn) {
			this.drawn = true;
			TaskQueue.getInstance().addTask(this);
		}

		return height;
	}

	/**
	 * This is the Task entry point run by the TaskQueue; it retries load while nothing is loaded
	 * or pending.
	 */
	public final void run() {
		if(!this.loaded && !this.loading) {
			ImageLoader loader = this;
			loader.load(true);
		}

	}

	public final byte getKind() {
		return 1;
	}

	public final boolean isDone() {
		return this.loaded;
	}

	public final byte getPriority() {
		return 0;
	}

	/**
	 * May still return null when the load is only requested or blocked by a full send queue.
	 */
	public final Image getImage() {
		if(this.image == null) {
			ImageLoader loader = this;
			loader.load(true);
		}

		return this.image;
	}

	/**
	 * Unlike drawAndLoad, this always queues the loader on its first call.
	 */
	public final int drawImage(Graphics g, int x, int y, int anchor) {
		int height = 0;
		if(this.image != null) {
			height = this.image.getHeight();
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(this.image, x, y, anchor);
		}

		if(!this.drawn) {
			this.drawn = true;
			TaskQueue.getInstance().addTask(this);
		}

		return height;
	}

}
