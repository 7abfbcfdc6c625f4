/*
 * Array class used to read the status-update reply, holding UserMessageStatus entries under the
 * name ArrayOfUserMessageStatus. Its item namespace differs from that of UserMessageStatusList,
 * which uses the same outer name for outgoing requests.
 */
package app.messaging2;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

public class UserMessageStatusArray extends SoapArrayType<UserMessageStatus> {
    public UserMessageStatusArray() {
        super("ArrayOfUserMessageStatus");
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return UserMessageStatus.class;
    }

    @Override
    public String getItemName() {
        return "UserMessageStatus";
    }

    @Override
    public String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";
    }
}
