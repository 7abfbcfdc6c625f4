/*
 * Wraps one ClientDetails as the body of the CheckClientDetails SOAP operation, exposing it to the
 * ksoap2 serializer as a single indexed property. The serializer calls getPropertyCount, then
 * getPropertyInfo for each index to get the element name, namespace and type, and getProperty to
 * get the value. setProperty is the reverse path, used when a body is parsed.
 */
package app.clientvalidation;

import app.services.trust.ServiceRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class CheckClientDetailsRequest extends ServiceRequest
{
    public ClientDetails clientDetails;

    /**
     * The action URI joins the namespace, the contract interface segment and the operation name.
     * ClientValidationService passes it to invoke.
     */
    public static final String soapAction =
            "http://schemas.vendor.example/2009/01/Mobile" + "/IClientValidation/" + "CheckClientDetails";

    public CheckClientDetailsRequest()
    {
        super("http://schemas.vendor.example/2009/01/Mobile","CheckClientDetails");
    }

    @Override
    public int getPropertyCount()
    {
        return 1;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable typetable, PropertyInfo pInfo)
    {
        switch(i)
        {
            case 0:
                pInfo.namespace = "http://schemas.vendor.example/2009/01/Mobile";
                pInfo.name = "clientDetails";
                pInfo.type = ClientDetails.class;

                break;

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public Object getProperty(int i)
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
    public void setProperty(int i, Object o)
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
