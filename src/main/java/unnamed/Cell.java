package unnamed;

// 表格单元数据（供 TableLayout 使用）
final class Cell {
    /**
     * scrollTo never lowers count below type, so type is also the smallest count an entry can
     * reach.
     */
    public int count;  // 单元格数量（重复次数或项数量）
    public int type;   // 单元格类型（1=项，2=行）
    public int size;   // 单元格高度

    private Cell(TableLayout owner, byte marker) {
    }

    Cell(TableLayout owner) {
        this(owner, (byte)0);
    }
}
