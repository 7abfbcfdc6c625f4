/*
 * Five validation outcomes, with Unknown first, carried to ValidationListener by
 * ValidationAdapter.
 */
package app.resources2;

public enum ValidationStatus
{
    Unknown,
    Valid,

    Invalid,
    Missing,

    Local
}
