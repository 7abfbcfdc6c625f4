/*
 * Receives the encryption key from the GetEncryptionKey call. The key travels as Base64 text and
 * is held as raw bytes: setProperty decodes the incoming string and getProperty encodes the bytes
 * back, so both conversions use the same DEFAULT flags.
 */
package app.identity;

import android.util.Base64;

import app.services.trust.ComplexRequest;

import org.ksoap2.serialization.PropertyInfo;

import java.util.Hashtable;

public class GetEncryptionKeyResponse extends ComplexRequest
{
	public byte[] encryptionKey;

	public GetEncryptionKeyResponse()
	{
		super("GetEncryptionKeyResponse");
	}

	@Override
	public int getPropertyCount()
	{
		return 1;
	}

	@Override
	public Object getProperty(int index)
	{
		switch (index)
		{
			case 0:
				return this.encryptionKey == null ? null : Base64.encodeToString(this.encryptionKey, Base64.DEFAULT);
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
	{
		switch (index)
		{
			case 0:
				info.name = "GetEncryptionKeyResult";
				info.type = PropertyInfo.STRING_CLASS;
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public void setProperty(int index, Object value)
	{
		switch (index)
		{
			case 0:
				// The value is cast to String, so a non-string value throws ClassCastException;
				// for example, the text "AQID" decodes to the three bytes 1, 2, 3.
				this.encryptionKey = (value == null ? null : Base64.decode((String)value, Base64.DEFAULT));
				break;
			default:
				throw new IndexOutOfBoundsException();
		}
	}
}
