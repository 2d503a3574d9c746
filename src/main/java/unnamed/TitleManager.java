/*
 * Singleton list of TitleInfo entries with lookups by id, by the current player's id and by the
 * typeE flag. Entries stay in insertion order, and each lookup returns the first match.
 */
package unnamed;

import java.util.Vector;

public final class TitleManager
{
	public static byte defaultMode;
	private static TitleManager instance;
	private Vector list;

	static {
		// clear sets defaultMode back to this same value of 4.
		TitleManager.defaultMode = 4;
	}

	public TitleManager() {
		this.list = new Vector(2, 1);
	}

	public static final TitleManager getInstance() {
		if (TitleManager.instance == null) {
			TitleManager.instance = new TitleManager();
		}
		return TitleManager.instance;
	}

	public final int size() {
		return this.list.size();
	}

	public final void clear() {
		TitleManager.defaultMode = 4;
		this.list.removeAllElements();
	}

	public final void add(final TitleInfo titleInfo) {
		this.list.addElement(titleInfo);
	}

	public final TitleInfo get(final int index) {
		return (TitleInfo)this.list.elementAt(index);
	}

	/**
	 * Removes at most one entry, the first with that id.
	 */
	public final void removeById(final int id) {
		for (int i = 0; i < this.list.size(); ++i) {
			final TitleInfo value;
			if ((value = this.get(i)).id == id) {
				this.list.removeElementAt(i);
				break;
			}
		}
	}

	public final TitleInfo findById(final int id) {
		for (int i = 0; i < this.list.size(); ++i) {
			final TitleInfo value;
			if ((value = this.get(i)).id == id) {
				return value;
			}
		}
		return null;
	}

	public final TitleInfo findCurrent() {
		// The player's id is taken from the Battlefield singleton on each call.
		final int id = Battlefield.getInstance().getPlayer().getId();
		for (int i = 0; i < this.list.size(); ++i) {
			final TitleInfo value;
			if ((value = this.get(i)).id == id) {
				return value;
			}
		}
		return null;
	}

	public final TitleInfo findActive() {
		for (int i = 0; i < this.list.size(); ++i) {
			final TitleInfo value;
			if ((value = this.get(i)).typeE == 1) {
				return value;
			}
		}
		return null;
	}

	/**
	 * Returns true only when the first entry with typeE 1 has the player's id; later entries with
	 * typeE 1 are not checked.
	 */
	public final boolean isCurrentActive() {
		final int id = Battlefield.getInstance().getPlayer().getId();
		int i = 0;
		while (i < this.list.size()) {
			final TitleInfo value;
			if ((value = this.get(i)).typeE == 1) {
				if (value.id == id) {
					return true;
				}
				break;
			}
			else {
				++i;
			}
		}
		return false;
	}

	/**
	 * Returns null when no entry has the player's id.
	 */
	public final String currentDescription() {
		final int id = Battlefield.getInstance().getPlayer().getId();
		for (int i = 0; i < this.list.size(); ++i) {
			final TitleInfo value;
			if ((value = this.get(i)).id == id) {
				return value.description;
			}
		}
		return null;
	}
}
