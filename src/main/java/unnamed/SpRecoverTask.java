/*
 * Works like the HP check, but compares the secondary count with the SP cap and adds a type-1
 * effect for the excess. It also resets the sprite's counter to 0 whenever a player exists, even
 * with no excess, and is done after one run.
 */
package unnamed;

public final class SpRecoverTask implements Task {
   public final void run() {
      Unit2 player;
      if((player = Battlefield.getInstance().getPlayer()) != null) {
         int cap = player.getSprite().getSpCap();
         if(player.getSecondaryCount() > cap) {
            int excess = player.getSecondaryCount() - cap;
            EffectSlot effect;
            (effect = new EffectSlot(player)).setType((byte)1);
            effect.setAmount(excess);
            player.getEffects2().addEffect(effect);
         }

         player.getSprite().counter = 0;
      }

   }

   public final boolean isDone() {
      return true;
   }

   public final byte getKind() {
      return 1;
   }

   public final byte getPriority() {
      return 0;
   }
}
