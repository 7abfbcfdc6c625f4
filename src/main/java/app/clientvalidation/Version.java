package app.clientvalidation;

import app.services.trust.SoapComplexType;

import h.d.a.c.g_2;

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
     * Parameters run major, minor, build, revision, but indices run build, major, minor, revision.
     * For example, new Version(1, 2, 3, 4) gives major 1 and build 3, and b(0) returns 3.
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

    /**
     * Four indexed fields, 0 to 3. Every case sets the same System data contract namespace.
     */
    @Override
    public int c()
    {
        return 4;
    }

    @Override
    public void a(int i, Hashtable typetable, g_2 pInfo)
    {
        switch (i)
        {
            // Names here carry a leading underscore, unlike the elements of the other types.
            case 0:
                pInfo.c = "http://schemas.datacontract.org/2004/07/System";
                pInfo.b = "_Build";
                pInfo.f = g_2.k;
                break;

            case 1:
                pInfo.c = "http://schemas.datacontract.org/2004/07/System";
                pInfo.b = "_Major";
                pInfo.f = g_2.k;
                break;

            case 2:
                pInfo.c = "http://schemas.datacontract.org/2004/07/System";
                pInfo.b = "_Minor";
                pInfo.f = g_2.k;
                break;

            case 3:
                pInfo.c = "http://schemas.datacontract.org/2004/07/System";
                pInfo.b = "_Revision";
                pInfo.f = g_2.k;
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
    public void a(int i, Object o)
    {
        switch (i)
        {
            case 0:
                // A null value throws NullPointerException on unboxing, and a non-Integer throws
                // ClassCastException. The field then keeps its old value.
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
