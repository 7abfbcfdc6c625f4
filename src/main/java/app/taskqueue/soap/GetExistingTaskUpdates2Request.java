/*
 * GetExistingTaskUpdates2 request; every property comes from TaskUpdatesRequestBase, which
 * receives NAME.
 */
package app.taskqueue.soap;

public class GetExistingTaskUpdates2Request extends TaskUpdatesRequestBase {
    public static final String NAME="GetExistingTaskUpdates2";

    public GetExistingTaskUpdates2Request() {
        super(NAME);
    }
}
