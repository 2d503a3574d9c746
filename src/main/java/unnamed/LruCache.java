package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// A bounded key/value cache: when it is full, put() drops the entry used least recently.
// The first pinnedCount keys (in the order they were put) are never reordered nor dropped.
public final class LruCache {
	private int capacity;
	private int pinnedCount;
	private Hashtable values = new Hashtable();
	// keys, least recently used first
	private Vector keys = new Vector();

	public LruCache(int capacity) {
		this.capacity = capacity;
	}

	public final void setPinnedCount(int count) {
		this.pinnedCount = count;
	}

	public final int size() {
		return this.keys.size();
	}

	public final boolean contains(Object key) {
		return this.values.containsKey(key);
	}

	public final Object get(Object key) {
		Object value = this.values.get(key);
		if(value != null) {
			this.touch(key);
		}

		return value;
	}

	// a null value leaves no entry
	public final void put(Object key, Object value) {
		if(value == null) {
			this.remove(key);
			return;
		}

		if(this.values.containsKey(key)) {
			this.touch(key);
		} else {
			if(this.keys.size() >= this.capacity) {
				this.remove(this.oldestKey());
			}

			this.keys.addElement(key);
		}

		this.values.put(key, value);
	}

	public final void remove(Object key) {
		if(key != null && this.values.remove(key) != null) {
			int index = this.keys.indexOf(key);
			this.keys.removeElementAt(index);
			if(index < this.pinnedCount) {
				--this.pinnedCount;
			}
		}
	}

	// the least recently used key that is not pinned
	public final Object oldestKey() {
		return this.keys.size() > this.pinnedCount ? this.keys.elementAt(this.pinnedCount) : null;
	}

	public final void clear() {
		this.values.clear();
		this.keys.removeAllElements();
		this.pinnedCount = 0;
	}

	private void touch(Object key) {
		int index = this.keys.indexOf(key);
		if(index >= this.pinnedCount) {
			this.keys.removeElementAt(index);
			this.keys.addElement(key);
		}
	}
}
