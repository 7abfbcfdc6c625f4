/*
 * Outgoing form of a status list. It shares the ArrayOfUserMessageStatus name and item type with
 * UserMessageStatusArray but puts its items in the request namespace. It implements List without
 * declaring any list methods, so those methods come from SoapArrayType.
 */
package app.messaging2;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

import java.util.List;

public class UserMessageStatusList extends SoapArrayType<UserMessageStatus> implements List<UserMessageStatus> {
    public UserMessageStatusList() {
        super("ArrayOfUserMessageStatus");
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return UserMessageStatus.class;
    }

    public UserMessageStatusList(List<UserMessageStatus> items) {
        super("ArrayOfUserMessageStatus", items);
    }

    @Override
    public String getItemName() {
        return "UserMessageStatus";
    }

    @Override
    public String getItemNamespace() {
        return "http://schemas.vendor.example/2009/01/Mobile";
    }
}
