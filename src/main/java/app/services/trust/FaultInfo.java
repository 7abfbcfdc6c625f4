/*
 * Pairs the numeric error code and message that ServiceClient.throwFault reads from a service
 * fault.
 */
package app.services.trust;

public class FaultInfo {
    public int code;
    public String message;

    public FaultInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
