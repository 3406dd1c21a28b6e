/*
 * Feeds the drawer RecyclerView. Position 0 is the signed-in user's profile, positions 1 to n show
 * the labels of the n option pairs, and a legal row comes last. getItemViewType returns a layout
 * resource id, which onCreateViewHolder inflates directly and also uses to choose
 * ProfileViewHolder or the plain ViewHolder. onBindViewHolder branches on the same ids. Tapping
 * the profile row opens the profile screen, and tapping an option row hands its Uri to
 * UriUtils.handleUri.
 */
package com.prirerex.Android.preflightview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.prirerex.Android.R;
import com.prirerex.Android.utils.UriUtils;

import java.util.List;

public class PreflightDrawerAdapter extends RecyclerView.Adapter<PreflightDrawerAdapter.ViewHolder> {
    private final List<Pair<String, Uri>> _dataset;
    /**
     * This must be an Activity, because the profile click casts it to one.
     */
    private final Context _context;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView _textView;

        public ViewHolder(View view) {
            super(view);
            // Option and legal rows both use this holder. The text view is looked up inside the
            // layout passed in.
            _textView = (TextView) view.findViewById(R.id.option_text);
        }
    }

    public static class ProfileViewHolder extends ViewHolder {
        public final ImageView _profilePic;
        public final TextView _profileName;
        public final TextView _profileEmail;

        /**
         * The profile views are found inside the drawer_profile_layout view that
         * onCreateViewHolder passes in.
         */
        public ProfileViewHolder(View view) {
            super(view);
            _profilePic = (ImageView) view.findViewById(R.id.drawer_profile_picture);
            _profileName = (TextView) view.findViewById(R.id.drawer_profile_name);
            _profileEmail = (TextView) view.findViewById(R.id.drawer_profile_email);
        }
    }

    public PreflightDrawerAdapter(final List<Pair<String, Uri>> dataset, final Context context) {
        _dataset = dataset;
        _context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is tested first, so an empty dataset gives 2 rows: 0 for the profile and 1
        // for the legal row. With 3 options the count is 5: 0 is the profile, 4 is legal, and 1 to
        // 3 are menu items.
        return position == 0 ? R.layout.drawer_preflight_profile_item :
            position == getItemCount() - 1 ? R.layout.drawer_preflight_legal_item :
                R.layout.drawer_preflight_menu_item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is itself the layout id to inflate.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        ViewHolder holder;
        if(viewType == R.layout.drawer_preflight_profile_item) {
            LinearLayout profileLayout = (LinearLayout) v.findViewById(R.id.drawer_profile_layout);
            // The holder wraps the view found by drawer_profile_layout, so that view becomes the
            // holder's itemView.
            holder = new ProfileViewHolder(profileLayout);
        } else {
            RelativeLayout optionLayout = (RelativeLayout) v.findViewById(R.id.option_layout);
            holder = new ViewHolder(optionLayout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The type is recomputed from the position, so it must agree with the holder that
        // onCreateViewHolder made for it.
        int viewType = getItemViewType(position);
        if(viewType == R.layout.drawer_preflight_profile_item) {
            ProfileViewHolder profileHolder = (ProfileViewHolder) holder;
            // The profile is read on every bind, so notifyDataSetChanged from the activity shows
            // the current user.
            AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();

            profileHolder._profileName.setText(profile.getDisplayName());
            profileHolder._profileEmail.setText(profile.getEmail());
            profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PreflightNavigator.goToProfileActivity((Activity) _context);
                }
            });

            updateProfilePicture();

        } else if(viewType == R.layout.drawer_preflight_menu_item) {
            // position - 1 skips the profile row: position 1 shows dataset index 0.
            holder._textView.setText(_dataset.get(position - 1).first);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click uses the position captured at bind time to choose which Uri to
                    // open.
                    UriUtils.handleUri(null, null, _dataset.get(position - 1).second, false);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Adds 2 to the dataset size for the profile and legal rows.
        return _dataset.size() + 2; // Profile item + dataset + legal item
    }

    private void updateProfilePicture() {}
}
