package unnamed;

// Singleton of the effect layer that FlowScreen creates in its loading phase, next to EffectManager.
// Nothing in the tree reads from it yet: only the instance is made.
public final class EffectPool {
	private static EffectPool instance;

	private EffectPool() {
	}

	public static EffectPool getInstance() {
		if(instance == null) {
			instance = new EffectPool();
		}

		return instance;
	}
}
