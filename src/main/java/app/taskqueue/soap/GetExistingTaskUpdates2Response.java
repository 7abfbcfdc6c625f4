/*
 * Reply to GetExistingTaskUpdates2, whose task-update list TaskUpdatesResponseBase reads under the
 * element name returned by getResultName. registerTypes must run on an envelope before the call.
 * It maps the reply element to this class and the result element to TaskUpdateInfoList, described
 * by resultDescriptor.
 */
package app.taskqueue.soap;

import app.services.trust.SoapMessage;

public class GetExistingTaskUpdates2Response extends TaskUpdatesResponseBase {
    public static final String NS="http://tempuri.org/";
    public static final String NAME="GetExistingTaskUpdates2Response";

    public GetExistingTaskUpdates2Response() {
        super(NAME);
    }

    @Override
    public String getResultName() {
        return "GetExistingTaskUpdates2Result";
    }

    public static void registerTypes(SoapMessage envelope) {
        envelope.addMapping(NS,NAME,GetExistingTaskUpdates2Response.class,null);
        envelope.addMapping(NS,"GetExistingTaskUpdates2Result",TaskUpdateInfoList.class,resultDescriptor);
    }

    public static TaskUpdateInfoDescriptor resultDescriptor=new TaskUpdateInfoDescriptor("GetExistingTaskUpdates2Result");
}
