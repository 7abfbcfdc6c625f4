/*
 * Declares an abstract base class that has no fields or methods.
 */
package app.deploy;

public abstract class AbstractDownloadState
{
    
}
