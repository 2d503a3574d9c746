/*
 * Runs as a polled Task that assigns an item template to a battle unit. When the template is
 * already known to Battlefield, it is applied at once. Otherwise the task asks PacketRouter's
 * object state for the template and waits, across later run calls, for the templateReady flag and
 * then for the template's resources. isDone turns true only after applyResult has run.
 */
package unnamed;

public final class LoadStep implements Task {
    private int itemId;
    private short slot;
    private ItemTemplate template;
    private BattleUnit unit;
    private boolean done = false;
    private byte step;

    public LoadStep(int i, BattleUnit battleUnit, short s) {
        this.itemId = i;
        this.unit = battleUnit;
        this.slot = s;
    }

    @Override
    public final void run() {
        // Step 0: use a cached template or request it; step 1: wait for the reply; step 2: wait for its resources.
        if (this.step == 0) {
            ItemTemplate findBuffById = Battlefield.getInstance().findBuffById(this.itemId);
            if (findBuffById != null) {
                this.template = findBuffById;
                applyResult();
                this.done = true;
                return;
            }
            // The flag is cleared before the request is sent, so a ready flag left over from an
            // earlier request cannot be mistaken for this reply.
            PacketRouter.getObjectState().templateReady = false;
            PacketRouter.getObjectState().requestTemplate(this.itemId);
            this.step = (byte) 1;
        } else if (this.step == 1) {
            if (PacketRouter.getObjectState().templateReady) {
                this.template = PacketRouter.getObjectState().loadedTemplate;
                this.step = (byte) 2;
            }
        } else if (this.step == 2 && this.template.isReady()) {
            applyResult();
            this.done = true;
        }
    }

    /**
     * The template is assigned before endAction(slot) is called. Only units whose data reports
     * category 3 are switched to active and visible.
     */
    private void applyResult() {
        this.unit.assignUnit(this.template);
        this.unit.endAction(this.slot);
        if (this.unit.getUnitData().getCategory() == 3) {
            this.unit.setActive(true);
            this.unit.setVisible(true);
        }
    }

    @Override
    public final boolean isDone() {
        return this.done;
    }

    @Override
    public final byte getKind() {
        return 0;
    }

    @Override
    public final byte getPriority() {
        return 0;
    }
}
