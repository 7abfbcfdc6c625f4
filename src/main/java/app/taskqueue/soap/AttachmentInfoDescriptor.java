package app.taskqueue.soap;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

/**
 * Array description for TaskData attachments; items use AttachmentInfo.NS, which equals the outer
 * namespace returned here.
 */
public class AttachmentInfoDescriptor extends SoapArrayInfo<AttachmentInfo> {
    @Override
    public String a() {
        return AttachmentInfoList.ARRAY_TYPE_NAME;
    }

    @Override
    public String b() {
        return "http://tempuri.org/";
    }

    @Override
    public Class<? extends SoapArrayType<AttachmentInfo>> c() {
        return AttachmentInfoList.class;
    }

    @Override
    public String d() {
        return AttachmentInfoList.ITEM_TYPE_NAME;
    }

    @Override
    public String e() {
        return AttachmentInfo.NS;
    }

    @Override
    public Class<AttachmentInfo> f() {
        return AttachmentInfo.class;
    }
}
