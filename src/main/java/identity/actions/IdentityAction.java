/*
 * Contract for one identity call: execute reports success, and getError gives the failure.
 */
package identity.actions;

public interface IdentityAction
{
  boolean execute();

  Exception getError();
}
