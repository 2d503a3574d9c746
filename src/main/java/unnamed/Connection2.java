package unnamed;

// Base of the network modules: one per handler group (the high byte of the packet command).
public class Connection2 {

    protected int group;

    public Connection2(int group) {
        this.group = group;
    }

    // A command below 256 is a sub-command of this module's group.
    public void send(Packet packet) {
        if (packet.getCommand() < 256) {
            packet.setCommand(this.group << 8 | packet.getCommand());
        }
        PacketRouter.sendPacket(packet);
    }

    // Called by PacketRouter.dispatchPacket with a reply of this group; groups decoded inline there keep this.
    public void decode(Packet packet) {
    }
}
