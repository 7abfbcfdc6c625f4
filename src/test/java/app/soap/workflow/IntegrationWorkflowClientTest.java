/*
 * Checks IntegrationWorkflowClient.processRequest against the stub office. The office answers a
 * request name from a template, filling ${Repair} from the request JSON and ${user} with the
 * signed-in user, so "jo" and "RR-1" appear in the answer.
 */
package app.soap.workflow;

import static org.junit.Assert.assertEquals;

import app.services.trust.StubServerRule;

import org.joda.time.DateTime;
import org.junit.ClassRule;
import org.junit.Test;

public class IntegrationWorkflowClientTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void requestIsProcessed() throws Exception
    {
        office.server.office.addUser("jo", "Secret123");
        office.server.office.requestTemplates.put("Repair.Chase", "{\"Status\":\"Chased\",\"Repair\":\"${Repair}\",\"Tenant\":\"${user}\"}");
        // The service address comes from Discovery and the token from Identity, both through the
        // rule, before the client is built.
        IntegrationWorkflowClient client = new IntegrationWorkflowClient(office.url("Integration Workflow"), false, "jo", office.signIn("jo", "Secret123"));

        String answer = client.processRequest("Repair.Chase", "{\"Repair\":\"RR-1\"}", DateTime.now());

        assertEquals("{\"Status\":\"Chased\",\"Repair\":\"RR-1\",\"Tenant\":\"jo\"}", answer);
    }
}
