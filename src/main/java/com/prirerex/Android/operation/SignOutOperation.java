package com.prirerex.Android.operation;

import com.prirerex.Android.auth.AuthenticationProvider;

import javax.inject.Inject;

/**
 * A simple operation for signing out of the authentication provider
 */
public class SignOutOperation extends Operation<Void> {

    @Inject
    AuthenticationProvider _authenticationProvider;

    /**
     * The only constructor takes no arguments, which lets SignOutOperation$$InjectAdapter.get()
     * build and inject instances itself.
     */
    protected SignOutOperation() {
        super(true);
    }

    @Override
    protected void doWork() throws Throwable {
        //perform the logout as the worker
        _authenticationProvider.logout();
    }
}
