package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// The index of the RMS resource cache (one record store per resource type, see ResourceStore):
// key ResourceStore.recordKey(type, name) -> RecordEntry. load() reads one store per call,
// so that FlowScreen can spread it over its loading frames; isLoggedIn() tells when all are read.
public final class UserAccount {
	private static UserAccount instance;
	private Hashtable entries = new Hashtable();
	private int storeIndex;

	private UserAccount() {
	}

	public static UserAccount getInstance() {
		if(instance == null) {
			instance = new UserAccount();
		}

		return instance;
	}

	public final void load() {
		if(this.storeIndex < ResourceStore.typeIds.length) {
			ResourceStore.reloadStore(ResourceStore.typeIds[this.storeIndex]);
			++this.storeIndex;
		}

	}

	public final boolean isLoggedIn() {
		return this.storeIndex >= ResourceStore.typeIds.length;
	}

	public final RecordEntry findEntry(String key) {
		return (RecordEntry)this.entries.get(key);
	}

	public final void addEntry(RecordEntry entry) {
		this.entries.put(entry.getKey(), entry);
	}

	// forgets the entries of a deleted store
	public final void removeStore(byte type) {
		Vector removed = new Vector();
		Enumeration all = this.entries.elements();
		while(all.hasMoreElements()) {
			RecordEntry entry = (RecordEntry)all.nextElement();
			if(entry.getType() == type) {
				removed.addElement(entry.getKey());
			}
		}

		for(int i = 0; i < removed.size(); ++i) {
			this.entries.remove(removed.elementAt(i));
		}

	}

	public final int findRecordId(byte type, String name) {
		RecordEntry entry = this.findEntry(ResourceStore.recordKey(type, name));
		return entry != null ? entry.getRecordId() : -1;
	}
}
