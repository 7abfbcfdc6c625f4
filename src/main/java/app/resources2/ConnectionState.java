/*
 * Five named connection states, declared in ordinal order from Offline to Active.
 */
package app.resources2;

public enum ConnectionState
{
    Offline,

    Connecting,

    Disrupted,

    Online,

    Active
}
