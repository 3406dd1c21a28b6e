// Stand-in for the sign-in SDK's server environments (com.adobe.creativesdk.foundation), a sign-in
// service that is not rebuilt here.
package com.adobe.creativesdk.foundation.internal.auth;

public enum AdobeAuthIMSEnvironment {
    AdobeAuthIMSEnvironmentProductionUS,
    AdobeAuthIMSEnvironmentStageUS
}
