/*
 * Per-file states tracked while reference files are checked, downloaded, applied or removed.
 */
package app.deploy;

public enum FileStatus
{
	Unknown,
	UpToDate,
	AwaitingUpdate,
	Downloading,
	Downloaded,
	UpdateFailed,
	NotRequired,
	NotRequiredInUse,
	Missing;
}
