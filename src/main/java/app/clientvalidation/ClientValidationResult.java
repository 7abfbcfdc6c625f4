package app.clientvalidation;

import app.services.trust.SoapComplexType;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class ClientValidationResult extends SoapComplexType
{
    public String message;
    public String updateUrl;
    public boolean validationSucceeded;

    public ClientValidationResult()
    {
        super("ClientValidationResult");
    }

    /**
     * Three indexed fields, 0 to 2, kept in the same order in all three switches. No other index
     * is accepted.
     */
    @Override
    public int c()
    {
        return 3;
    }

    @Override
    public void a(int i, Hashtable hashtable, g_2 pInfo)
    {
        switch (i)
        {
            case 0:
                pInfo.b = "Message";
                pInfo.f = g_2.j;
                break;

            case 1:
                pInfo.b = "UpdateUrl";
                pInfo.f = g_2.j;
                break;

            case 2:
                pInfo.b = "ValidationSucceeded";
                pInfo.f = g_2.m;
                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object b(int i)
    {
        switch (i)
        {
            case 0:
                return message;

            case 1:
                return updateUrl;

            case 2:
                // Autoboxed to Boolean, and the setter below expects the same type back.
                return validationSucceeded;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int i, Object o)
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
                // On unboxing, null throws NullPointerException and a non-Boolean throws
                // ClassCastException. The previous value is then left in place.
                validationSucceeded = (Boolean) o;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
