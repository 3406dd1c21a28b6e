/*
 * Publication entry inside a master account, serialized by hand and rebuilt through init after
 * construction or deserialization. init injects services from the application graph and creates
 * the logo signal, the status flags and a reusable task. That task asks the delivery endpoint for
 * the logo, reads the redirect target, and stores its URL and edgeAuthToken through setLogo, which
 * fires the signal only on a change. refreshLogo schedules the task on the network executor, at
 * most one at a time. getEdsPublication loads or creates the matching Publication reference on its
 * first call.
 */
package com.prirerex.Android.model.preflight;

import com.prirerex.Android.MainApplication;
import com.prirerex.Android.configuration.SettingsService;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Publication;
import com.prirerex.Android.model.factory.EntityFactory;
import com.prirerex.Android.model.joins.UnversionedReference;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.signal.SignalFactory;
import com.prirerex.Android.utils.HttpUtils;
import com.prirerex.Android.utils.concurrent.NetworkExecutor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class PreflightPublication implements Serializable, Comparable<PreflightPublication>
{
   private static final long serialVersionUID = 1L;

   /**
    * Static, so static injection must have run before any constructor or readObject calls init.
    */
   @Inject static SignalFactory _signalFactory;
   @Inject NetworkExecutor _netExecutor;
   @Inject EntityFactory _entityFactory;
   @Inject SettingsService _settingsService;
   @Inject HttpUtils _httpUtils;

   /**
    * Not written by writeObject; init recreates it after construction and after deserialization.
    */
   private SignalFactory.SignalImpl<String> _logoChanged = null;
   private Runnable _updateLogoUrlRunnable;

   private String _id;
   private String _title;
   private String _name;
   private String _href;
   private String _logoUrl;
   private String _logoEdgeAuthToken;
   private ArrayList<String> _permissions = null;
   private AtomicBoolean _isRecent = new AtomicBoolean(false);
   private AtomicBoolean _hasLoadedEdsPublication = new AtomicBoolean(false);
   private AtomicBoolean _isLogoUrlUpdating = new AtomicBoolean(false);
   private UnversionedReference<Publication> _edsPublication = null;

   public PreflightPublication(String id,
                               String title,
                               String name,
                               String href,
                               ArrayList<String> permissions)
   {
      _id = id;
      _title = title;
      _name = name;
      // A null href falls back to a path built from the id; for example, id "abc" gives
      // "/publication/abc".
      if (href != null)
      {
         _href = href;
      }
      else
      {
         _href = "/publication/" + id;
      }
      _permissions = permissions;
      // Must run before the next line, because init injects _settingsService.
      init();

      // Appended only here and not in readObject, so the serialized _href already carries the
      // segment and is not extended twice.
      _href += "?deviceSegment=" + _settingsService.getSegmentName();
   }

   // Sets up the non-serialized state; also called after deserialization
   private void init()
   {
      MainApplication.getApplication().getApplicationGraph().inject(this);
      _logoChanged = _signalFactory.createSignal();
      // Reset on each init, so deserialized publications start as not recent, not loaded and not
      // updating.
      _isRecent = new AtomicBoolean(false);
      _hasLoadedEdsPublication = new AtomicBoolean(false);
      _isLogoUrlUpdating = new AtomicBoolean(false);
      _updateLogoUrlRunnable = new Runnable()
      {
         @Override
         public void run()
         {
            Response response = null;
            try
            {
               Request request = _httpUtils.createRequestBuilder()
                     .url(_settingsService.getDeliveryEndpoint()
                           + "/publication/" + _id + "/logo").build();

               // Redirects are turned off so the response carries the Location header instead of
               // the target image.
               response = _httpUtils.getHttpClient().newBuilder()
                     .followRedirects(false).build().newCall(request).execute();

               if (response.isRedirect())
               {
                  String fullUrl = response.header("Location");
                  if (fullUrl != null)
                  {
                     // Everything from the last '?' is cut off, so "logo.png?edgeAuthToken=t"
                     // keeps "logo.png"; a URL without '?' is kept whole.
                     int queryIndex = fullUrl.lastIndexOf("?");
                     String urlWithoutQueryParams =
                           queryIndex >= 0 ? fullUrl.substring(0, queryIndex) : fullUrl;
                     String edgeAuthToken = HttpUrl.parse(fullUrl)
                           .queryParameter("edgeAuthToken");
                     setLogo(urlWithoutQueryParams, edgeAuthToken);
                  }
               }
            }
            catch (IOException e)
            {
               DpsLog.d(DpsLogCategory.PREFLIGHT, "Logo check failed for %s", _id);
            }
            finally
            {
               // Always clears the updating flag, so refreshLogo can schedule again. It marks the
               // publication recent even when the request failed or returned no redirect.
               if (response != null && response.body() != null)
               {
                  response.body().close();
               }
               _isLogoUrlUpdating.set(false);
               _isRecent.set(true);
            }
         }
      };
   }

   private void writeObject(ObjectOutputStream out) throws IOException
   {
      // readObject reads this leading long and discards it.
      out.writeLong(serialVersionUID);

      out.writeObject(_id);
      out.writeObject(_title);
      out.writeObject(_name);
      out.writeObject(_href);
      out.writeObject(_permissions);

      // the logo is written last so that records without it can still be read
      out.writeObject(_logoUrl);
      out.writeObject(_logoEdgeAuthToken);
   }

   private void readObject(ObjectInputStream in)
         throws IOException, ClassNotFoundException
   {
      in.readLong();

      _id = (String)in.readObject();
      _title = (String)in.readObject();
      _name = (String)in.readObject();
      _href = (String)in.readObject();
      _permissions = (ArrayList<String>)in.readObject();
      // A stream that ends before the logo fields leaves both logo fields null, because any
      // exception here is swallowed.
      try
      {
         // Try to read the logo after, if it succeeds, then it was stored
         _logoUrl = (String)in.readObject();
         _logoEdgeAuthToken = (String)in.readObject();
      }
      catch (Exception e)
      {

      }

      // Runs after the fields are read, because deserialization does not call this class's
      // constructor.
      init();
   }

   @Override
   public int compareTo(PreflightPublication another)
   {
      return _title.compareToIgnoreCase(another._title);
   }

   public String getId()
   {
      return _id;
   }

   public String getTitle()
   {
      return _title;
   }

   public String getLogoUrl()
   {
      return _logoUrl;
   }

   public void setLogo(String logoUrl, String edgeAuthToken)
   {
      // Objects.equals handles nulls. The signal fires only when the URL or the token differs, and
      // it passes the new URL to its handlers.
      if (!Objects.equals(_logoUrl, logoUrl) ||
            !Objects.equals(_logoEdgeAuthToken, edgeAuthToken))
      {
         _logoUrl = logoUrl;
         _logoEdgeAuthToken = edgeAuthToken;
         _logoChanged.dispatch(_logoUrl);
      }
   }

   public String getLogoEdgeAuthToken()
   {
      return _logoEdgeAuthToken;
   }

   public ArrayList<String> getPermissions()
   {
      return _permissions;
   }

   public Signal<String> getLogoChangedSignal()
   {
      return _logoChanged;
   }

   public boolean isRecent()
   {
      return _isRecent.get();
   }

   public UnversionedReference<Publication> getEdsPublication()
   {
      // The flag object also serves as the monitor, so a concurrent first caller waits for the
      // load to finish instead of getting null.
      synchronized (_hasLoadedEdsPublication)
      {
         if (_hasLoadedEdsPublication.compareAndSet(false, true))
         {
            // Database key example: id "abc" is looked up as "urn:abc".
            String projectId = "urn:" + _id;
            synchronized (UnversionedReference.DATABASE_LOCK)
            {
               try
               {
                  _edsPublication =
                        UnversionedReference.getDao().queryForId(projectId);
               }
               catch (SQLException e)
               {
                  DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load unversioned Publication " +
                        "reference from database");
               }
            }
            // Also reached when the query threw; the newly created publication is persisted in the
            // background.
            if (_edsPublication == null)
            {
               Publication publication =
                     _entityFactory.createPublication(_id, _href);
               publication.backgroundPersist();
               _edsPublication = publication.getPublication();
            }
         }
      }
      return _edsPublication;
   }

   public void refreshLogo()
   {
      // While a fetch is running, further calls are dropped until the task's finally block resets
      // the flag.
      if (_isLogoUrlUpdating.compareAndSet(false, true))
      {
         _netExecutor.execute(_updateLogoUrlRunnable);
      }
   }
}
