/*
 * Checks how IdentityClient turns the stub office's identity faults into exceptions. A wrong
 * password surfaces as a NonRetryableAuthException wrapping the ServiceFaultException, and a call
 * made with a token the office has expired raises SecurityTokenExpiredException. The class rule
 * shares one stub office across both tests, so each test adds its own user.
 */
package app.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.services.trust.StubServerRule;

import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.NonRetryableAuthException;

import org.junit.ClassRule;
import org.junit.Test;

public class IdentityClientTest
{
    @ClassRule
    public static final StubServerRule office = new StubServerRule();

    @Test
    public void wrongPasswordIsNotRetried() throws Exception
    {
        office.server.office.addUser("sam", "Secret123");
        try
        {
            // The token is empty, as in StubServerRule.signIn, because this is the call that
            // obtains a token.
            new IdentityClient(office.url("Identity"), false, "sam", "").authenticateUser("sam", "wrong");
            fail();
        }
        catch (NonRetryableAuthException e)
        {
            // The cause is the service fault itself, carrying the code expected for the refused
            // password.
            assertEquals(54004, ((ServiceFaultException) e.getCause()).fault.code);
        }
    }

    @Test(expected = SecurityTokenExpiredException.class)
    public void expiredTokenIsRaisedAsSuch() throws Exception
    {
        office.server.office.addUser("kim", "Secret123");
        String token = office.signIn("kim", "Secret123");
        // Expiring the token after sign-in makes it valid when issued but refused on the next
        // call.
        office.server.office.expireTokens("kim");

        new IdentityClient(office.url("Identity"), false, "kim", token).getUserPermissions("kim");
    }
}
