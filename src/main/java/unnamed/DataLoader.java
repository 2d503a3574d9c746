/*
 * Fetches one binary resource by type and name, trying a held entry, then a download while
 * GameConfig.paused is set, then the local store for persistent loaders, and otherwise asking the
 * text connection. onResult takes the answer, keeps its first part as the entry's data, saves it
 * for persistent loaders and marks the loader done.
 */
package unnamed;

public final class DataLoader extends Resource {
	public DataLoader(boolean persistent, byte resourceType, String name) {
		this.persistent = persistent;
		this.resourceType = resourceType;
		this.name = name;
		this.key = ResourceStore.recordKey(resourceType, name);
		this.entry = null;
		this.loaded = false;
		this.loading = false;
	}

	public final void load() {
		if(!this.loaded && !this.loading) {
			DataLoader loader = this;
			boolean done = false;
			if(this.entry != null) {
				done = true;
			} else if(GameConfig.paused) {
				// The download result is kept, but done stays false, so the connection request
				// below is still sent.
				loader.entry = ResourceStore.downloadResource(loader.resourceType, loader.name, false);
			} else if(loader.persistent) {
				loader.entry = ResourceStore.loadResource(loader.resourceType, loader.name);
				if(loader.entry != null) {
					// A null bundle only finishes the load and leaves the stored data untouched.
					loader.onResult((DataBundle)null);
					done = true;
				}
			}

			if(!done) {
				PacketRouter.getTextState().requestResource(this, this.resourceType, this.name);
				this.loading = true;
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
			// Only the first part is kept; any later parts are ignored.
			this.entry.setData(parts[0]);
			if(this.persistent && !GameConfig.paused) {
				ResourceStore.saveResource(this.resourceType, this.entry);
			}
		}

		this.loading = false;
		this.loaded = true;
	}

	public final ResourceEntry getBlock() {
		return this.entry;
	}

	public final boolean isDone() {
		return this.loaded;
	}
}
