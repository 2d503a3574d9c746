package unnamed;

// One deposit of the bank list (ArchiveIndex, shown by RechargeScreen3).
public final class ArchiveEntry {
	public int id;
	public int amount;
	// interest rate in hundredths of a percent
	public int rate;
	public String startDate;
	public String endDate;
	// 1 when the deposit has reached its end date
	public byte matured;

	public ArchiveEntry(ArchiveIndex owner, int id, int amount, int rate, String startDate, String endDate, byte matured) {
		this.id = id;
		this.amount = amount;
		this.rate = rate;
		this.startDate = startDate;
		this.endDate = endDate;
		this.matured = matured;
	}
}
