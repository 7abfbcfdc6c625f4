/*
 * Names the GetEncryptionKey call; it adds no arguments or overrides of its own.
 */
package app.identity;

import app.services.trust.ServiceRequest;

public class GetEncryptionKeyRequest extends ServiceRequest
{
	public GetEncryptionKeyRequest()
	{
		super("GetEncryptionKey");
	}
}
