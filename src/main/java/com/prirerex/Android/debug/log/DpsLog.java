package com.prirerex.Android.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.chrome.ChromeCustomization;
import com.prirerex.Android.chrome.ChromeToast;
import com.prirerex.Android.model.Entity;

import java.net.UnknownHostException;
import java.util.Locale;

/**
 * The central component for logging. This class is responsible for managing the actual logging facilities.
 * <p/>
 * Targeted logging. Four levels of reporting, plus debugging level of logging. Toggle on/off by subsystem/component.
 */
public final class DpsLog
{
	/**
	 * Debug-level logging of a {@code Throwable} with a formatted message. Debug-level output is not written.
	 *
	 * @param category
	 *        The category of the log.
	 * @param e
	 *        The error to be logged.
	 * @param errorMessageFormat
	 *        The error string to be formatted (in accordance with the {@link java.util.Formatter} rules).
	 * @param formatStringArgs
	 *        The objects to be associated with the format string.
	 */
	public static void d( final DpsLogCategory category, final Throwable e, final String errorMessageFormat, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
		}
	}

	/**
	 * Debug-level logging of a formatted message. Debug-level output is not written.
	 *
	 * @param category
	 *        The category of the log.
	 * @param messageFormat
	 *        The string to be formatted (in accordance with the {@link java.util.Formatter} rules).
	 * @param formatStringArgs
	 *        The objects to be associated with the format string.
	 */
	public static void d( final DpsLogCategory category, final String messageFormat, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
		}
	}

	/**
	 * Debug-level logging of a {@code Throwable}. Debug-level output is not written.
	 *
	 * @param category
	 *        The category of the log.
	 * @param e
	 *        The error to be logged.
	 */
	public static void d( final DpsLogCategory category, final Throwable e )
	{
		if( category.isEnabled() )
		{
		}
	}

	/**
	 * Logs an error based on the {@code Throwable} argument and a formatted log message. The formatted string is created with the {@link #createFormattedString(String, Object...)} method.
	 * <p/>
	 * An {@link java.net.UnknownHostException} is wrapped in a {@code DpsUnknownHostException} before it is logged.
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the log message.
	 * @param e
	 *        The error to be logged.
	 * @param errorMessageFormat
	 *        The error string to be formatted (in accordance with the {@link java.util.Formatter} rules) and used in the log message.
	 * @param formatStringArgs
	 *        The objects to be associated with the format string during the creation of the log string.
	 */
	public static void e( final DpsLogCategory category, final Throwable e, final String errorMessageFormat, final Object... formatStringArgs )
	{
		// Every method here reads category without a null check, so a null category throws
		// NullPointerException. Only toast tolerates null.
		if( category.isEnabled() )
		{
			// android.util.Log leaves out the stack trace of any throwable whose cause chain
			// contains an UnknownHostException. The wrapper hides that cause so the trace is still
			// written. The same branch appears in every Throwable overload of e, w and wtf.
			if( e instanceof UnknownHostException )
			{
				Log.e( category.getTag(), createFormattedString( errorMessageFormat, formatStringArgs ), new DpsUnknownHostException( (UnknownHostException) e ) );
			}
			else
			{
				Log.e( category.getTag(), createFormattedString( errorMessageFormat, formatStringArgs ), e );
			}
		}
	}

	/**
	 * Logs an error with a formatted string. The formatted string is created with the {@link #createFormattedString(String, Object...)} method.
	 * <p/>
	 * The message performs a {@link Log#e(String, String)} operation.
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the log message.
	 * @param messageFormat
	 *        The string to be formatted (in accordance with the {@link java.util.Formatter} rules) and used in the log message.
	 * @param formatStringArgs
	 *        The objects to be associated with the format string during the creation of the log string.
	 */
	public static void e( final DpsLogCategory category, final String messageFormat, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
			Log.e( category.getTag(), createFormattedString( messageFormat, formatStringArgs ) );
		}
	}

	/**
	 * Logs an error with the specified {@code Throwable}.
	 * <p/>
	 * An {@link java.net.UnknownHostException} is wrapped in a {@code DpsUnknownHostException} before it is logged.
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the log message.
	 * @param e
	 *        The error to be logged.
	 */
	public static void e( final DpsLogCategory category, final Throwable e )
	{
		if( category.isEnabled() )
		{
			if( e instanceof UnknownHostException )
			{
				// With an empty message, only the throwable's trace carries information.
				Log.e( category.getTag(), "", new DpsUnknownHostException( (UnknownHostException) e ) );
			}
			else
			{
				Log.e( category.getTag(), "", e );
			}
		}
	}

	/**
	 * Creates a log message with a formatted string. The formatted string is created with the {@link #createFormattedString(String, Object...)} method.
	 * <p/>
	 * The message performs a {@link Log#i(String, String)} operation.
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the log message.
	 * @param messageFormat
	 *        The string to be formatted (in accordance with the {@link java.util.Formatter} rules) and used in the log message.
	 * @param formatStringArgs
	 *        The objects to be associated with the format string during the creation of the log string.
	 */
	public static void i( final DpsLogCategory category, final String messageFormat, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
			Log.i( category.getTag(), createFormattedString( messageFormat, formatStringArgs ) );
		}
	}

	/**
	 * Verbose-level logging of a formatted message. Verbose-level output is not written.
	 *
	 * @param category
	 *        The category of the log.
	 * @param messageFormat
	 *        The string to be formatted (in accordance with the {@link java.util.Formatter} rules).
	 * @param formatStringArgs
	 *        The objects to be associated with the format string.
	 */
	public static void v( final DpsLogCategory category, final String messageFormat, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
		}
	}

	/**
	 * Creates a warning based on the {@code Throwable} argument and a formatted log message. The formatted string is created with the {@link #createFormattedString(String, Object...)} method.
	 * <p/>
	 * An {@link java.net.UnknownHostException} is wrapped in a {@code DpsUnknownHostException} before it is logged.
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the log message.
	 * @param e
	 *        The error to be logged.
	 * @param errorMessageFormat
	 *        The error string to be formatted (in accordance with the {@link java.util.Formatter} rules) and used in the log message.
	 * @param formatStringArgs
	 *        The objects to be associated with the format string during the creation of the log string.
	 */
	public static void w( final DpsLogCategory category, final Throwable e, final String errorMessageFormat, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
			if( e instanceof UnknownHostException )
			{
				Log.w( category.getTag(), createFormattedString( errorMessageFormat, formatStringArgs ), new DpsUnknownHostException( (UnknownHostException) e ) );
			}
			else
			{
				Log.w( category.getTag(), createFormattedString( errorMessageFormat, formatStringArgs ), e );
			}
		}
	}

	/**
	 * Creates a warning with a formatted string.
	 * <p/>
	 * The message only performs a {@link Log#w(String, String)}.
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the warning message.
	 * @param messageFormat
	 *        The string to be formatted (in accordance with the {@link java.util.Formatter} rules) and used in the log message.
	 * @param formatStringArgs
	 *        The objects to be associated with the format string during the creation of the log string.
	 */
	public static void w( final DpsLogCategory category, final String messageFormat, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
			Log.w( category.getTag(), createFormattedString( messageFormat, formatStringArgs ) );
		}
	}

	/**
	 * Creates a warning message with a specified {@code Throwable}.
	 * <p/>
	 * The message performs a {@link Log#w(String, Throwable)} operation for non-{@link java.net.UnknownHostException} exceptions. For the {@link java.net.UnknownHostException}, it calls {@link Log#w(String,
	 * Throwable)} with a {@link DpsUnknownHostException}.
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the warning message.
	 * @param e
	 *        The error to be logged.
	 */
	public static void w( final DpsLogCategory category, final Throwable e )
	{
		if( category.isEnabled() )
		{
			if( e instanceof UnknownHostException )
			{
				// This uses the tag-and-throwable overload, so no message text accompanies the
				// warning.
				Log.w( category.getTag(), new DpsUnknownHostException( (UnknownHostException) e ) );
			}
			else
			{
				Log.w( category.getTag(), e );
			}
		}
	}

	/**
	 * Displays a very important problem in the code (the level above warning and error).
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the display log.
	 * @param e
	 *        The error to be logged.
	 * @param formatString
	 *        The string to be formatted (in accordance with the {@link java.util.Formatter} rules) and used in the display log.
	 * @param formatStringArgs
	 *        The objects to be associated with the format string during the creation of the log string.
	 */
	public static void wtf( final DpsLogCategory category, final Throwable e, final String formatString, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
			if( e instanceof UnknownHostException )
			{
				Log.wtf( category.getTag(), createFormattedString( formatString, formatStringArgs ), new DpsUnknownHostException( (UnknownHostException) e ) );
			}
			else
			{
				Log.wtf( category.getTag(), createFormattedString( formatString, formatStringArgs ), e );
			}
		}
	}

	/**
	 * Displays a very important problem in the code (the level above warning and error).
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the display log.
	 * @param formatString
	 *        The string to be formatted (in accordance with the {@link java.util.Formatter} rules) and used in the display log.
	 * @param formatStringArgs
	 *        The objects to be associated with the format string during the creation of the log string.
	 */
	public static void wtf( final DpsLogCategory category, final String formatString, final Object... formatStringArgs )
	{
		if( category.isEnabled() )
		{
			Log.wtf( category.getTag(), createFormattedString( formatString, formatStringArgs ) );
		}
	}

	/**
	 * Displays a very important problem in the code (the level above warning and error).
	 *
	 * @param category
	 *        The {@code DpsLogCategory#getTag()} value to determine the tag value used in the display log.
	 * @param e The error to be logged.
	 */
	public static void wtf( final DpsLogCategory category, final Throwable e )
	{
		if( category.isEnabled() )
		{
			if( e instanceof UnknownHostException )
			{
				Log.wtf( category.getTag(), new DpsUnknownHostException( (UnknownHostException) e ) );
			}
			else
			{
				Log.wtf( category.getTag(), e );
			}
		}
	}

	/**
	 * Logs a warning and shows the same message as a toast.
	 * @param category The category of the log.
	 * @param cc If populated with a {@code non-null} {@code ChromeCustomization} object, displays the chrome customization options on the toast.
	 * @param formatString The string to be formatted (in accordance with the {@link java.util.Formatter} rules) and used in the display log.
	 * @param formatStringArgs The objects to be associated with the format string during the creation of the log string.
	 */
	public static void toast( final DpsLogCategory category, final ChromeCustomization cc, final String formatString, final Object... formatStringArgs )
	{
		// A disabled or null category suppresses both the log line and the toast.
		if( category != null && category.isEnabled() )
		{
			String stringToLog = null;
			// With no format string there is nothing to format, and stringToLog stays null.
			if( formatString != null )
			{
				stringToLog = createFormattedString( formatString, formatStringArgs );
			}

			// The log line and the toast appear only when a message exists; the platform log
			// rejects a null message. The toast uses the application context, so no Activity is
			// needed.
			if( stringToLog != null )
			{
				Log.w( category.getTag(), stringToLog );
				ChromeToast.show( MainApplication.getAppContext(), stringToLog, Toast.LENGTH_LONG, cc );
			}
		}
	}

	/**
	 * Creates a format string with the standard {@link java.util.Formatter} processor.
	 * <p/>
	 * If an exception occurs during the creation of the formatted string, the return value will represent the decription of the exception.
	 *
	 * @param formatString
	 *        The string to be formatted.
	 * @param formatStringArgs
	 *        The objects to be associated with the format string during the creation of the log string.
	 * @return The formatted string (or a string that shows the exception created during the creation of the string.)
	 */
	private static String createFormattedString( final String formatString, final Object... formatStringArgs )
	{
		String formattedString;
		try
		{
			// Locale.US keeps output the same on every device. For example, "%.1f" with 1.5 gives
			// "1.5", never "1,5".
			formattedString = String.format( Locale.US, formatString, formatStringArgs );
		}
		catch( final Exception e )
		{
			// Logging never throws because of a bad format. "%d" with a String argument logs the
			// IllegalFormatConversionException text instead, and a null format string logs the
			// NullPointerException text.
			formattedString = e.toString();
		}

		return formattedString;
	}

	// The DpsLog class cannot be instantiated; it is used only through its static methods.
	private DpsLog()
	{

	}

	/**
	 * @param entity
	 *        the entity
	 *
	 * @return the name of the entity, or its id if the name is null
	 */
	public static String getName( final Entity<?> entity )
	{
		// The entity itself must be non-null. When the name is null the id is returned, and that
		// id may also be null.
		return entity.getName() != null ? entity.getName() : entity.getEntityId();
	}
}
