/*
 * Completes once every non-empty skill slot among the first six reports a successful init,
 * retrying on each run until then. It adds 10 to the progress target exactly once. Constructed
 * with ready true, it is done at once, adds the 10 straight away and keeps no progress bar.
 */
package unnamed;

public final class ReadyWaitTask implements Task {
   private boolean done;
   private ProgressBar progress;

   public ReadyWaitTask(boolean ready, ProgressBar progress) {
      this.done = ready;
      if(ready) {
         progress.addTarget(10);
      } else {
         this.progress = progress;
      }

   }

   public final void run() {
      if(!this.done) {
         this.done = true;
         SkillManager skills = SkillManager.getInstance();

         for(int i = 0; i < 6; ++i) {
            Cooldown slot;
            // Every slot is tried even after one fails, so done ends false if any owner has not
            // yet initialised.
            if((slot = skills.getSlot(i)) != null && !slot.owner.init()) {
               this.done = false;
            }
         }

         if(this.done) {
            this.progress.addTarget(10);
         }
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
