package unnamed;

final class UnitActionList extends ScrollList2 {
    UnitActionList(UnitActionScreen screen) {
    }

    // Leaves room for two text lines below the list
    protected final int computeHeight() {
        // With fontHeight 16, the list is 32 pixels shorter than the base height.
        return super.computeHeight() - (Utils.fontHeight << 1);
    }
}
