package app.dialog;

/**
 * Adds nothing to DefaultMenuDelegate; BaseMenuActivity installs it.
 */
public class FallbackMenuDelegate extends DefaultMenuDelegate {
    public FallbackMenuDelegate(b.b.k.h_2 appCompatActivity) {
        super(appCompatActivity);
    }
}
