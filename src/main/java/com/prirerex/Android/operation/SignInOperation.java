package com.prirerex.Android.operation;

import com.prirerex.Android.auth.AuthenticationProvider;

import javax.inject.Inject;

/**
 * A simple operation for signing into the authentication provider
 */
public class SignInOperation extends Operation<Void> {

    @Inject
    AuthenticationProvider _authenticationProvider;

    private final String _username;
    private final String _password;

    /**
     * Protected, so instances come from this package or subclasses; the credentials are held
     * unchanged until doWork hands them to the provider.
     */
    protected SignInOperation(String username, String password) {
        super(true);

        _username = username;
        _password = password;

        _isCancelable = true; //sign in is always cancelable
    }

    @Override
    protected void doWork() throws Throwable {
        //perform the authentication as the worker
        _authenticationProvider.authenticate(_username, _password, null);
    }
}
