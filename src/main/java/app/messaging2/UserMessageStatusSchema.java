/*
 * Describes the GetUserMessageUpdates result array. The caller supplies the element name, and
 * UserMessageStatusArray and UserMessageStatus are the array and item classes;
 * GetUserMessageUpdatesResponse holds one static instance of it.
 */
package app.messaging2;

import app.services.trust.SoapArrayInfo;
import app.services.trust.SoapArrayType;

public class UserMessageStatusSchema extends SoapArrayInfo<UserMessageStatus> {
    public final String namespace = "http://schemas.vendor.example/2009/01/Mobile";
    public final String elementName;

    public UserMessageStatusSchema(String elementName) {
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
    public Class<? extends SoapArrayType<UserMessageStatus>> getArrayType() {
        return UserMessageStatusArray.class;
    }

    @Override
    public Class<UserMessageStatus> getItemType() {
        return UserMessageStatus.class;
    }

    @Override
    public String getItemName() {
        return "UserMessageStatus";
    }

    @Override
    public String getItemNamespace() {
        // Items are described in the request namespace here, while UserMessageStatusArray itself
        // reports a different item namespace.
        return "http://schemas.vendor.example/2009/01/Mobile";
    }
}
