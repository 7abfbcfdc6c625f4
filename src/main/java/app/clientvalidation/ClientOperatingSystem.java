/*
 * Lists the client platforms that ClientDetails can report; each travels as its constant name.
 */
package app.clientvalidation;

public enum ClientOperatingSystem
{
    Android,
    IOS,
    WindowsPhone,
    WindowsRT
}
