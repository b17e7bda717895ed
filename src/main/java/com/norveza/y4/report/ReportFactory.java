/*
 * Creates the report panel, backed by a ReportView dialog.
 */
package com.norveza.y4.report;

import android.content.Context;

import com.norveza.y4.report.view.ReportView;

public class ReportFactory {
    public static ReportPanel createPanel(Context context) {
        return new ReportView(context);
    }
}
