package app.devicesettings;

import app.services.trust.ServiceRequest;

import h.d.a.c.g_2;

import java.util.Hashtable;

public class GetAllDeviceSettingsRequest extends ServiceRequest
{
    public GetAllDeviceSettingsRequest()
    {
        super("GetAllDeviceSettings");
    }

    /**
     * Carries no fields, so every indexed method below throws IndexOutOfBoundsException for any
     * index, including 0.
     */
    @Override
    public int c()
    {
        return 0;
    }

    @Override
    public void a(int i, Hashtable typetable, g_2 pInfo)
    {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object b(int i)
    {
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void a(int i, Object o)
    {
        throw new IndexOutOfBoundsException();
    }
}
