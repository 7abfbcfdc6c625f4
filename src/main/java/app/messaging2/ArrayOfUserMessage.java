/*
 * Array wrapper for the GetUserMessages result, with each entry a UserMessage element. It
 * overrides the item namespace, so entries sit in a data-contract namespace rather than in the
 * request namespace.
 */
package app.messaging2;

import app.services.trust.SoapArrayType;
import app.services.trust.SoapComplexType;

public class ArrayOfUserMessage extends SoapArrayType<UserMessage> {
    public ArrayOfUserMessage() {
        super("ArrayOfUserMessage");
    }

    @Override
    public Class<? extends SoapComplexType> getItemType() {
        return UserMessage.class;
    }

    @Override
    public String getItemName() {
        return "UserMessage";
    }

    @Override
    public String getItemNamespace() {
        return "http://schemas.datacontract.org/2004/07/FirstTouch.Messaging";
    }
}
