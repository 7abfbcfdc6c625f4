/*
 * Models one name/value string pair for SOAP serialization and exposes its two fields by index.
 * getPropertyInfo gives each index its element name, namespace and string type, getProperty reads
 * the field, setProperty writes it, and getPropertyCount bounds the indices.
 */
package app.identity;

import app.services.trust.SoapComplexType;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class NameValuePair extends SoapComplexType {
    public String name;
    public String value;

    public NameValuePair() {
        super("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", "NameValuePair");
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        switch(index) {
            case 0:
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                info.name = "Name";
                info.type = PropertyInfo.STRING_CLASS;
                break;
            case 1:
                info.namespace = "http://schemas.datacontract.org/2004/07/FirstTouch.Identity";
                info.name = "Value";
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
                return this.name;
            case 1:
                return this.value;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        String s;
        switch(index) {
            case 0:
                s = "";
                if(value != null) {
                    s = (String)value;
                }

                this.name = s;
                break;
            case 1:
                s = "";
                if(value != null) {
                    s = (String)value;
                }

                this.value = s;
                break;
            default:
                throw new IndexOutOfBoundsException();
        }

    }

    @Override
    public int getPropertyCount() {
        return 2;
    }
}
