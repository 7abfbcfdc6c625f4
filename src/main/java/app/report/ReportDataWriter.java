/*
 * Adapts a ReportData to the serializer's StreamWriter callback, writing its three fields to the
 * coded output stream through ReportFileWriter.writeFields.
 */
package app.report;

import com.crashlytics.android.core.CodedOutputStream;

public class ReportDataWriter implements ReportSerializer.StreamWriter {
    public final ReportData data;

    public ReportDataWriter(ReportSerializer reportSerializer, ReportData data2) {
        this.data = data2;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) {
        ReportData reportData = this.data;
        ReportFileWriter.writeFields(codedOutputStream, reportData.first, reportData.second, reportData.third);
    }
}
