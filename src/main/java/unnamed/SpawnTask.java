/*
 * Places a shop entry's sprite on the battlefield one run late: the second run claims the first
 * inactive of ten sprite slots, sets its position, appearance and facing from the entry, and gives
 * it any path found from the entry's tile; the third run marks the task done.
 */
package unnamed;

public final class SpawnTask implements Task {
   private ShopEntry owner;
   // Counts down on each run; the sprite is spawned when it reaches 0, after which the task is done at -1.
   private byte counter;

   public SpawnTask(ShopEntry owner) {
      this.owner = owner;
      this.counter = 2;
   }

   public final void run() {
      // Starting from 2: run one gives 1, run two gives 0 and spawns, run three gives -1, and from
      // then on the -1 check stops further decrements.
      if (this.counter != -1 && --this.counter == 0) {
         Battlefield battlefield = Battlefield.getInstance();

         // Find the first free sprite slot.
         int slot;
         for(slot = 0; slot < 10 && battlefield.getItem(slot).isActive(); ++slot) {
         }

         // With all ten slots active nothing spawns, and because the counter is already 0, no
         // later run retries.
         if (slot >= 10) {
            return;
         }

         NpcSprite2 sprite;
         (sprite = battlefield.getItem(slot)).setActive(true);
         sprite.setVisible(true);
         sprite.setInfo(this.owner);
         sprite.setX((short)this.owner.tileX);
         sprite.setY((short)this.owner.tileY);
         HeroAvatar model;
         (model = (HeroAvatar)sprite.getModel()).setAppearanceAndLevel(this.owner.profile.kind, this.owner.profile.rank, this.owner.profile.rangeA, this.owner.flag);
         model.setAction(this.owner.direction);
         PathFollower path;
         (path = sprite.getEffects()).clearPath();
         int[][] waypoints;
         if ((waypoints = path.findPath(this.owner.tileX, this.owner.tileY)) != null) {
            path.addWaypoints(waypoints);
         }
      }

   }

   public final byte getKind() {
      return 0;
   }

   public final boolean isDone() {
      return this.counter == -1;
   }

   public final byte getPriority() {
      return 1;
   }
}
