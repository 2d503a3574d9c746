/*
 * Loads battle resources step by step, doing at most one step per run, so the caller must keep
 * running it while isDone is false. Step 0 refreshes buffs from the level's marker values and
 * loads a unit into each cell. Step 1 requests missing templates from the server one at a time,
 * and step 2 waits until every buff reports ready. Step 3 sets up each cell's unit with its buff
 * and adds 10 to the progress target.
 */
package unnamed;

public final class ResourceLoadTask implements Task {
   private boolean done;
   private boolean waiting = false;
   private byte step = 0;
   private ProgressBar progress;

   public ResourceLoadTask(ProgressBar progress) {
      this.progress = progress;
      this.done = false;
   }

   public final void run() {
      Level level = GameMap.getInstance().getSprites();
      byte count = level.getMarkerCount();
      Battlefield field = Battlefield.getInstance();
      if(this.step == 0) {
         field.refreshBuffs(level.getMarkerValues());

         // Cell i + 1 holds the unit for marker i, since cell numbering starts at 1.
         for(int i = 0; i < count; ++i) {
            Unit2 unit;
            if((unit = field.getCell(i + 1)) == null) {
               BattleUnit emptyCell;
               (emptyCell = (BattleUnit)Battlefield.getInstance().getCell(i + 1)).loadUnit(i);
            } else {
               BattleUnit battleUnit;
               (battleUnit = (BattleUnit)unit).loadUnit(i);
            }
         }

         this.waiting = false;
         ++this.step;
      } else if(this.step == 1) {
         // Finds the first marker with no buff, requests its template and returns. Later runs poll
         // templateReady, add the template and rescan, so only one request is outstanding at a
         // time.
         if(!this.waiting) {
            for(int i = 0; i < count; ++i) {
               if(field.findBuffById(level.getMarkerValues()[i]) == null) {
                  PacketRouter.getObjectState().templateReady = false;
                  PacketRouter.getObjectState().requestTemplate(level.getMarkerValues()[i]);
                  this.waiting = true;
                  return;
               }
            }

            ++this.step;
         } else if(PacketRouter.getObjectState().templateReady) {
            PacketRouter.getObjectState().templateReady = false;
            field.addBuff(PacketRouter.getObjectState().loadedTemplate);
            this.waiting = false;
         }
      } else {
         if(this.step == 2) {
            int buffCount = field.getBuffCount();

            for(int i = 0; i < buffCount; ++i) {
               ItemTemplate buff;
               // Returns without advancing while any buff is still loading, so step 2 is tried
               // again on the next run.
               if((buff = field.getBuff(i)) != null && !buff.isReady()) {
                  return;
               }
            }

            ++this.step;
         } else if(this.step == 3) {
            for(int i = 0; i < count; ++i) {
               ((BattleUnit)field.getCell(i + 1)).setup(field.findBuffById(level.getMarkerValues()[i]), i);
            }

            ++this.step;
            this.done = true;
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
