package app.identity;

/**
 * Constant names are the strings exchanged by AuthenticationResult, so renaming one changes what
 * it accepts.
 */
public enum ResultCode
{
	/// <summary>
	/// Authentication succeeded.
	/// </summary>
	Succeeded,
	/// <summary>
	/// Additional verification is required.
	/// </summary>
	AdditionalVerificationRequired,
}
