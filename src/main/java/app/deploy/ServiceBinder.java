package app.deploy;

import android.os.Binder;

import com.renvaro.business.referenceupdate.ReferenceUpdateService;

/**
 * Binder for the {@link ReferenceUpdateService}.
 */
public class ServiceBinder extends Binder {

    /**
     * Initializes a new instance of the {@link ServiceBinder} class.
     *
     * @param service Service which handles communication operations.
     */
    public ServiceBinder(ReferenceUpdateService service) {
        // A client bound in the same process gets the service instance through this field.
        this.service = service;
    }

    public final ReferenceUpdateService service;

}
