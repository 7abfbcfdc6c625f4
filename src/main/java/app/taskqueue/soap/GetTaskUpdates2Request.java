/*
 * GetTaskUpdates2 request; all properties are inherited from TaskUpdatesRequestBase.
 */
package app.taskqueue.soap;

public class GetTaskUpdates2Request extends TaskUpdatesRequestBase {
    public static final String NAME="GetTaskUpdates2";

    public GetTaskUpdates2Request() {
        super(NAME);
    }
}
