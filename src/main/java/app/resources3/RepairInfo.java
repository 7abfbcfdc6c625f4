/*
 * Serializable record of one repair read from a DataItemCollection. Named data items become string
 * fields, and each item group under the "Steps" group becomes a RepairStep in order. A missing
 * top-level item becomes an empty string. Each step, though, must carry all three of its items,
 * because their values are read without a null check.
 */
package app.resources3;

import app.form.task.item.DataGroup;
import app.form.task.item.DataItemCollection;

import java.io.Serializable;
import java.util.ArrayList;

//Class to seperate out all the data
public class RepairInfo implements Serializable
{
    public String repairId, repairCardPrefix, repairCardTitle, repairCardSubtitle, repairTitle, repairDescription, currentStatus;
    public String chaseFormName, amendFormName, cancelFormName;
    /**
     * Starts as an empty list, so a repair without a Steps group still has a non-null, empty step
     * list.
     */
    public ArrayList<RepairStep> steps = new ArrayList<>();

    public RepairInfo(DataItemCollection item)
    {
        // Each field looks its item up twice, once to test for null and once to read the value.
        repairId = item.findDataItem("RepairId") != null ? item.findDataItem("RepairId").getValue() : "";
        repairCardPrefix = item.findDataItem("RepairCardPrefix") != null ? item.findDataItem("RepairCardPrefix").getValue() : "";
        repairCardTitle = item.findDataItem("RepairCardTitle") != null ? item.findDataItem("RepairCardTitle").getValue() : "";
        repairCardSubtitle = item.findDataItem("RepairCardSubtitle") != null ? item.findDataItem("RepairCardSubtitle").getValue() : "";
        repairTitle = item.findDataItem("RepairTitle") != null ? item.findDataItem("RepairTitle").getValue() : "";
        repairDescription = item.findDataItem("RepairDescription") != null ? item.findDataItem("RepairDescription").getValue() : "";
        currentStatus = item.findDataItem("CurrentStatus") != null ? item.findDataItem("CurrentStatus").getValue() : "";
        chaseFormName = item.findDataItem("ChaseFormName") != null ? item.findDataItem("ChaseFormName").getValue() : "";
        amendFormName = item.findDataItem("AmendFormName") != null ? item.findDataItem("AmendFormName").getValue() : "";
        cancelFormName = item.findDataItem("CancelFormName") != null ? item.findDataItem("CancelFormName").getValue() : "";

        // When there is no Steps group the loop is skipped and steps stays empty.
        DataGroup steps = item.findGroup("Steps");
        if (steps != null)
        {
            for (DataItemCollection i : steps.itemGroups)
            {
                this.steps.add(new RepairStep(i));
            }
        }
    }

    /**
     * As a non-static inner class, each step keeps a reference to its RepairInfo, so serializing a
     * step also serializes the enclosing repair.
     */
    public class RepairStep implements Serializable
    {
        public String stepStatus, stepTitle, stepSubtitle;

        public RepairStep(DataItemCollection item)
        {
            stepStatus = item.findDataItem("StepStatus").getValue();
            stepTitle = item.findDataItem("StepTitle").getValue();
            stepSubtitle = item.findDataItem("StepSubtitle").getValue();
        }
    }
}
