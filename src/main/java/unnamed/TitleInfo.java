/*
 * Decodes one title record from a Packet. typeF is read before the description and typeE after it,
 * so the read order does not follow the declaration order.
 */
package unnamed;

public final class TitleInfo
{
	public int id;
	public String name;
	public int order;
	public byte rank;
	public byte typeB;
	public byte typeC;
	public byte typeD;
	public String description;
	public byte typeE;
	public byte typeF;

	public static TitleInfo read(final Packet packet) {
		final TitleInfo titleInfo = new TitleInfo();
		titleInfo.id = packet.readInt();
		titleInfo.name = packet.readString();
		titleInfo.order = packet.readInt();
		titleInfo.rank = packet.readByte();
		titleInfo.typeB = packet.readByte();
		titleInfo.typeC = packet.readByte();
		titleInfo.typeD = packet.readByte();
		titleInfo.typeF = packet.readByte();
		titleInfo.description = packet.readString();
		// An empty description is replaced by UiMessages.letterO.
		if (titleInfo.description.length() == 0) {
			titleInfo.description = UiMessages.letterO;
		}
		titleInfo.typeE = packet.readByte();
		return titleInfo;
	}
}
