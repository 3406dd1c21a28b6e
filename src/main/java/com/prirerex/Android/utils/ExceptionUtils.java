/*
 * Classifies I/O and download failures. convertIOException turns an IOException into a
 * DistributionException by checking, in order, the exception's type, the device's connectivity and
 * its free storage. getDownloadFailureType reduces a DistributionException's error code or HTTP
 * response code to one of four categories. It is built once as a singleton, with its two helpers
 * passed to the constructor.
 */
package com.prirerex.Android.utils;

import com.prirerex.Android.ViewerExceptionCode;
import com.prirerex.Android.operation.exceptions.DistributionException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;

@Singleton
public class ExceptionUtils
{
    private final NetworkUtils _networkUtils;
    private final FileUtils _fileUtils;

    @Inject
    public ExceptionUtils(NetworkUtils networkUtils, FileUtils fileUtils)
    {
        _networkUtils = networkUtils;
        _fileUtils = fileUtils;
    }

    public DistributionException convertIOException(IOException e)
    {
        DistributionException de = null;
        // Socket, host lookup, interrupted or timed-out I/O and SSL errors count as network
        // failures without querying the device.
        if (e instanceof SocketException || e instanceof UnknownHostException || e instanceof InterruptedIOException || e instanceof SSLException)
        {
            de = new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE, "No network error", e, null, -1);
        }
        else if (!_networkUtils.isOnline())
        {
            de = new DistributionException(ViewerExceptionCode.NETWORK_UNAVAILABLE,  "No network error", e, null, -1);
        }
        else if (_fileUtils.getAvailableSpaceOnSdCard() < 30000000L)
        {
            de = new DistributionException(ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD,  "Out of disk space error", e, null, -1);
        }
        else
        {
            de = new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR,  "Unknown Error", e, null, -1);
        }
        return de;
    }

    public enum DownloadFailureType
    {
        NETWORK,
        FULL_DISK,
        AUTHENTICATION,
        OTHER
    }

    public DownloadFailureType getDownloadFailureType(Throwable e)
    {
        if (e instanceof DistributionException)
        {
            DistributionException de = (DistributionException)e;
            ViewerExceptionCode errorCode = de.getErrorCode();

            if (errorCode == ViewerExceptionCode.NETWORK_UNAVAILABLE)
            {
                return DownloadFailureType.NETWORK;
            }

            if (errorCode == ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD)
            {
                return DownloadFailureType.FULL_DISK;
            }

            // Checked only when the error code is neither network nor disk; for example,
            // UNKNOWN_ERROR with response 403 gives AUTHENTICATION.
            int responseCode = de.getResponseCode();
            if (responseCode == 401 || responseCode == 403)
            {
                return DownloadFailureType.AUTHENTICATION;
            }
        }
        // Any other Throwable, and null (for which instanceof is false), is classed as OTHER.
        return DownloadFailureType.OTHER;
    }
}
