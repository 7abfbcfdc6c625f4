/*
 * Models a permission record with four string fields that SOAP serialization reads and writes by
 * index 0 to 3. The order is action, displayName, externalName, resource, and it is the same
 * across getPropertyInfo, getProperty and setProperty. Equality and hashing use only action and
 * resource. For example, two permissions with action "read" and the same resource but different
 * display names are equal and collapse into one entry in a HashSet.
 */
package app.identity;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;
import java.util.Objects;

public class Permission extends SoapComplexType {
    public String action;
    public String displayName;
    public String externalName;
    public String resource;

    public Permission() {
        super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", "Permission");
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index) {
            case 0:
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                info.name = "Action";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                info.name = "DisplayName";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 2:
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                info.name = "ExternalName";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 3:
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                info.name = "Resource";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }

    }

    @Override
    public Object getProperty(int index) {
        switch(index) {
            case 0:
                return this.action;
            case 1:
                return this.displayName;
            case 2:
                return this.externalName;
            case 3:
                return this.resource;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public boolean equals(Object obj) {

        boolean flag = false;
        if(obj != null && obj instanceof Permission) {
            Permission permission = (Permission)obj;
            if(this == permission) {
                flag = true;
            } else {
                if (Objects.equals(this.action, permission.action) && Objects.equals(this.resource, permission.resource)) {
                    flag = true;
                }
            }
        }

        return flag;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.action, this.resource);
    }

    @Override
    public void setProperty(int index, Object value) {
        String s;
        switch(index) {
            case 0:
                s = null;
                if(value != null) {
                    s = (String)value;
                }

                this.action = s;
                break;
            case 1:
                s = null;
                if(value != null) {
                    s = (String)value;
                }

                this.displayName = s;
                break;
            case 2:
                s = null;
                if(value != null) {
                    s = (String)value;
                }

                this.externalName = s;
                break;
            case 3:
                s = null;
                if(value != null) {
                    s = (String)value;
                }

                this.resource = s;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }

    }

    @Override
    public int getPropertyCount() {
        return 4;
    }
}
