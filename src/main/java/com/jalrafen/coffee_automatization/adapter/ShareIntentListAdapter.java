package com.jalrafen.coffee_automatization.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;

/**
 * Rows of the share chooser: the icon and label of each app that takes the share intent. The
 * items are ResolveInfo objects, and getItem returns them as they are.
 */
public class ShareIntentListAdapter extends ArrayAdapter<Object> {

    private final Activity mContext;
    private final int layoutRes;

    public ShareIntentListAdapter(Activity context, int layoutRes, Object[] items) {
        super(context, layoutRes, items);
        this.mContext = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : mContext.getLayoutInflater().inflate(layoutRes, parent, false);
        ResolveInfo info = (ResolveInfo) getItem(position);
        PackageManager pm = mContext.getPackageManager();
        ((ImageView) v.findViewById(R.id.imageViewStart)).setImageDrawable(info.loadIcon(pm));
        ((TextView) v.findViewById(R.id.itemText)).setText(info.loadLabel(pm));
        return v;
    }
}
