/*
 * Wraps each operation of a SOAP identity service in a method that follows one sequence. The
 * method fills a request object, builds a message with buildRequest, and registers the response
 * types the reply should be read into. It then calls invoke with the operation's action string and
 * casts soapMessage.bodyIn to the expected response class. Connection details and credentials pass
 * through the constructor to ServiceClient, and each call builds its own SoapMessage, so methods
 * share no request state. A ClassCastException while invoking or reading the body becomes
 * InvalidResultException, and both authentication calls turn fault code 54004 into
 * NonRetryableAuthException.
 */
package app.identity;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ServiceFaultException;
import com.renvaro.services.identity.NonRetryableAuthException;

import app.services.trust.ComplexRequest;
import app.services.trust.FaultInfo;
import app.services.trust.ServiceClient;
import app.services.trust.SoapMessage;

import org.joda.time.DateTime;
import lombok.SneakyThrows;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class IdentityClient extends ServiceClient {

    /**
     * Passes every argument unchanged to ServiceClient; this class keeps no fields of its own.
     */
    public IdentityClient(URL url, boolean algorithm, String apiKey, String apiSecret) {
        super(url, algorithm, apiKey, apiSecret);
    }

    /**
     * Returns authenticateUserResult from the reply, or an empty string when no body came back; a
     * reply whose field is null still yields null. A fault with code 54004 is rethrown as
     * NonRetryableAuthException wrapping the original, and any other fault is rethrown unchanged.
     */
    public String authenticateUser(String username, String password) throws InvalidResultException, ServiceFaultException, NonRetryableAuthException {
        try {
            AuthenticateUserRequest authUserRequest = new AuthenticateUserRequest();
            authUserRequest.userName = username;
            authUserRequest.password = password;
            SoapMessage soapMessage = this.buildRequest(authUserRequest, true);
            // The mapping is added before invoke so it is in place when the reply is read into
            // bodyIn.
            soapMessage.addMapping("http://tempuri.org/", "AuthenticateUserResponse", AuthenticateUserResponse.class, null);
            ComplexRequest complexRequest = null;
            try {
                this.invoke(soapMessage, "http://tempuri.org/IIdentityService/AuthenticateUser");
                // A null body leaves complexRequest null instead of failing the cast, while a body
                // of another type throws ClassCastException here.
                complexRequest = soapMessage.bodyIn != null ? (ComplexRequest) soapMessage.bodyIn : null;
            } catch (ClassCastException e) {
                throw new InvalidResultException(e);
            }
            // This narrowing cast sits outside the inner try, so a ClassCastException from it is
            // not converted to InvalidResultException.
            AuthenticateUserResponse authenticateUserResponse = (AuthenticateUserResponse) complexRequest;
            String result = authenticateUserResponse != null ? authenticateUserResponse.authenticateUserResult : "";
            return result;
        } catch (ServiceFaultException e) {
            FaultInfo faultInfo = e.fault;
            // Fault code 54004 is an authentication failure that is not retried
            if (faultInfo != null && faultInfo.code == 54004) {
                throw new NonRetryableAuthException(e);
            } else {
                throw e;
            }
        }
    }

    /**
     * Returns the user field of the reply, or null when no body came back. Two mappings are
     * registered: one for the response wrapper and one that reads the nested GetUserResult
     * element, in the data-contract namespace, as UserInfo.
     */
    public UserInfo getUser(String username) throws InvalidResultException {
        GetUserRequest getUserRequest = new GetUserRequest();
        getUserRequest.userName = username;
        SoapMessage soapMessage = this.buildRequest(getUserRequest, true);
        soapMessage.addMapping("http://tempuri.org/", "GetUserResponse", GetUserResponse.class, null);
        soapMessage.addMapping("http://schemas.datacontract.org/2004/07/FirstTouch.Identity", "GetUserResult", UserInfo.class, null);
        ComplexRequest complexRequest = null;
        try {
            this.invoke(soapMessage, "http://tempuri.org/IIdentityService/GetUser");
            complexRequest = soapMessage.bodyIn != null ? (ComplexRequest) soapMessage.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }

        GetUserResponse getUserResponse = (GetUserResponse)complexRequest;
        UserInfo result = getUserResponse != null ? getUserResponse.user : null;
        return result;
    }

    /**
     * Returns null when no body came back, but an empty list when the reply carries no
     * permissions. The returned list is the response object's own field, not a copy.
     */
    public List<Permission> getUserPermissions(String username) throws InvalidResultException {
        GetUserPermissionsRequest getUserPermissionsRequest = new GetUserPermissionsRequest();
        getUserPermissionsRequest.userName = username;
        SoapMessage soapMessage = this.buildRequest(getUserPermissionsRequest, true);
        // Mapping setup is delegated to GetUserPermissionsResponse.registerTypes in place of the
        // inline addMapping calls used by the single-value operations.
        GetUserPermissionsResponse.registerTypes(soapMessage);
        ComplexRequest complexRequest = null;

        try {
            this.invoke(soapMessage, "http://tempuri.org/IIdentityService/GetUserPermissions");
            complexRequest = soapMessage.bodyIn != null ? (ComplexRequest)soapMessage.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }

        GetUserPermissionsResponse getUserPermissionsResponse = (GetUserPermissionsResponse)complexRequest;
        List<Permission> result = null;
        if(getUserPermissionsResponse != null) {
            if(getUserPermissionsResponse.permissions == null) {
                getUserPermissionsResponse.permissions = new ArrayList<>();
            }

            result = getUserPermissionsResponse.permissions;
        }

        return result;
    }

    /**
     * Unlike getUserPermissions, this never returns null. A missing body yields a new empty list,
     * and a null properties field is replaced on the response by an empty list before that list is
     * returned.
     */
    public List<NameValuePair> getUserProperties(String username) throws InvalidResultException {
        GetUserPropertiesRequest getUserPropertiesRequest = new GetUserPropertiesRequest();
        getUserPropertiesRequest.userName = username;
        SoapMessage soapMessage = this.buildRequest(getUserPropertiesRequest, true);
        GetUserPropertiesResponse.registerTypes(soapMessage);
        ComplexRequest complexRequest = null;

        try {
            this.invoke(soapMessage, "http://tempuri.org/IIdentityService/GetUserProperties");
            complexRequest = soapMessage.bodyIn != null ? (ComplexRequest)soapMessage.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }

        GetUserPropertiesResponse getUserPropertiesResponse = (GetUserPropertiesResponse)complexRequest;
        List<NameValuePair> result;
        if(getUserPropertiesResponse == null) {
            result = new ArrayList<>();
        } else {
            if(getUserPropertiesResponse.properties == null) {
                getUserPropertiesResponse.properties = new ArrayList<>();
            }

            result = getUserPropertiesResponse.properties;
        }

        return result;
    }

    /**
     * Sends the caller's AuthenticationDetails as the request payload and returns
     * authenticateResult from the reply, or null when no body came back. Fault handling matches
     * authenticateUser, so code 54004 surfaces as NonRetryableAuthException.
     */
    public AuthenticationResult authenticate(AuthenticationDetails authenticationDetails) throws InvalidResultException, ServiceFaultException, NonRetryableAuthException {
        try {
            AuthenticateRequest authenticateRequest = new AuthenticateRequest();
            authenticateRequest.authenticationDetails = authenticationDetails;
            SoapMessage soapMessage = this.buildRequest(authenticateRequest, true);
            soapMessage.addMapping("http://tempuri.org/", "AuthenticateResponse", AuthenticateResponse.class, null);
            // Maps the nested AuthenticateResult element to AuthenticationResult alongside the
            // wrapper mapping, so the inner result is read as that class.
            soapMessage.addMapping("http://tempuri.org/", "AuthenticateResult", AuthenticationResult.class, null);
            ComplexRequest complexRequest = null;

            try {
                this.invoke(soapMessage, "http://tempuri.org/IIdentityService/Authenticate");
                complexRequest = soapMessage.bodyIn != null ? (ComplexRequest) soapMessage.bodyIn : null;
            } catch (ClassCastException e) {
                throw new InvalidResultException(e);
            }

            AuthenticateResponse authenticateResponse = (AuthenticateResponse) complexRequest;
            AuthenticationResult result = authenticateResponse == null ? null : authenticateResponse.authenticateResult;
            return result;
        } catch (ServiceFaultException e) {
            FaultInfo faultInfo = e.fault;
            if (faultInfo != null && faultInfo.code == 54004) {
                throw new NonRetryableAuthException(e);
            } else {
                throw e;
            }
        }
    }

    /**
     * Takes no input, and no request fields are assigned here. Returns the encryptionKey bytes, or
     * null when either the body or the key is absent.
     */
    public byte[] getEncryptionKey() throws InvalidResultException {
        GetEncryptionKeyRequest getEncryptionKeyRequest = new GetEncryptionKeyRequest();
        SoapMessage soapMessage = this.buildRequest(getEncryptionKeyRequest, true);
        soapMessage.addMapping("http://tempuri.org/", "GetEncryptionKeyResponse", GetEncryptionKeyResponse.class, null);
        ComplexRequest complexRequest = null;

        try {
            this.invoke(soapMessage, "http://tempuri.org/IIdentityService/GetEncryptionKey");
            complexRequest = soapMessage.bodyIn != null ? (ComplexRequest)soapMessage.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }

        GetEncryptionKeyResponse getEncryptionKeyResponse = (GetEncryptionKeyResponse)complexRequest;
        byte[] result = null;
        if(getEncryptionKeyResponse != null) {
            result = getEncryptionKeyResponse.encryptionKey;
        }

        return result;
    }

    /**
     * Returns nothing, so success is shown only by the call completing without an exception.
     */
    public void changePassword(String username, String oldPassword, String newPassword) throws InvalidResultException {
        ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
        changePasswordRequest.userName = username;
        changePasswordRequest.oldPassword = oldPassword;
        changePasswordRequest.newPassword = newPassword;
        SoapMessage soapMessage = this.buildRequest(changePasswordRequest, true);
        soapMessage.addMapping("http://tempuri.org/", "ChangePasswordResponse", ChangePasswordResponse.class, null);
        ComplexRequest complexRequest = null;

        try {
            this.invoke(soapMessage, "http://tempuri.org/IIdentityService/ChangePassword");
            complexRequest = soapMessage.bodyIn != null ? (ComplexRequest)soapMessage.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }
    }

    @SneakyThrows
    public DateTime getPasswordExpiryTime(String username) {
        GetPasswordExpiryTimeRequest getPasswordExpiryTimeRequest = new GetPasswordExpiryTimeRequest();
        getPasswordExpiryTimeRequest.userName = username;
        SoapMessage soapMessage = this.buildRequest(getPasswordExpiryTimeRequest, true);
        soapMessage.addMapping("http://tempuri.org/", "GetPasswordExpiryTimeResponse", GetPasswordExpiryTimeResponse.class, null);
        ComplexRequest complexRequest = null;

        try {
            this.invoke(soapMessage, "http://tempuri.org/IIdentityService/GetPasswordExpiryTime");
            complexRequest = soapMessage.bodyIn != null ? (ComplexRequest)soapMessage.bodyIn : null;
        } catch (ClassCastException e) {
            throw new InvalidResultException(e);
        }

        GetPasswordExpiryTimeResponse getPasswordExpiryTimeResponse = (GetPasswordExpiryTimeResponse)complexRequest;
        // Returns the expiry as a Joda DateTime, or null when no body came back or the field is
        // unset.
        DateTime result = getPasswordExpiryTimeResponse != null ? getPasswordExpiryTimeResponse.passwordExpiryTime : null;
        return result;
    }
}
