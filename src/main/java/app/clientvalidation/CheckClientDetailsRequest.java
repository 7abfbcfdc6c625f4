package app.clientvalidation;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class CheckClientDetailsRequest extends ServiceRequest
{
    public ClientDetails clientDetails;

    /**
     * Resolves to the namespace plus "/IClientValidation/CheckClientDetails". The prefix must stay
     * equal to the namespace passed in the constructor.
     */
    public static final String soapAction =
            "http://schemas.vendor.example/2009/01/Mobile" + "/IClientValidation/" + "CheckClientDetails";

    public CheckClientDetailsRequest()
    {
        super("http://schemas.vendor.example/2009/01/Mobile","CheckClientDetails");
    }

    /**
     * One indexed field, so only index 0 is handled by a and b below.
     */
    @Override
    public int c()
    {
        return 1;
    }

    @Override
    public void a(int i, Hashtable typetable, g_2 pInfo)
    {
        switch(i)
        {
            // Uses the same namespace as the constructor and soapAction.
            case 0:
                pInfo.c = "http://schemas.vendor.example/2009/01/Mobile";
                pInfo.b = "clientDetails";
                pInfo.f = ClientDetails.class;

                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object b(int i)
    {
        switch(i)
        {
            case 0:
                return clientDetails;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void a(int i, Object o)
    {
        switch(i)
        {
            case 0:
                clientDetails = (ClientDetails) o;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
