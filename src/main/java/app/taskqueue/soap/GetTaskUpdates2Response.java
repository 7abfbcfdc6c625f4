/*
 * Reply to GetTaskUpdates2; TaskUpdatesResponseBase reads its update list under the name from
 * getResultName. Call registerTypes on the envelope before invoking. It maps the reply to this
 * class and its result to TaskUpdateInfoList through the static resultDescriptor.
 */
package app.taskqueue.soap;

import app.services.trust.SoapMessage;

public class GetTaskUpdates2Response extends TaskUpdatesResponseBase {
    public static final String NS="http://tempuri.org/";
    public static final String NAME="GetTaskUpdates2Response";

    public GetTaskUpdates2Response() {
        super(NAME);
    }

    @Override
    public String getResultName() {
        return "GetTaskUpdates2Result";
    }

    public static void registerTypes(SoapMessage envelope) {
        envelope.addMapping(NS,NAME,GetTaskUpdates2Response.class,null);
        envelope.addMapping(NS,"GetTaskUpdates2Result",TaskUpdateInfoList.class,resultDescriptor);
    }

    public static TaskUpdateInfoDescriptor resultDescriptor=new TaskUpdateInfoDescriptor("GetTaskUpdates2Result");
}
