/*
 * Array wrapper whose entries are written and read as MessageAttachment elements; it does not
 * override the item namespace, unlike ArrayOfUserMessage.
 */
package app.messaging2;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

public class ArrayOfMessageAttachment extends SoapArrayType<MessageAttachment> {
    public ArrayOfMessageAttachment() {
        super("ArrayOfMessageAttachment");
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return MessageAttachment.class;
    }

    @Override
    public String getItemName() {
        return "MessageAttachment";
    }
}
