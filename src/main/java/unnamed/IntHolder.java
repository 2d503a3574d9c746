package unnamed;

/** A small int holder (a unit's hp/mp, the stat totals). */
public final class IntHolder {
    private int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public final int get() {
        return this.value;
    }

    public final void set(int value) {
        this.value = value;
    }
}
