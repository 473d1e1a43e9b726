/*
 * Backs a navigation menu list whose position 0 is a header with an icon, a name and an email, and
 * whose later positions are menu rows, with positions 7 and 11 drawn as dividers. Row n shows
 * menuItems[n-1] and menuIcons[n-1] and gets a MenuItemClickListener for its position. That
 * listener stores its ad callbacks in this adapter's public fields and drives the shared
 * AdManager. The activity is held through a WeakReference, and binding is skipped once it is gone.
 * startWatcherService starts the watcher service only when the system does not already list it as
 * running.
 */
package app.translator.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.kazakhurdutranslator.CBTranslatorWatcherService;
import com.ixlatra.kazakhurdutranslator.R;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import util.AdManager;
import listeners.InterstitialCallback;

public final class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by MenuItemClickListener on each ad-gated tap, so the most recent tap's listeners
     * are the ones handed to the AdManager.
     */
    public AdEventListener adEventListener;
    public AdDisplayListener adDisplayListener;
    /**
     * One AdManager is created per adapter and reused by every row's click.
     */
    public AdManager interstitial = null;
    public String[] menuItems;
    public int[] menuIcons;
    public int headerIcon;
    public String headerName;
    public String headerEmail;
    /**
     * Held weakly so the adapter does not keep the activity alive; get() returns null once the
     * activity has been collected.
     */
    public WeakReference<Activity> contextRef;
    public InterstitialCallback interstitialCallback;

    public MenuAdapter(Context context, String[] menuItems, int[] menuIcons, String headerName, String headerEmail) {
        this.menuItems = menuItems;
        this.menuIcons = menuIcons;
        this.headerName = headerName;
        this.headerEmail = headerEmail;
        this.headerIcon = R.drawable.send;
        // The cast means the context passed in must be an Activity, otherwise a ClassCastException
        // is thrown here.
        this.contextRef = new WeakReference<>((Activity) context);
        this.interstitial = new AdManager(this.contextRef.get());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType only yields 0 for the header and 1 for rows, so the null return is not
        // reached for those types.
        if (viewType == 1) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_row, viewGroup, false), viewType);
        }
        if (viewType == 0) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header, viewGroup, false), viewType);
        }
        return null;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final Context context = this.contextRef.get();
        // When the activity is gone, the holder keeps whatever it showed before.
        if (context != null) {

            if (holder.viewType == 1) {
                // Positions 7 and 11 are divider rows
                if (position == 7 || position == 11) {
                    holder.titleView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.dividerLayout.setVisibility(View.VISIBLE);
                } else {
                    // Positions are shifted by one for the header, so position 1 reads
                    // menuItems[0] and menuIcons[0]. Indices 6 and 10 are skipped by the divider
                    // branch, but menuIcons must be at least as long as menuItems for the other
                    // rows.
                    holder.titleView.setText(menuItems[position - 1]);
                    holder.iconView.setImageResource(menuIcons[position - 1]);
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.dividerLayout.setVisibility(View.GONE);
                }
                // Divider rows get a listener too, but for positions 7 and 11
                // MenuItemClickListener only plays the tap animation.
                holder.itemLayout.setOnClickListener(new MenuItemClickListener(this, context, position));
            } else {
                holder.avatarView.setImageResource(headerIcon);
                holder.nameView.setText(headerName);
                holder.emailView.setText(headerEmail);
            }
        }

    }

    @Override
    public final int getItemCount() {
        // One extra row for the header, so eleven items give positions 0 to 11.
        return menuItems.length + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public static void startWatcherService(MenuAdapter menuAdapter) {
        Context context = menuAdapter.contextRef.get();
        if (context != null) {
            Context serviceContext = menuAdapter.contextRef.get();
            // Start the watcher service only if it is not already running
            boolean running = false;
            if (serviceContext != null) {
                // Integer.MAX_VALUE puts no cap on the list. From Android 8.0 the list only
                // reports the app's own services, which still covers this one, matched by fully
                // qualified class name.
                Iterator<ActivityManager.RunningServiceInfo> it = ((ActivityManager) serviceContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    } else if (CBTranslatorWatcherService.class.getName().equals(it.next().service.getClassName())) {
                        running = true;
                        break;
                    }
                }
            }
            if (!running) {
                // From Android 8.0 a background start must use startForegroundService, and the
                // started service then has to call startForeground promptly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(new Intent(context, CBTranslatorWatcherService.class));
                } else {
                    context.startForegroundService(new Intent(context, CBTranslatorWatcherService.class));
                }
            }
        }
    }

    /**
     * Only the fields for its viewType are looked up, so the other layout's fields stay null.
     */
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView emailView;
        public ImageView avatarView;
        public TextView titleView;
        public ImageView iconView;
        public LinearLayout dividerLayout;
        public LinearLayout itemLayout;
        public int viewType;

        public ItemViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 1) {
                this.titleView = (TextView) view.findViewById(R.id.menu_item_txt);
                this.iconView = (ImageView) view.findViewById(R.id.menu_item_img);
                this.itemLayout = (LinearLayout) view.findViewById(R.id.ll_menu_item);
                this.dividerLayout = (LinearLayout) view.findViewById(R.id.ll_divider);
                this.viewType = 1;
            } else {
                this.nameView = (TextView) view.findViewById(R.id.name);
                this.emailView = (TextView) view.findViewById(R.id.email);
                this.avatarView = (ImageView) view.findViewById(R.id.circleView);
                this.viewType = 0;
            }
        }
    }
}
