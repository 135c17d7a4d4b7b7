/*
 * Backs a server ListView. Subclasses fill servers and lastInterval in setData, and getView turns
 * each Server into a row with a flag, a localized country name, an area and a signal icon. Rows
 * are recycled through a ServerItemHolder kept as the view's tag. The signal icon comes from a
 * weighted score of ping, load and lastInterval, which setSignalImage maps to one of five
 * drawables.
 */
package fast.unblockproxy.secureconnect.vpn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.vpn.controllers.VpnHelper;
import app.vpn.model.Server;
import app.vpn.model.response.ServerListResponse;

import fast.unblockproxy.secureconnect.vpn.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class BaseServerAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<Server> servers;
    public long lastInterval;

    public BaseServerAdapter(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(this.context);
        this.servers = new ArrayList<>();
    }


    /**
     * Maps the score to icons from best to worst: (0,170] gives signal05, (170,300] signal04,
     * (300,570] signal03 and (570,1450] signal02. Zero, negatives and anything above 1450 give
     * signal01. For example, 400 fails the first two tests and lands in signal03.
     */
    public final void setSignalImage(ImageView signalImage, float latency) {
        if (latency > 0 && latency <= 170)
            signalImage.setImageResource(R.drawable.img_signal05);
        else if (latency > 170 && latency <= 300)
            signalImage.setImageResource(R.drawable.img_signal04);
        else if (latency > 300 && latency <= 570)
            signalImage.setImageResource(R.drawable.img_signal03);
        else if (!(latency <= 570) && !(latency > 1450))
            signalImage.setImageResource(R.drawable.img_signal02);
        else
            signalImage.setImageResource(R.drawable.img_signal01);
    }


    public int getCount() {
        return this.servers.size();
    }

    public Server getItem(int position) {
        return this.servers.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart; the subclasses' click handlers work
     * from position instead.
     */
    public long getItemId(int position) {
        return 0;
    }

    public abstract void setData(ServerListResponse serverListResponse);

    public View getView(int index, View convertView, ViewGroup parent) {
        ServerItemHolder holder;
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it, since the ListView adds it itself.
            convertView = this.inflater.inflate( R.layout.view_server_item, parent, false);
            holder = new ServerItemHolder();
            holder.flagImage = convertView.findViewById(R.id.img_country);
            holder.countryText = convertView.findViewById(R.id.tv_country);
            holder.areaText = convertView.findViewById(R.id.tv_area);
            holder.signalImage = convertView.findViewById(R.id.img_signal);
            convertView.setTag(holder);
        } else {
            holder = (ServerItemHolder) convertView.getTag();
        }
        Server server = getItem(index);
        String country = server.country();
        // A country "US" looks up drawable "flag_us". Locale.US keeps the lowercasing independent
        // of the device locale. If no drawable has that name, getIdentifier returns 0.
        holder.flagImage.setImageResource(
                context.getResources().getIdentifier("flag_" + country.toLowerCase(Locale.US), "drawable", context.getPackageName()));
        String area = server.area();
        // A null or empty area is set to "" explicitly, so a recycled row does not keep the
        // previous server's area.
        if (!TextUtils.isEmpty(area)) {
            holder.areaText.setText(area);
        } else {
            holder.areaText.setText("");
        }
        try {
            // Shows the country name in the device's language, built from the region code alone;
            // any failure falls back to the raw code.
            Locale locale = new Locale("", country);
            holder.countryText.setText(locale.getDisplayCountry());
        } catch (Throwable e) {
            holder.countryText.setText(country);
        }
        // A zero interval means setData has not set one yet; a fixed default is used for scoring
        // instead.
        if (lastInterval == 0) {
            lastInterval = 1512259200220L;
        }
        // The icon follows the weighted score of ping, load and last interval, not the raw ping.
        setSignalImage(holder.signalImage, VpnHelper.computeWeightedScore(server.randomPing(), server.getLoad(), lastInterval));
        return convertView;
    }


    /**
     * One holder is created per inflated row, so findViewById runs only once per row rather than
     * on every bind.
     */
    public class ServerItemHolder {
        public TextView areaText;
        public TextView countryText;
        public ImageView flagImage;
        public ImageView signalImage;
    }
}
