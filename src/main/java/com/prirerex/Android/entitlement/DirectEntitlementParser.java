package com.prirerex.Android.entitlement;

import com.prirerex.Android.utils.BaseXmlParser;
import com.google.common.escape.Escaper;
import com.google.common.xml.XmlEscapers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser that builds a {@link DirectEntitlementResponse} from an XML response.
 */
@Singleton
class DirectEntitlementParser extends BaseXmlParser
{
   /**
    * Constructor.
    */
   @Inject
   DirectEntitlementParser()
   {
   }
   
   /**
    * Create the credentials payload (xml) that includes the given credentials.
    * @param username The username.
    * @param password The password.
    * @return The xml string representation of the credentials.
    */
   public String createCredentialsPayload(String username, String password)
   {
      // The template does no escaping itself, so both values must be escaped before they are
      // substituted into element text.
      final String xmlTemplate = "<credentials><emailAddress>%s</emailAddress><password>%s</password></credentials>";

      // Content escaping is enough because the values only appear as element text, never inside
      // attributes.
      Escaper xmlEscaper = XmlEscapers.xmlContentEscaper();
      
      // A null username or password becomes an empty element rather than the literal text "null".
      username = xmlEscaper.escape((username == null) ? "" : username);
      password = xmlEscaper.escape((password == null) ? "" : password);
      
      // With a null locale no localization is applied; with only %s specifiers the output is the
      // same under any locale.
      return String.format((Locale) null, xmlTemplate, username, password);      
   }
   
   /**
    * Parse a sign-in response, extracting the result and token as well as any error codes.  This method always
    * returns a {@link DirectEntitlementResponse} result, whether the extraction successful or not, potentially
    * populated with any error information.
    * 
    * @param inputStream The response stream.
    * @return The populated {@link DirectEntitlementResponse}.
    * @throws IOException
    */
   public DirectEntitlementResponse parseSignInResponse(InputStream inputStream) throws IOException
   {
      // This result is returned even for a null stream, with httpResponseCode -1 and token and
      // errorCode null.
      DirectEntitlementResponse result = new DirectEntitlementResponse();
      if (inputStream != null)
      {
         try
         {
            XmlPullParser parser = createParser(inputStream);
            
            // The loop ends at the first END_TAG it sees. Child elements must be fully consumed by
            // readXmlTextNoFail or skipTag so that this tag is the root's close.
            while (parser.next() != XmlPullParser.END_TAG)
            {
               if (parser.getEventType() != XmlPullParser.START_TAG)
               {
                  continue;
               }
               
               String name = parser.getName();
               if (name.equals("result"))
               {
                  // A missing or non-numeric httpResponseCode attribute makes parseInt throw
                  // NumberFormatException, which is not wrapped in IOException.
                  result.httpResponseCode = Integer.parseInt(parser.getAttributeValue(null, "httpResponseCode"));
                  result.errorCode = parser.getAttributeValue(null, "errorCode");
               }
               else if (name.equals("authToken"))
               {
                  result.token = readXmlTextNoFail(parser);
               }
               else
               {
                  skipTag(parser);
               }
            }
         }
         catch (XmlPullParserException xppe)
         {
            // XML errors are wrapped so callers handle one exception type for both stream and
            // parse failures.
            throw new IOException(xppe);
         }
      }
      
      return result;
   }
}
