/*
 * Looks up icon drawables by name: first among downloaded resource files, then among the
 * application's drawable ids, then under the bundled assets folder "images". getImage performs
 * every lookup and returns null when nothing matches. The form and quick-action helpers try the
 * name with a hyphen and the name as given, then an underscored, lower-case variant.
 */
package app.resources3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import app.dialog.BaseApplication;
import app.logging.ResourceFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * A utility class for obtaining form icons.
 *
 */
public final class FormImages
{
    /**
     * Returns a icon associated with a particular form.
     */
    public static Drawable getFormIcon(String formName, Activity context)
    {
        Log.v("FormImages", "Asked for form icon image for form: " + formName);
        String fico = "fico-" + formName;
        // For "Pay Rent" the two names tried are "fico-Pay Rent" and then "fico_pay_rent";
        // Locale.ENGLISH keeps the lower-casing the same whatever the device's language.
        String fico2 = "fico_" + formName.replace(' ', '_').toLowerCase(Locale.ENGLISH);
        Drawable image = getImage(fico, context);
        if (image == null)
            image = getImage(fico2, context);
        return image;
    }


    public static Drawable getImage(String name, Activity context)
    {
        Log.v("FormImages", "Asked for image of name: " + name);

        Drawable rv = null;

        // When a resource file exists, this branch returns directly, so a missing file yields null
        // without falling back to drawables or assets.
        if (ResourceFileManager.hasResourceWithExtension(name))
        {
            try
            {
                File image = ResourceFileManager.findResourceFile(name);


                BitmapFactory.Options bfOptions=new BitmapFactory.Options();
                // Marks the decoded bitmap as high density (hdpi), which the BitmapDrawable then
                // uses when sizing it for the screen.
                bfOptions.inDensity= DisplayMetrics.DENSITY_HIGH;
                Bitmap myImage = BitmapFactory.decodeFile(image.getPath(),bfOptions);
                rv = new BitmapDrawable(context.getResources(),myImage);

                Log.v("FormImages", "Found image name: " + name + " in ref data");
                return rv;
            }
            catch (FileNotFoundException e)
            {
                return null;
            }
        } else
        {
            BaseApplication myApp = (BaseApplication) context.getApplication();
            // Both lookups need an exact match on the full name, with prefix and case included.
            if(myApp.drawableIds.containsKey(name)) {
                rv = myApp.getResources().getDrawable(myApp.drawableIds.get(name));
            }
            else if(myApp.imageAssets.contains(name)) {
                // try-with-resources closes the asset stream, and a read failure leaves rv null so
                // the miss is logged below.
                try (InputStream stream=myApp.getAssets().open("images" + "/" + name)) {
                    rv = Drawable.createFromStream(stream, null);
                } catch (IOException ignored) {
                }
            }
        }

        if (rv == null)
        {
            Log.v("FormImages", "Failed to find image " + name);
        }
        else
        {
            Log.v("FormImages", "Found image " + name + " in assets/drawables");
        }

        return rv;
    }

    /**
     * Returns a icon associated with a particular form's quick action.
     */
    public static Drawable getQuickActionIcon(String formName, Activity context)
    {
        Log.v("FormImages", "Asked for quick action image for form: " + formName);
        String quico = "quico-" + formName;
        // For "Pay Rent" this tries "quico-Pay Rent", then "quico_pay_rent".
        String quico2 = "quico_" + formName.replace(' ', '_').toLowerCase(Locale.ENGLISH);
        Drawable image = getImage(quico, context);
        if (image == null)
            image = getImage(quico2, context);
        return image;
    }
}
