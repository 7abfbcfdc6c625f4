package app.signature;

/**
 * Told by the signature pad when the user starts to sign.
 */
public interface SignatureListener {
    void onStart();
}
