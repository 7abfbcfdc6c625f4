/*
 * Describes the attachment array for the SOAP layer. The array element is named
 * ArrayOfAttachmentInfo and built as an AttachmentInfoList. Each item is an AttachmentInfo element
 * in AttachmentInfo's own namespace. TaskData passes an instance as the type of its Attachments
 * property.
 */
package app.taskqueue.soap;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

public class AttachmentInfoDescriptor extends SoapArrayInfo<AttachmentInfo> {
    @Override
    public String getName() {
        return AttachmentInfoList.ARRAY_TYPE_NAME;
    }

    @Override
    public String getNamespace() {
        return "http://tempuri.org/";
    }

    @Override
    public Class<? extends SoapArrayType<AttachmentInfo>> getArrayType() {
        return AttachmentInfoList.class;
    }

    @Override
    public String getItemName() {
        return AttachmentInfoList.ITEM_TYPE_NAME;
    }

    @Override
    public String getItemNamespace() {
        return AttachmentInfo.NS;
    }

    @Override
    public Class<AttachmentInfo> getItemType() {
        return AttachmentInfo.class;
    }
}
