/*
 * Decodes skill data on channel 4. Sub 1 builds a 2×10 grid of skills. Status 0 installs it in the
 * `SkillManager` singleton; any other status hands the first five to the partner's hero. Sub 3
 * rebuilds the manager's slots and loads an icon for each one. Subs 5 and 7 keep level and spell
 * details in fields for later reads. Each flag is set after its data is stored and is not reset
 * here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SkillListPacket extends Connection2
{
    public boolean hasSkillsLoaded;
    public boolean hasSkillIcons;
    public boolean hasLevelInfo;
    public byte levelKind;
    private byte levelCount;
    private byte[] levelIds;
    private short[] levelValues;
    public MonsterInfo2 levelSkill;
    public boolean hasSkillData;
    public byte skillKind;
    public MonsterInfo2 skillRef;
    public SkillInfo spellRef;
    public byte[] spellSlots;
    
    public SkillListPacket(final int connId) {
        super(4);
        this.hasSkillsLoaded = false;
        this.hasSkillIcons = false;
        this.hasLevelInfo = false;
        this.levelSkill = null;
        this.hasSkillData = false;
        // A fixed 20-byte array that sub 7 overwrites in place.
        this.spellSlots = new byte[20];
    }
    
    @Override
    public final void decode(final Packet packet) {
        final byte kind = packet.getStatus();
        switch (packet.getCommand() & 0xFF) {
            case 1: {
                try {
                    final byte count = packet.readByte();
                    final SkillInfo[][] grid = new SkillInfo[2][10];
                    for (int i = 0; i < count; ++i) {
                        // Entry i goes to row i/10, column i%10; for example, i = 13 lands in
                        // [1][3]. More than 20 entries throws an index exception, which the catch
                        // below prints.
                        grid[i / 10][i % 10] = SkillInfo.read(packet);
                    }
                    if (kind == 0) {
                        SkillManager.getInstance().setGrid(grid);
                        this.hasSkillsLoaded = true;
                    }
                    else {
                        // This path uses only row 0, columns 0 to 4, of the grid for the partner's
                        // hero.
                        final BattleScene battle = Battlefield.getInstance().getPartner();
                        final Hero hero = battle.getHero();
                        final SkillInfo[] arr = new SkillInfo[5];
                        for (int i = 0; i < 5; ++i) {
                            arr[i] = grid[0][i];
                        }
                        hero.setSlots(arr);
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            case 3: {
                try {
                    final SkillManager manager = SkillManager.getInstance();
                    // Old slots are removed before the new count and entries are applied.
                    manager.clearSlots();
                    final byte count = packet.readByte();
                    manager.setCount(count);
                    for (int i = 0; i < count; ++i) {
                        final byte slotIndex = packet.readByte();
                        final MonsterInfo2 info = MonsterInfo2.read(packet);
                        final Cooldown slot = new Cooldown(info);
                        final StringBuffer key = new StringBuffer();
                        key.append("skill_");
                        key.append(info.id);
                        key.toString();
                        final StringBuffer key2 = new StringBuffer();
                        key2.append("skill_");
                        key2.append(info.id);
                        key2.toString();
                        // The slot index from the body becomes the slot's `kind`, which later keys
                        // both `setSlot` and `setIcon`.
                        slot.kind = slotIndex;
                        manager.setSlot(slotIndex, slot);
                        final MonsterInfo2 skillInfo = slot.owner;
                        // The icon is loaded from the "skill/small" set at the index that
                        // `NameTable2` gives for the skill id.
                        final Image img = UiAssets.loadIndexedImage("skill/small", NameTable2.getInstance().getValueA(skillInfo.id));
                        SkillManager.getInstance().setIcon(slot.kind, img);
                    }
                    this.hasSkillIcons = true;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            case 5: {
                this.levelKind = kind;
                // Only status 0 carries data. For other statuses the earlier arrays stay in place,
                // but `hasLevelInfo` is still set.
                if (kind == 0) {
                    this.levelSkill = MonsterInfo2.read(packet);
                    this.levelCount = packet.readByte();
                    this.levelIds = new byte[this.levelCount];
                    this.levelValues = new short[this.levelCount];
                    for (int i = 0; i < this.levelCount; ++i) {
                        this.levelIds[i] = packet.readByte();
                        this.levelValues[i] = packet.readShort();
                    }
                }
                this.hasLevelInfo = true;
                break;
            }
            case 7: {
                this.skillKind = kind;
                if (kind == 0) {
                    this.skillRef = MonsterInfo2.read(packet);
                    this.spellRef = SkillInfo.read(packet);
                    // Exactly 20 bytes are read, overwriting the previous contents of
                    // `spellSlots`.
                    for (int i = 0; i < 20; ++i) {
                        this.spellSlots[i] = packet.readByte();
                    }
                }
                this.hasSkillData = true;
                break;
            }
        }
    }
    
    /**
     * Returns the internal array itself, which stays null until a sub 5 reply with status 0 is
     * decoded.
     */
    public final short[] getLevels() {
        return this.levelValues;
    }
}
