package com.renvaro.selfservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.task.TaskTestSupport;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lock screen shown after inactivity stays for a wrong password and closes for the password
 * the tenant signed in with.
 */
@RunWith(RobolectricTestRunner.class)
public class ReauthenticateActivityTest
{
    private StubServer server;

    @Before
    public void setUp() throws Exception
    {
        server = TaskTestSupport.startUp();
        TaskTestSupport.signIn("tenant", "Tenant123");
    }

    @After
    public void tearDown()
    {
        TaskTestSupport.shutDown(server);
    }

    @Test
    public void acceptsOnlyTheSignedInPassword()
    {
        ReauthenticateActivity lock = Robolectric.buildActivity(ReauthenticateActivity.class).setup().get();
        TextView password = (TextView) lock.findViewById(R.id.reauthenticate_password);

        password.setText("Tenant124");
        lock.findViewById(R.id.reauthenticate_login).performClick();
        assertFalse(lock.isFinishing());

        password.setText("Tenant123");
        lock.findViewById(R.id.reauthenticate_login).performClick();
        assertTrue(lock.isFinishing());
    }
}
