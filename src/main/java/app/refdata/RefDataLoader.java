/*
 * Subscriber constructed with the name "RefData": each notification it executes starts a reference
 * update through Application.referenceUpdateService, then is passed unchanged to
 * NotificationSubscriber.publish.
 */
package app.refdata;

import app.resources2.NotificationSubscriber;
import app.sync.notification.NotificationInfo;

import com.renvaro.selfservice.Application;

public class RefDataLoader extends NotificationSubscriber {

    public RefDataLoader() {
        super("RefData");
    }

    @Override
    public void execute(NotificationInfo info) {
        Application.referenceUpdateService.startUpdate();
        NotificationSubscriber.publish(info);
    }
}
