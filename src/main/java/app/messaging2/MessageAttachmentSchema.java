/*
 * Describes an array of MessageAttachment elements for serialization. The caller picks the outer
 * element name, while the namespace, the array class ArrayOfMessageAttachment and the item name
 * are fixed; UserMessage creates one for its Attachments element.
 */
package app.messaging2;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

public class MessageAttachmentSchema extends SoapArrayInfo<MessageAttachment> {
    public final String namespace = "http://schemas.vendor.example/2009/01/Mobile";
    /**
     * Set once per instance by the constructor, so one class can describe arrays under different
     * element names.
     */
    public final String elementName;

    public MessageAttachmentSchema(String elementName) {
        this.elementName = elementName;
    }

    @Override
    public String getName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public Class<? extends SoapArrayType<MessageAttachment>> getArrayType() {
        return ArrayOfMessageAttachment.class;
    }

    @Override
    public Class<MessageAttachment> getItemType() {
        return MessageAttachment.class;
    }

    @Override
    public String getItemName() {
        return "MessageAttachment";
    }

    @Override
    public String getItemNamespace() {
        return "http://schemas.vendor.example/2009/01/Mobile";
    }
}
