/*
 * Carries a four-part version number (major, minor, build, revision) as a SOAP complex type in the
 * data-contract System namespace. It is used as the Version element of ClientDetails. Its property
 * order is build, major, minor, revision, which differs from the constructor's argument order.
 */
package app.clientvalidation;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class Version extends SoapComplexType
{

    @SuppressWarnings("unused")
    public int build;
    @SuppressWarnings("unused")
    public int major;
    @SuppressWarnings("unused")
    public int minor;
    @SuppressWarnings("unused")
    public int revision;

    public Version()
    {
        super("Version");
    }

    /**
     * Arguments come in major, minor, build, revision order. For example, new Version(1, 2, 3, 4)
     * gives getProperty(0) = 3 (build), getProperty(1) = 1, getProperty(2) = 2 and getProperty(3)
     * = 4.
     */
    @SuppressWarnings("WeakerAccess")
    public Version(int major, int minor, int build, int revision)
    {
        super("Version");

        this.build = build;
        this.major = major;
        this.minor = minor;
        this.revision = revision;
    }

    @Override
    public int getPropertyCount()
    {
        return 4;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable typetable, PropertyInfo pInfo)
    {
        switch (i)
        {
            case 0:
                // Each part is sent as an underscore-prefixed element in the System namespace
                // rather than the vendor namespace.
                pInfo.namespace = "http://schemas.datacontract.org/2004/07/System";
                pInfo.name = "_Build";
                pInfo.type = PropertyInfo.INTEGER_CLASS;
                break;

            case 1:
                pInfo.namespace = "http://schemas.datacontract.org/2004/07/System";
                pInfo.name = "_Major";
                pInfo.type = PropertyInfo.INTEGER_CLASS;
                break;

            case 2:
                pInfo.namespace = "http://schemas.datacontract.org/2004/07/System";
                pInfo.name = "_Minor";
                pInfo.type = PropertyInfo.INTEGER_CLASS;
                break;

            case 3:
                pInfo.namespace = "http://schemas.datacontract.org/2004/07/System";
                pInfo.name = "_Revision";
                pInfo.type = PropertyInfo.INTEGER_CLASS;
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
                // Returned autoboxed as Integer, matching the declared INTEGER_CLASS.
                return build;

            case 1:
                return major;

            case 2:
                return minor;

            case 3:
                return revision;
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
                // Unboxes the parsed Integer. The index order here must stay build, major, minor,
                // revision, as in the other two methods.
                build = (Integer) o;
                break;

            case 1:
                major = (Integer) o;
                break;

            case 2:
                minor = (Integer) o;
                break;

            case 3:
                revision = (Integer) o;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
}
