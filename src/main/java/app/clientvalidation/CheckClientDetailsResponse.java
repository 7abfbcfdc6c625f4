package app.clientvalidation;

import app.services.trust.ComplexRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class CheckClientDetailsResponse extends ComplexRequest
{
    public ClientValidationResult result;

    public CheckClientDetailsResponse()
    {
        super("CheckClientDetailsResponse");
    }

    /**
     * Single indexed field. Any index other than 0 throws IndexOutOfBoundsException in every
     * method below.
     */
    @Override
    public int c()
    {
        return 1;
    }

    @Override
    public void a(int i, Hashtable hashtable, g_2 propertyInfo)
    {
        switch (i)
        {
            case 0:
                // Must match the "CheckClientDetailsResult" mapping that ClientValidationService
                // registers for ClientValidationResult.
                propertyInfo.b = "CheckClientDetailsResult";
                propertyInfo.f = ClientValidationResult.class;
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
                return result;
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
                // A value of another type throws ClassCastException.
                result = (ClientValidationResult)o;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
