package com.prirerex.Android.entitlement;

/**
 * Plain holder; both fields stay null until something assigns them.
 */
public class RegisterDeviceResponse {

    /**
     * <p/>
     * The globally unique device identifier.
     */
    public String deviceId = null;

    /**
     * <p/>
     * The device ID token. The token appears as a JSON Web Token (JWT).
     */
    public String deviceTicket = null;
}
