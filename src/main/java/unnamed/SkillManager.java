/*
 * Holds the skill grid with a per-job index sorted by rarity, six slots of Cooldown objects with
 * their icons, and, as a Task, a five-step loader of the skill data files. setGrid must run before
 * the grid lookups, and setListener before run reaches onLoaded. run is polled and advances
 * loadStep through onLoaded, which fills NameTable2, ConfigTable, StringTable and
 * EffectList.images, then the slot icons; isDone turns true at the end. paint draws the occupied
 * slots with a cooldown cover and the slot numbers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillManager implements Task {
   private static MonsterInfo2 templateA;
   private static MonsterInfo2 templateB;
   private static SkillManager instance;
   private SkillInfo[][] skillGrid;
   private byte count;
   private Cooldown[] slots = new Cooldown[6];
   private byte[][][] orderIndex = new byte[2][3][];
   private byte loadStep = 0;
   private boolean loaded;
   private Image[] icons = new Image[6];
   private DataLoader descLoader;
   private DataLoader aniLoader;
   private DataLoader buffLoader;
   private ProgressBar listener;

   /**
    * Builds once and caches a fixed MonsterInfo2; getTemplateB fills the same fields and differs
    * only in rangeMin (5 here, 4 there) and in the texture and mesh sources.
    */
   public static MonsterInfo2 getTemplateA() {
      if (templateA == null) {
         templateA = new MonsterInfo2();
         templateA.id = 998;
         templateA.name = UiMessages.commonName;
         templateA.cost = 0;
         templateA.type = 4;
         templateA.kind = 6;
         templateA.sub = 0;
         templateA.subType = 2;
         templateA.flag = 5;
         templateA.rangeMin = 5;
         templateA.levelReq = 0;
         templateA.texture = new ImageLoader(true, (byte)19, "51" + UiMessages.values[0]);
         templateA.mesh = new SpriteResource(true, (byte)18, "51");
         templateA.init();
      }

      return templateA;
   }

   public static MonsterInfo2 getTemplateB() {
      if (templateB == null) {
         templateB = new MonsterInfo2();
         templateB.id = 998;
         templateB.name = UiMessages.commonName;
         templateB.cost = 0;
         templateB.type = 4;
         templateB.kind = 6;
         templateB.sub = 0;
         templateB.subType = 2;
         templateB.flag = 5;
         templateB.rangeMin = 4;
         templateB.levelReq = 0;
         templateB.texture = new ImageLoader(true, (byte)7, 5004 + UiMessages.values[0]);
         templateB.mesh = new SpriteResource(true, (byte)6, "5004");
         templateB.init();
      }

      return templateB;
   }

   public static SkillManager getInstance() {
      if (instance == null) {
         instance = new SkillManager();
      }

      return instance;
   }

   public static void reset() {
      instance = null;
   }

   /**
    * Builds orderIndex[row][job], the column numbers of the row's skills of each job, in three
    * passes over a shared counter array: count, allocate, then fill. Counter slot 3 * row + job
    * (written (k << 1) + job + k) keeps the 2 × 3 categories apart, e.g. row 1, job 2 → slot 5; so
    * the grid has at most two rows, job is 0 to 2, and columns fit in a byte.
    */
   public final void setGrid(SkillInfo[][] skillGrid) {
      this.skillGrid = skillGrid;
      SkillManager self = this;
      int[] counts = new int[6];

      int k;
      int l;
      int i1;
      for(k = 0; k < self.skillGrid.length; ++k) {
         for(l = 0; l < self.skillGrid[k].length; ++l) {
            i1 = (k << 1) + self.skillGrid[k][l].job + k;
            ++counts[i1];
         }
      }

      byte[][][] order = self.orderIndex;

      for(k = 0; k < order.length; ++k) {
         for(l = 0; l < order[k].length; ++l) {
            order[k][l] = new byte[counts[(k << 1) + l + k]];
            // The counters are reused as write positions in the fill pass, so they restart at 0.
            counts[(k << 1) + l + k] = 0;
         }
      }

      for(k = 0; k < self.skillGrid.length; ++k) {
         for(l = 0; l < self.skillGrid[k].length; ++l) {
            SkillInfo item = self.skillGrid[k][l];
            self.orderIndex[k][item.job][counts[(k << 1) + item.job + k]] = (byte)l;
            ++counts[(k << 1) + item.job + k];
         }
      }

      // bubble sort each category by sort key
      for(k = 0; k < self.orderIndex.length; ++k) {
         for(l = 0; l < self.orderIndex[k].length; ++l) {
            for(i1 = 0; i1 < self.orderIndex[k][l].length; ++i1) {
               for(int m = 0; m < self.orderIndex[k][l].length - i1 - 1; ++m) {
                  // Ascending rarity; the strict comparison keeps equal-rarity skills in column
                  // order.
                  if (self.skillGrid[k][self.orderIndex[k][l][m]].rarity > self.skillGrid[k][self.orderIndex[k][l][m + 1]].rarity) {
                     byte tmp = self.orderIndex[k][l][m];
                     self.orderIndex[k][l][m] = self.orderIndex[k][l][m + 1];
                     self.orderIndex[k][l][m + 1] = tmp;
                  }
               }
            }
         }
      }

   }

   public final SkillInfo[] getRow(int index) {
      // Rows outside 0..2 give null instead of an exception.
      if (index > 2) {
         return null;
      } else {
         return index < 0 ? null : this.skillGrid[index];
      }
   }

   public final SkillInfo getSkill(int row, int col) {
      return this.skillGrid[row][col];
   }

   public final void setSkill(int row, int col, SkillInfo skill) {
      this.skillGrid[row][col] = skill;
   }

   public final SkillInfo findSkillInRow(int tabIndex, int skillId) {
      for(int col = 0; col < this.skillGrid[tabIndex].length; ++col) {
         if (this.skillGrid[tabIndex][col].id == skillId) {
            return this.skillGrid[tabIndex][col];
         }
      }

      return null;
   }

   public final Cooldown getSlot(int index) {
      return this.slots[index];
   }

   public final void setSlotSkill(int slot, MonsterInfo2 skill) {
      this.slots[slot].owner = skill;
   }

   /**
    * count is recounted from the array on each call, so it is the number of occupied slots.
    */
   public final void setSlot(int index, Cooldown slot) {
      this.slots[index] = slot;
      byte count = 0;

      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] != null) {
            ++count;
         }
      }

      this.count = count;
   }

   /**
    * mask needs at least six entries; a zero empties that slot, and count is left for the caller
    * to set.
    */
   public final void applyMask(short[] mask) {
      for(int i = 0; i < this.slots.length; ++i) {
         if (mask[i] == 0) {
            this.slots[i] = null;
         }
      }

   }

   public final byte getCount() {
      return this.count;
   }

   public final void setCount(byte count) {
      this.count = count;
   }

   public final void clearSlots() {
      this.count = 0;

      for(int i = 0; i < 6; ++i) {
         this.slots[i] = null;
      }

   }

   /**
    * Called repeatedly; each call works on the current loadStep, and a step whose loader is
    * already done chains straight into the next through onLoaded, so several steps can finish in
    * one call.
    */
   public final void run() {
      if (this.loadStep == 0) {
         if (this.descLoader == null) {
            this.descLoader = new DataLoader(true, (byte)5, "skill.desc");
         }

         this.descLoader.load();
         if (this.descLoader.isDone()) {
            this.onLoaded();
         }
      } else if (this.loadStep == 1) {
         if (this.aniLoader == null) {
            this.aniLoader = new DataLoader(true, (byte)5, "skill.ani");
         }

         this.aniLoader.load();
         if (this.aniLoader.isDone()) {
            this.onLoaded();
         }
      } else if (this.loadStep == 2) {
         if (this.buffLoader == null) {
            this.buffLoader = new DataLoader(true, (byte)5, "skill.buff");
         }

         this.buffLoader.load();
         if (this.buffLoader.isDone()) {
            this.onLoaded();
         }
      } else if (this.loadStep == 3) {
         this.onLoaded();
      } else if (this.loadStep == 4) {
         this.onLoaded();
      }

   }

   /**
    * Each branch hands the finished file to its table, drops the loader, advances loadStep and
    * recurses into run before reporting 2 to the listener, so the listener must be set first and
    * nested steps report before this one. Five steps at 2 each total 10, the amount setListener
    * adds at once when loading is already over.
    */
   private void onLoaded() {
      byte[] bytes;
      if (this.loadStep == 0) {
         bytes = this.descLoader.getBlock().getData();
         NameTable2.getInstance().load(bytes);
         this.descLoader = null;
         ++this.loadStep;
         this.run();
         this.listener.addTarget(2);
      } else if (this.loadStep == 1) {
         bytes = this.aniLoader.getBlock().getData();
         ConfigTable.getInstance().load(bytes);
         this.aniLoader = null;
         ++this.loadStep;
         this.run();
         this.listener.addTarget(2);
      } else if (this.loadStep == 2) {
         bytes = this.buffLoader.getBlock().getData();
         StringTable.getInstance().load(bytes);
         this.buffLoader = null;
         ++this.loadStep;
         this.run();
         this.listener.addTarget(2);
      } else if (this.loadStep == 3) {
         // the pictures of the buff table's statuses 1..n (/buff/<n>.png), which Building and BuffIcon take from
         // EffectList.images[n - 1]
         int count = 0;
         // Counts buff ids from 1 upward and stops at the first id whose type is -1, so the ids
         // must run without gaps.
         while (StringTable.getInstance().getType((short)(count + 1)) != -1) {
            ++count;
         }
         EffectList.images = new Image[count];
         for(int i = 0; i < count; ++i) {
            EffectList.images[i] = UiAssets.loadIndexedImage("buff", i + 1);
         }
         ++this.loadStep;
         this.run();
         this.listener.addTarget(2);
      } else if (this.loadStep == 4 && PacketRouter.getItemState().hasSkillsLoaded) {
         PacketRouter.getItemState().hasSkillsLoaded = false;

         for(int i = 0; i < 6; ++i) {
            Cooldown skill = this.slots[i];
            if (skill != null) {
               short itemId = skill.owner.id;
               short index = NameTable2.getInstance().getValueA(itemId);
               // The icon is stored under the cooldown's kind, not the slot number, and picked
               // from skill/small by the value NameTable2 gives for the skill id.
               this.icons[skill.kind] = UiAssets.loadIndexedImage("skill/small", index);
            }
         }

         this.loaded = true;
         this.listener.addTarget(2);
      }

   }

   /**
    * Rewinds to step 0 so the following run calls read all the files again; the grid and slots are
    * not cleared here.
    */
   public final void restart(boolean keepGeometry) {
      this.loaded = false;
      this.loadStep = 0;
   }

   public final SkillInfo[][] getGrid() {
      return this.skillGrid;
   }

   public final void setIcon(int slot, Image img) {
      this.icons[slot] = img;
   }

   public final Image getIcon(int slot) {
      return slot >= 0 && slot <= 5 ? this.icons[slot] : null;
   }

   public final void updateSlots() {
      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] != null) {
            this.slots[i].tick();
         }
      }

   }

   public final SkillInfo getSkillByIndex(byte index) {
      // The flat index packs row and column in tens, e.g. 13 → row 1, column 3; indexOfSkill
      // builds the same form.
      int row = index / 10;
      int col = index % 10;
      return this.skillGrid[row][col];
   }

   public final SkillInfo findSkill(short skillId) {
      // Scans exactly two rows of ten, so each of those rows must have at least ten entries.
      for(int i = 0; i < 2; ++i) {
         for(int j = 0; j < 10; ++j) {
            if (this.skillGrid[i][j].id == skillId) {
               return this.skillGrid[i][j];
            }
         }
      }

      return null;
   }

   public final int indexOfSkill(short index) {
      for(int i = 0; i < 2; ++i) {
         for(int j = 0; j < 10; ++j) {
            if (this.skillGrid[i][j].id == index) {
               return i * 10 + j;
            }
         }
      }

      return -1;
   }

   public final MonsterInfo2 findSlotTemplate(short skillId) {
      // Returns the first occupied slot whose owner has the id; empty slots are skipped.
      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] != null && this.slots[i].owner.id == skillId) {
            return this.slots[i].owner;
         }
      }

      return null;
   }

   public final Cooldown findSlotBySkill(short skillId) {
      for(int i = 0; i < this.slots.length; ++i) {
         if (this.slots[i] != null && this.slots[i].owner.id == skillId) {
            return this.slots[i];
         }
      }

      return null;
   }

   public final byte getKind() {
      return 1;
   }

   public final boolean isDone() {
      return this.loaded;
   }

   public final byte getPriority() {
      return 0;
   }

   public final void setListener(ProgressBar listener) {
      // When loading is done, the full 10 units of progress are added at once and no listener is
      // kept.
      if (this.loaded) {
         listener.addTarget(10);
      } else {
         this.listener = listener;
      }

   }

   public final void paint(Graphics graphics) {
      int x = 48;

      // Six slots from x 48, 26 px apart, icons 16 px square at y 289; the slot number glyph is
      // drawn for empty slots too.
      for(int i = 0; i < 6; ++i) {
         Cooldown skill = this.slots[i];
         if (skill != null) {
            graphics.setClip(x, 289, 16, 16);
            if (getIcon(i) != null) {
               // Anchor 20 is Graphics.TOP | Graphics.LEFT.
               graphics.drawImage(getIcon(i), x, 289, 20);
               int time = skill.time;
               int max = skill.maxTime;
               if (time > 0 && max > 0) {
                  // Cooldown cover size out of the 16-px icon: time * 1600 / max / 100, e.g. time
                  // 5, max 10 → 8000 / 10 / 100 = 8, half the icon.
                  int p = time * 1600 / max / 100;
                  UiAssets.drawAlphaFill(graphics, x, 289, p, 17);
               }
            }
         }

         UiAssets.drawNumGlyph(graphics, 0, i + 1, x + 14, 301);
         x += 26;
      }

   }
}
