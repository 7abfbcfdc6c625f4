/*
 * Array wrapper type for attachments, named ArrayOfAttachmentInfo, whose items are AttachmentInfo
 * objects in elements named AttachmentInfo. AttachmentInfoDescriptor returns this class as its
 * array type and reads both name constants from it.
 */
package app.taskqueue.soap;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

public class AttachmentInfoList extends SoapArrayType<AttachmentInfo> {
     public static final String ARRAY_TYPE_NAME="ArrayOfAttachmentInfo";
     public static final String ITEM_TYPE_NAME="AttachmentInfo";

    public AttachmentInfoList() {
        super(ARRAY_TYPE_NAME);
    }


    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return AttachmentInfo.class;
    }

    @Override
    public String getItemName() {
        return ITEM_TYPE_NAME;
    }
}
