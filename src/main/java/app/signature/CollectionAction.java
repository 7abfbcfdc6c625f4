/*
 * Kinds of change that a CollectionChangedArgs event can report.
 */
package app.signature;

public enum CollectionAction {
    Add,
    Remove,
    Replace,
    Reset
}
