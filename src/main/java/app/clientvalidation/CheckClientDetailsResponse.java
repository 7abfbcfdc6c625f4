/*
 * Receives the body of a CheckClientDetails reply. During parsing, ksoap2 calls setProperty(0,
 * ...) with the decoded CheckClientDetailsResult, and the value is kept in result for
 * ClientValidationService to return.
 */
package app.clientvalidation;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class CheckClientDetailsResponse extends ComplexRequest
{
    /**
     * Null until setProperty(0) runs, so it stays null if the reply carries no result element.
     */
    public ClientValidationResult result;

    public CheckClientDetailsResponse()
    {
        super("CheckClientDetailsResponse");
    }

    @Override
    public int getPropertyCount()
    {
        return 1;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo propertyInfo)
    {
        switch (i)
        {
            case 0:
                // No namespace is set for this property, unlike the request's clientDetails
                // property.
                propertyInfo.name = "CheckClientDetailsResult";
                propertyInfo.type = ClientValidationResult.class;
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
                return result;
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
                result = (ClientValidationResult)o;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
