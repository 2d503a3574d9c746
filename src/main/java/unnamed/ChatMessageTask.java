/*
 * Posts a chat message to the shared MessageBar once, and only after the audio manager reports
 * state 1. The done flag stops it posting twice. Calls made before that state have no effect, so
 * the task stays pending and can be run again.
 */
package unnamed;

public final class ChatMessageTask implements Task {
   /**
    * The kind and index are fixed at 1 and -1, and every MenuItem this task builds carries them.
    */
   private byte kind = 1;
   private int index = -1;
   private String text;
   private String label;
   private String hint;
   private int level;
   private int color;
   private boolean done;

   public ChatMessageTask(byte unusedKind, int unusedIndex, String text, String label, String hint, int level, int unusedColor, boolean unusedFlag) {
      this.text = text;
      this.label = label;
      this.hint = hint;
      this.level = level;
      this.color = 16777215;
      this.done = false;
   }

   public final void run() {
      if(AudioManager.getInstance().getState() == 1 && !this.done) {
         this.done = true;
         MenuItem item = new MenuItem(this.kind, this.index, this.text, this.label, this.hint, this.level, this.color);
         MessageBar.getInstance().add(item);
      }

   }

   public final boolean isDone() {
      return this.done;
   }

   public final byte getKind() {
      return 1;
   }

   public final byte getPriority() {
      return 0;
   }
}
