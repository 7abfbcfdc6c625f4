package app.core.session;

/**
 * Created once by each CredentialsManager as it starts. The session it opens is the manager's
 * own credentials, so there is nothing further to set up here.
 */
public class SessionBootstrap
{
    public SessionBootstrap()
    {
    }
}
