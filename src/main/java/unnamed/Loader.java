package unnamed;

// Loads a batch of resources (GameMap: the map's DataLoaders, then its ImageLoaders):
// update() once a frame starts or continues each one, isDone() when all are loaded.
public final class Loader {
	private Resource[] resources;

	public Loader(Resource[] resources) {
		this.resources = resources;
	}

	public final void update() {
		for(int i = 0; i < this.resources.length; ++i) {
			if(!this.resources[i].isLoaded()) {
				this.resources[i].load();
			}
		}

	}

	public final boolean isDone() {
		for(int i = 0; i < this.resources.length; ++i) {
			if(!this.resources[i].isLoaded()) {
				return false;
			}
		}

		return true;
	}
}
