package unnamed;

/**
 * Scroll list whose page numbers come from its owning CharacterCreateScreen.
 */
final class PagedListNavigator extends ScrollList2 {

    private CharacterCreateScreen owner;

    /** The byte parameter is unused. */
    private PagedListNavigator(CharacterCreateScreen owner, byte marker) {
        this.owner = owner;
    }

    /** Current page number (1-based) derived from owner's scroll index. */
    public final int getPage() {
        // Integer division gives a 1-based page. For example, index 7 with getMapId 5 gives page
        // 2. getMapId must not be zero.
        return (CharacterCreateScreen.getSavedIndex(owner) / CharacterCreateScreen.getMapId(owner)) + 1;
    }

    /** Total page count, rounded up. */
    public final int getPageCount() {
        // Ceiling division. For example, limit 11 with getMapId 5 gives (11+4)/5 = 3 pages, and
        // limit 0 gives 0.
        return (CharacterCreateScreen.getLimit(owner) + CharacterCreateScreen.getMapId(owner) - 1)
                / CharacterCreateScreen.getMapId(owner);
    }

    PagedListNavigator(CharacterCreateScreen owner) {
        this(owner, (byte) 0);
    }
}
