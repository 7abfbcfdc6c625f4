/*
 * List wrapper for task updates, named ArrayOfTaskUpdateInfo, whose items are TaskUpdateInfo
 * elements in namespace ITEM_TYPE_NS. TaskUpdateInfoDescriptor and TaskUpdatesResponseBase both
 * use this class as the array type. The descriptor takes its item name and namespace from these
 * constants.
 */
package app.taskqueue.soap;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

public class TaskUpdateInfoList extends SoapArrayType<TaskUpdateInfo> {
    public static final String ARRAY_TYPE_NAME="ArrayOfTaskUpdateInfo";

    public static final String ITEM_TYPE_NS="http://schemas.datacontract.org/2004/07/FirstTouch.TaskQueue";
    public static final String ITEM_TYPE_NAME="TaskUpdateInfo";

    public TaskUpdateInfoList() {
        super(ARRAY_TYPE_NAME);
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return TaskUpdateInfo.class;
    }

    @Override
    public String getItemName() {
        return ITEM_TYPE_NAME;
    }

    @Override
    public String getItemNamespace() {
        return ITEM_TYPE_NS;
    }
}
