/*
 * Feeds a RecyclerView from a mixed list in which each object's class picks one of four row types:
 * account headers, publication cards and two error rows. getItemViewType maps an item to a type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, giving
 * publications a tap that saves the choice and opens the collection screen. Publication holders
 * listen to their publication's logo-changed signal and reload the logo through Glide on the UI
 * thread.
 */
package com.prirerex.Android.preflightview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.prirerex.Android.MainApplication;
import com.prirerex.Android.R;
import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.entitlement.EntitlementService;
import com.prirerex.Android.model.preflight.MasterAccount;
import com.prirerex.Android.model.preflight.PreflightPublication;
import com.prirerex.Android.signal.Signal;
import com.prirerex.Android.utils.DeviceUtils;
import com.prirerex.Android.utils.PreferencesService;
import com.prirerex.Android.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

public class PreflightProjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    @Inject PreferencesService _preferencesService;
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;
    @Inject EntitlementService _entitlementService;

    /**
     * Used to start navigation and as Glide's lifecycle owner; logo loads are skipped once it is
     * destroyed.
     */
    private Activity _context;
    /**
     * Held by reference, so the caller's list is what the rows show.
     */
    private List<Object> _items;

    private static class AccountViewHolder extends RecyclerView.ViewHolder
    {
        public TextView accountView;

        public AccountViewHolder(View v)
        {
            super(v);
            accountView = (TextView)v.findViewById(R.id.account_name);
        }
    }

    private static class ErrorViewHolder extends RecyclerView.ViewHolder
    {
        public TextView descriptionView;

        public ErrorViewHolder(View v)
        {
            super(v);
            descriptionView = (TextView)v.findViewById(R.id.error_description);
            // Lets links inside the error text respond to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private class PublicationViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView logoView;
        public TextView nameView;
        /**
         * Publication currently bound to this recycled holder; null until the first
         * setPublication.
         */
        private PreflightPublication _publication;
        /**
         * May run on whatever thread dispatches the signal; a null payload is ignored.
         */
        private Signal.Handler<String> _logoChangedHandler = new Signal.Handler<String>()
        {
            @Override
            public void onDispatch(String data)
            {
                if (data != null)
                {
                    // Captured now because the holder may be rebound to another publication before
                    // the posted runnable runs.
                    final PreflightPublication publicationAtRequestTime = _publication;
                    _threadUtils.runOnUiThread
                    (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // if the publication has changed then we no longer care
                                // if the url has changed set the new image
                                if (_publication == publicationAtRequestTime &&
                                    _publication.getLogoUrl() != null)
                                {
                                    loadLogo();
                                }
                            }
                        }
                    );
                }
            }
        };

        public PublicationViewHolder(View v)
        {
            super(v);
            nameView = (TextView)v.findViewById(R.id.project_name);
            logoView = (ImageView)v.findViewById(R.id.project_logo);
        }

        /**
         * Moves the logo listener from the old publication to the new one, so a holder moved from
         * publication A to B stops reacting to A's logo changes.
         */
        private void setPublication(PreflightPublication publication)
        {
            if (_publication != null)
            {
                _publication.getLogoChangedSignal().remove(_logoChangedHandler);
            }

            _publication = publication;
            _publication.getLogoChangedSignal().add(_logoChangedHandler);

            // Set first so the previous row's logo never shows while the new one loads.
            logoView.setImageResource(R.drawable.preflight_placeholder);
            if (_publication.getLogoUrl() != null)
            {
                loadLogo();
            }
            else
            {
                // With no logo URL, clearing cancels any Glide load still pending for this view,
                // which could otherwise finish later and paint another publication's logo.
                Glide.clear(logoView);
            }
        }

        /**
         * Requests the logo URL with the publication's edge-auth token sent as a request header.
         */
        private void loadLogo()
        {
            // Skip loading once the activity is destroyed
            if (!_context.isDestroyed())
            {
                LazyHeaders lazyHeaders = new LazyHeaders.Builder()
                    .addHeader("x-dps-edgeauth-token", _publication.getLogoEdgeAuthToken())
                    .build();

                GlideUrl logoUrl = new GlideUrl(_publication.getLogoUrl(), lazyHeaders);

                // SOURCE disk caching keeps the original downloaded data rather than resized
                // results; the image is fitted into the view with a fade-in.
                Glide.with(_context)
                     .load(logoUrl)
                     .fitCenter()
                     .animate(R.anim.abc_fade_in)
                     .placeholder(R.drawable.preflight_placeholder)
                     .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                     .into(logoView);
            }
        }
    }

    /**
     * Marker with no state; placing one in the item list shows the no-projects error row (type 3).
     */
    static class NoProjectsError
    {
    }

    /**
     * Marker for the no-accounts error row (type 2), used the same way.
     */
    static class NoAccountsError
    {
    }

    public PreflightProjectsAdapter(Activity context, List<Object> items)
    {
        _context = context;
        _items = items;
        // Injection happens here, before any bind, because click handlers read these services.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays null if viewType is none of 0 to 3; the case is only logged.
        RecyclerView.ViewHolder holder = null;

        switch (viewType)
        {
            case 0:
            {
                View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.view_project_header, parent, false);
                holder = new AccountViewHolder(v);
                break;
            }
            case 1:
            {
                View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.view_project_card, parent, false);
                holder = new PublicationViewHolder(v);
                break;
            }
            case 2:
            // Both error types share one layout and holder; onBindViewHolder picks the message by
            // type.
            case 3:
            {
                View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.view_project_error, parent, false);
                holder = new ErrorViewHolder(v);
                break;
            }
            default:
            {
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown view type for recycler view");
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        Object item = _items.get(position);
        // The type is recomputed from the item, so the casts below match the holder created for
        // that type.
        switch (getItemViewType(position))
        {
            case 0:
            {
                AccountViewHolder accountHolder = (AccountViewHolder)holder;
                MasterAccount account = (MasterAccount)item;
                accountHolder.accountView.setText(account.getTitle());
                break;
            }
            case 1:
            {
                final PublicationViewHolder publicationHolder = (PublicationViewHolder)holder;
                final PreflightPublication publication = (PreflightPublication)item;
                publicationHolder.nameView.setText(publication.getTitle());
                // A new listener is set on each bind, replacing the one from the holder's previous
                // publication.
                publicationHolder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The selection is saved as app publication, preference entries and
                        // entitlement project id before the collection activity starts with the
                        // same id and orientation.
                        MainApplication.setPublication(publication.getEdsPublication());
                        _preferencesService.setString("PreflightOrientation",
                                                      _deviceUtils.getCurrentOrientation().toString());
                        _preferencesService.setString("PreflightPublication",
                                                      publication.getId());
                        _entitlementService.setProjectId(publication.getId());
                        PreflightNavigator.goToCollectionActivity(_context,
                                                                  publication.getId(),
                                                                  _deviceUtils.getCurrentOrientation().toString());
                    }
                });

                // Comes before refreshLogo so the holder is already listening if a refresh fires
                // the logo-changed signal.
                publicationHolder.setPublication(publication);

                // Don't refresh the logo if the project is new
                if (!publication.isRecent())
                {
                    publication.refreshLogo();
                }
                break;
            }
            case 2:
            {
                ErrorViewHolder accountErrorHolder = (ErrorViewHolder)holder;
                accountErrorHolder.descriptionView.setText(R.string.preflight_error_no_accounts);
                break;
            }
            case 3:
            {
                ErrorViewHolder projectErrorHolder = (ErrorViewHolder)holder;
                projectErrorHolder.descriptionView.setText(R.string.preflight_error_no_projects);
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Starts at 0, so an unrecognised item is logged and treated as an account header.
        int viewType = 0;

        Object item = _items.get(position);
        // Checks run in order and the first match wins; for example a PreflightPublication yields
        // 1 and a NoAccountsError yields 2.
        if (item instanceof MasterAccount)
        {
            viewType = 0;
        }
        else if (item instanceof PreflightPublication)
        {
            viewType = 1;
        }
        else if (item instanceof NoAccountsError)
        {
            viewType = 2;
        }
        else if (item instanceof NoProjectsError)
        {
            viewType = 3;
        }
        else
        {
            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown object in recycler view");
        }

        return viewType;
    }
}
