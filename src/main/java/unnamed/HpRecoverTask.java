/*
 * Done after one run: when the battlefield player's primary count exceeds the sprite's HP cap, the
 * excess is queued as a type-0 effect on the player. For example, count 120 with cap 100 adds an
 * effect of 20.
 */
package unnamed;

public final class HpRecoverTask implements Task {
   public final void run() {
      Unit2 player;
      if((player = Battlefield.getInstance().getPlayer()) != null) {
         int cap = player.getSprite().getHpCap();
         if(player.getPrimaryCount() > cap) {
            int excess = player.getPrimaryCount() - cap;
            EffectSlot effect;
            (effect = new EffectSlot(player)).setType((byte)0);
            effect.setAmount(excess);
            player.getEffects2().addEffect(effect);
         }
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
