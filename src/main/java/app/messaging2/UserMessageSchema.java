/*
 * Describes an array of UserMessage elements. The outer element name comes from the caller, while
 * the namespace, the array class ArrayOfUserMessage and the item name are fixed;
 * GetUserMessagesResponse builds one for its result element.
 */
package app.messaging2;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

public class UserMessageSchema extends SoapArrayInfo<UserMessage> {
    public final String namespace = "http://schemas.vendor.example/2009/01/Mobile";
    public final String elementName;

    public UserMessageSchema(String elementName) {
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
    public Class<? extends SoapArrayType<UserMessage>> getArrayType() {
        return ArrayOfUserMessage.class;
    }

    @Override
    public Class<UserMessage> getItemType() {
        return UserMessage.class;
    }

    @Override
    public String getItemName() {
        return "UserMessage";
    }

    @Override
    public String getItemNamespace() {
        // The item namespace here is the request namespace, while ArrayOfUserMessage places its
        // items in a different one.
        return "http://schemas.vendor.example/2009/01/Mobile";
    }
}
