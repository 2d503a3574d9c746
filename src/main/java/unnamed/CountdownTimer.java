/*
 * Reads a countdown from a Packet, then on each update call recomputes days, hours and minutes
 * from wall-clock time until it reaches zero, after which the values freeze.
 */
package unnamed;

public final class CountdownTimer
{

    public CountdownTimer(Packet packet)
    {
        this.mode = packet.readByte();
        if (mode == 1)
        {
            this.firstValue = packet.readInt();
            this.secondValue = packet.readInt();
            this.thirdValue = packet.readInt();
            this.remainingSeconds = packet.readInt();
            this.initialSeconds = this.remainingSeconds;
            this.startTime = System.currentTimeMillis();
        }
    }

    public final void update()
    {
        if (this.expired)
            return;
        // Counts elapsed whole seconds since construction; e.g. an initial 90061 gives 1 day, 1
        // hour, 1 minute. For a mode other than 1, start and initial stay 0, so the first update
        // expires the timer.
        this.remainingSeconds = this.initialSeconds - (int)((System.currentTimeMillis() - this.startTime) / 1000L);
        this.days = this.remainingSeconds / 86400;
        this.hours = this.remainingSeconds / 3600 % 24;
        this.minutes = this.remainingSeconds / 60 % 60;
        if (this.remainingSeconds <= 0)
            this.expired = true;
    }

    public byte mode;
    public int firstValue;
    public int secondValue;
    public int thirdValue;
    private int remainingSeconds;
    private long startTime;
    private int initialSeconds;
    public int days;
    public int hours;
    public int minutes;
    public boolean expired;
}
