/*
 * One floating entry: a vertical offset plus a height of its line count times the panel's row
 * height.
 */
package unnamed;

final class FloatingText {
    private FloatingTextPanel owner;
    public int offset;

    public final int getHeight() {
        return ((RichText) null).getLineCount() * FloatingTextPanel.getRowHeight(this.owner);
    }
}
