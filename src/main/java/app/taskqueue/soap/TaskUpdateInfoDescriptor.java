/*
 * Describes an array of TaskUpdateInfo for the SOAP layer under a caller-chosen element name.
 * GetTaskUpdates2Response and GetExistingTaskUpdates2Response each hold a static instance named
 * after their result element and pass it to addMapping in registerTypes. The array is built as a
 * TaskUpdateInfoList, and the item name and namespace come from that list's constants.
 */
package app.taskqueue.soap;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

public class TaskUpdateInfoDescriptor extends SoapArrayInfo<TaskUpdateInfo> {
    public final String typeName;

    public TaskUpdateInfoDescriptor(String typeName) {
        this.typeName=typeName;
    }

    @Override
    public String getName() {
        return typeName;
    }

    @Override
    public String getNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public Class<? extends SoapArrayType<TaskUpdateInfo>> getArrayType() {
        return TaskUpdateInfoList.class;
    }

    @Override
    public String getItemName() {
        return TaskUpdateInfoList.ITEM_TYPE_NAME;
    }

    @Override
    public String getItemNamespace() {
        return TaskUpdateInfoList.ITEM_TYPE_NS;
    }

    @Override
    public Class<TaskUpdateInfo> getItemType() {
        return TaskUpdateInfo.class;
    }
}
