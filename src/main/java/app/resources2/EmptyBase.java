/*
 * Class with no members, so instances carry only what Object provides.
 */
package app.resources2;

public class EmptyBase
{
}
