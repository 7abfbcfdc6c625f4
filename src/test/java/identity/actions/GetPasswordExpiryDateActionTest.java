package identity.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.auth.account.AccountCredentials;
import app.task.TaskTestSupport;

import com.renvaro.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signed-in account's password expiry is fetched from the Identity service; without the
 * service the action fails and keeps the cause.
 */
@RunWith(RobolectricTestRunner.class)
public class GetPasswordExpiryDateActionTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    @Test
    public void fetchesTheExpiryAndReportsAnUnreachableService() throws Exception
    {
        AccountCredentials credentials = TaskTestSupport.signIn("tenant", "Tenant123");
        assertTrue(credentials.operations.run(new GetPasswordExpiryDateAction(credentials)));

        // the office stops offering Identity; closing it would cut off the sign-in's queued requests
        server.office.disabledServices.add("Identity");
        GetPasswordExpiryDateAction action = new GetPasswordExpiryDateAction(credentials);
        assertFalse(credentials.operations.run(action));
        assertNotNull(action.getError());
    }
}
