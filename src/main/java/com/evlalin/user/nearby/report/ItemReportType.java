/*
 * Holds one selectable reason for the report reason list: the reason text and whether its row is
 * currently chosen. ReportTypeActivity sets and clears the flag so that only one item is selected
 * at a time.
 */
package com.evlalin.user.nearby.report;

/**
 * 举报对象Item
 */

public class ItemReportType {

    String report;                                                              // 举报类型
    boolean isSelected;                                                         // 是否被选中

    public ItemReportType(){

    }

    public ItemReportType(String report, boolean isSelected){
        setReport(report);
        setIsSelected(isSelected);
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

}
