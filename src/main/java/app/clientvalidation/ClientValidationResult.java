/*
 * Holds the server's verdict on a client check: a message, an update URL and a success flag.
 * ksoap2 fills these through setProperty when a CheckClientDetails reply is parsed. Indexes 0, 1
 * and 2 map to Message, UpdateUrl and ValidationSucceeded in all three accessor methods.
 */
package app.clientvalidation;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class ClientValidationResult extends SoapComplexType
{
    public String message;
    public String updateUrl;
    /**
     * Defaults to false, so a reply that never sets ValidationSucceeded reads as a failed check.
     */
    public boolean validationSucceeded;

    public ClientValidationResult()
    {
        super("ClientValidationResult");
    }

    @Override
    public int getPropertyCount()
    {
        return 3;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo pInfo)
    {
        switch (i)
        {
            case 0:
                pInfo.name = "Message";
                pInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case 1:
                pInfo.name = "UpdateUrl";
                pInfo.type = PropertyInfo.STRING_CLASS;
                break;

            case 2:
                pInfo.name = "ValidationSucceeded";
                pInfo.type = PropertyInfo.BOOLEAN_CLASS;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int i)
    {
        switch (i)
        {
            case 0:
                return message;

            case 1:
                return updateUrl;

            case 2:
                // Autoboxed to Boolean for the serializer.
                return validationSucceeded;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int i, Object o)
    {
        switch (i)
        {
            case 0:
                message = (String) o;
                break;

            case 1:
                updateUrl = (String) o;
                break;

            case 2:
                // Expects a Boolean, matching the BOOLEAN_CLASS type declared for index 2.
                validationSucceeded = (Boolean) o;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
