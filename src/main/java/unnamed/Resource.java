package unnamed;

// Base of everything that is read from the jar, the RMS cache or downloaded from the server
// (ResourcePacket 0xFF02): the download result comes back through onResult().
public abstract class Resource {
	protected String name;
	// cache key: ResourceStore.recordKey(type, name), or the plain name for jar images
	protected String key;
	protected boolean loaded;
	// a download request is out (DataLoader, ImageLoader)
	protected boolean loading;
	// keep the downloaded data in the RMS cache
	protected boolean persistent;
	// RMS store / download folder id (DataLoader, ImageLoader)
	protected byte resourceType;
	// RMS store / download folder id (SpriteResource)
	protected byte storeType;
	// a download request is out (SpriteResource)
	protected boolean pending;
	protected ResourceEntry entry;
	// share the result through ImageCache
	protected boolean keepInMemory;

	// reads the resource from the cache, the RMS or the jar, or asks the server for it
	public abstract void load();

	// called by ResourcePacket with the downloaded files, or with null when entry was filled locally
	public abstract void onResult(DataBundle bundle);

	public boolean isLoaded() {
		return this.loaded;
	}
}
