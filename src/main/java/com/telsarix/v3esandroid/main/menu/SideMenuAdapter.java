/*
 * Feeds the side-menu ListView: row count, titles and icons come from the side_menu and
 * menu_img_id resource arrays, and each row is tagged with the MenuType at the same position. An
 * anti-theft flag controls whether the extra mugshot image shows on the anti-theft row. Any
 * invalidation reloads both resource arrays before the list redraws, so reloadTitles and
 * setAntiTheftEnabled both end in a fresh resource read.
 */
package com.telsarix.v3esandroid.main.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.v3osandroid.R;

/**
 * 사이드 메뉴 리스트에 표시할 아이템들을 제공한다.
 */
public class SideMenuAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private String[] titles = null;
    /**
     * Read in getView only for the MENU_ANTI_THEFT row; all other rows always hide the mugshot
     * image.
     */
    private boolean antiTheftEnabled = false;
    /**
     * Indexed by list position alongside titles, so the icon array must hold at least as many
     * entries as the title array.
     */
    private TypedArray iconIds;

    public SideMenuAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadResources();
    }

    private void loadResources() {
        titles = context.getResources().getStringArray(R.array.side_menu);
        iconIds = context.getResources().obtainTypedArray(R.array.menu_img_id);
    }

    /**
     * The titles read here are read again by the overridden notifyDataSetInvalidated, so both
     * arrays end up reloaded, which picks up resources for a changed locale.
     */
    public void reloadTitles() {
        titles = context.getResources().getStringArray(R.array.side_menu);
        notifyDataSetInvalidated();
    }

    public void setAntiTheftEnabled(boolean enabled) {
        antiTheftEnabled = enabled;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // Row count follows the title array only; it must not exceed the number of MenuType
        // constants, or getView's values()[position] throws an index error.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // No item object is provided; callers identify a row by its position or by the MenuType
        // tag set in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled row keeps its old tag and mugshot state, so every field below is set again on
        // each call.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.item_sidemenu, parent, false);
        }

        if (itemView != null) {
            TextView tvTitle = itemView.findViewById(R.id.tvTitle);
            tvTitle.setText(titles[position]);
            ImageView ivIcon = itemView.findViewById(R.id.ivIcon);
            ivIcon.setImageDrawable(iconIds.getDrawable(position));

            // Position maps straight to enum order, e.g. row 5 gets MENU_ANTI_THEFT, the sixth
            // constant; the tag lets a click listener pass the type to SideMenuActions.
            SideMenuActions.MenuType type = SideMenuActions.MenuType.values()[position];
            itemView.setTag(type);

            switch (type) {
                case MENU_ANTI_THEFT:
                    itemView.findViewById(R.id.ivMugshot).setVisibility(antiTheftEnabled ? View.VISIBLE : View.GONE);
                    break;
                default:
                    itemView.findViewById(R.id.ivMugshot).setVisibility(View.GONE);
                    break;
            }
        }
        return itemView;
    }

    @Override
    public void notifyDataSetInvalidated() {
        loadResources();
        super.notifyDataSetInvalidated();
    }
}
