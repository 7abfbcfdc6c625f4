/*
 * Kinds of file a manifest entry reports through getFileType.
 */
package app.referencedata;

public enum ArchiveType {
	Binary, Database, Resource, LaunchWidget, Archive;
}
