package app.report;

/**
 * Three text values of a report record, written in the order first, second, third. A null value
 * is left out of the record.
 */
public class ReportData {
    public final String first;
    public final String second;
    public final String third;

    public ReportData(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
