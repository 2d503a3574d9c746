/*
 * Holds one message in the MessageBar, whose offsetY and lifeTime the bar moves. Its height is its
 * label's line count times the bar's line height.
 */
package unnamed;

final class MessageBarEntry {
   public MenuItem message;
   public int offsetY;
   public int lifeTime;
   private MessageBar owner;

   private MessageBarEntry(MessageBar owner, byte unused) {
      this.owner = owner;
   }

   public final int getHeight() {
      return this.message.getLabel().getLineCount() * MessageBar.getLineHeight(this.owner);
   }

   MessageBarEntry(MessageBar owner) {
      this(owner, (byte)0);
   }
}
