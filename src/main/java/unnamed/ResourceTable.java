/*
 * Decodes a list of ids, starting an image and sprite load for each, and then a list of groups.
 * Each group is a pair of bytes whose second byte selects how a StageData is built and read. The
 * group arrays are parallel, indexed by group number.
 */
package unnamed;

public final class ResourceTable
{
	public byte count;
	public short[] ids;
	public SpriteResource[] nameList;
	public ImageLoader[] itemList;
	public byte groupCount;
	public byte[] dataA;
	public byte[] dataB;
	public StageData[] subs;

	public final void read(final Packet packet) {
		this.count = packet.readByte();
		// The ids are read as count shorts before any loader is created.
		this.ids = packet.readShorts(this.count);
		// With a count of zero or below, nameList and itemList stay null.
		if (this.count > 0) {
			this.nameList = new SpriteResource[this.count];
			this.itemList = new ImageLoader[this.count];
			for (int i = 0; i < this.count; ++i) {
				this.nameList[i] = new SpriteResource(true, (byte)6, new StringBuffer(String.valueOf(this.ids[i])).toString());
				this.itemList[i] = new ImageLoader(true, (byte)7, new StringBuffer(String.valueOf(this.ids[i])).append(UiMessages.values[0]).toString());
				this.nameList[i].loadResources(false);
				this.itemList[i].load(false);
			}
		}
		this.groupCount = packet.readByte();
		this.dataA = new byte[this.groupCount];
		this.dataB = new byte[this.groupCount];
		this.subs = new StageData[this.groupCount];
		for (int j = 0; j < this.groupCount; ++j) {
			this.dataA[j] = packet.readByte();
			this.dataB[j] = packet.readByte();
			// Each StageData is constructed and immediately read, because the constructor sets the
			// type that readBody switches on, shared by all instances.
			switch (this.dataB[j]) {
				// Case 0 reads no body, only the data bytes.
				case 0: {
					(this.subs[j] = new StageData((byte)0)).state = 0;
					this.subs[j].layerType = this.dataA[j];
					this.subs[j].readData(packet);
					break;
				}
				case 1: {
					(this.subs[j] = new StageData((byte)1)).readBody(packet);
					this.subs[j].readData(packet);
					this.subs[j].layerType = this.dataA[j];
					this.subs[j].state = this.dataB[j];
					break;
				}
				case 2: {
					(this.subs[j] = new StageData((byte)0)).readBody(packet);
					this.subs[j].readData(packet);
					this.subs[j].layerType = this.dataA[j];
					this.subs[j].state = this.dataB[j];
					break;
				}
				// Case 3 reads a single index byte in place of a body.
				case 3: {
					(this.subs[j] = new StageData((byte)0)).index = packet.readByte();
					this.subs[j].readData(packet);
					this.subs[j].layerType = this.dataA[j];
					this.subs[j].state = this.dataB[j];
					break;
				}
				// Any other selector builds no StageData, leaving subs[j] null and reading nothing
				// more for that group.
				default: {
				}
			}
		}
	}
}
