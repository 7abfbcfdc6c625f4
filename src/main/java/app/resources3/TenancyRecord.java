package app.resources3;

import java.io.Serializable;

/**
 * The tenant's name and address that the launch screen hands to TenancyHeaderFragment under
 * "TENANCY".
 */
public class TenancyRecord implements Serializable
{
    public String tenantName;
    public String address;

    public TenancyRecord(String tenantName, String address)
    {
        this.tenantName = tenantName;
        this.address = address;
    }
}
