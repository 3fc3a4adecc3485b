/*
 * Binds a list of package names to rows that show each app's label and icon from PackageManager,
 * plus a count taken from AppAnalysis's per-app info map. A row can be swiped left to uncover info
 * and delete buttons. onTouch follows one gesture at a time in originX, moveX and totalMoved: it
 * drags the row's top layout, then on release either opens it by underBtnPix, closes it, or
 * reports a tap. expandedView remembers the last row opened, so that opening another row or
 * pressing a button slides it back. Taps and button clicks go to the host's
 * OnCategoryItemClickListener, and showGuideAnimation plays a one-off open-and-close hint on the
 * first row.
 */
package com.telsarix.v3esandroid.personaladviser;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsarix.v3osandroid.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryDetailAdapter extends BaseAdapter implements View.OnTouchListener, View.OnClickListener{
    private LayoutInflater mInflater;
    private ArrayList<String> mPkgArray;
    /**
     * Per-package lists from AppAnalysis; getView shows the list size minus one as the row's
     * count.
     */
    private HashMap<String, ArrayList<String> > mAppInfoMap;
    private PackageManager mPkgMgr;
    private Context context;
    /**
     * Gesture state: originX is the x of ACTION_DOWN, moveX the last x that moved the row, and
     * totalMoved the leftward distance added up. All three return to 0 when the gesture ends.
     */
    private float originX = 0f;
    private float moveX = 0f;
    private float totalMoved = 0f;
    /**
     * Distance the row slides to uncover its buttons: 126 dp in pixels, for example 252 px at
     * density 2.0.
     */
    private float underBtnPix = 0f;
    /**
     * On release, the row opens only if totalMoved exceeds this many pixels.
     */
    private static final float THRESHOLD_MOVEMENT = 100f;
    /**
     * Leftward distance from the down point needed before the row starts to follow the finger.
     */
    private static final float MINIMUM_MOVEMENT = 10f;
    /**
     * Last row opened by a swipe; buttons and later swipes slide it back.
     */
    private View expandedView = null;
    /**
     * Row bound for position 0, used as the target of the guide animation.
     */
    private View firstView = null;

    public CategoryDetailAdapter(Context context, ArrayList<String> pk_arry) {
        this.context = context;
        mPkgMgr = context.getPackageManager();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copied, so that later changes to the caller's list do not change the adapter until
        // updateArray is called.
        mPkgArray = new ArrayList<>(pk_arry);
        mAppInfoMap = AppAnalysis.getInstance(context).getAppplicationInfo();
        underBtnPix = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 126, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getCount(){
        return mPkgArray.size();
    }

    @Override
    public Object getItem(int position){
        return mPkgArray.get(position);
    }

    @Override
    public long getItemId(int position){
        // Positions serve as ids; the list has no stable ids.
        return position;
    }

    /**
     * Cached in the row's tag so that a recycled row skips findViewById for these three views.
     */
    class ViewHolder {
        ImageView icon;
        TextView appName;
        TextView info;

        ViewHolder(ImageView icon_img, TextView name_tv, TextView info_tx) {
            this.icon = icon_img;
            this.appName = name_tv;
            this.info = info_tx;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A row is inflated only when the ListView has none to recycle.
        if(view == null){
            view = mInflater.inflate(R.layout.item_categorydetail, parent, false);
            view.setTag(new ViewHolder((ImageView) view.findViewById(R.id.icon),
                            (TextView) view.findViewById(R.id.app_name),
                            (TextView) view.findViewById(R.id.info))
            );
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        ImageView icon = holder.icon;
        TextView appName = holder.appName;
        TextView info = holder.info;

        String pkgName = mPkgArray.get(position);
        // If the package is not installed, NameNotFoundException is caught and the row is returned
        // without its label, icon and info being set here.
        try {
            appName.setText(mPkgMgr.getApplicationInfo(pkgName, 0).loadLabel(mPkgMgr));
            icon.setImageDrawable(mPkgMgr.getApplicationIcon(pkgName));
            ArrayList<String> detail =
                    mAppInfoMap.get(pkgName);
            if (null != detail) {
                // The first entry is not counted: a list of 4 shows 3, and a list of 1 clears the
                // text.
                int nCnt = detail.size() - 1;
                if (nCnt > 0) {
                    String str = String.format(context.getString(R.string.ADV_CATE_TXT02), nCnt);
                    info.setText(str);
                }
                else
                    info.setText("");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Both buttons carry the row position as an Integer tag, which the listener casts back to
        // int to index its own list.
        ImageView iv = (ImageView)view.findViewById(R.id.btn_info);
        iv.setOnClickListener(this);
        iv.setTag(position);
        iv = (ImageView)view.findViewById(R.id.btn_del);
        iv.setOnClickListener(this);
        iv.setTag(position);
        View layoutView = view.findViewById(R.id.top_layout);
        layoutView.setOnTouchListener(this);
        // A new DataTag is made on each bind and the translation is reset, so a recycled row
        // shows as collapsed.
        layoutView.setTranslationX(0);
        layoutView.setTag(new DataTag(position, false));
        // When the ListView rebinds row 0 in a recycled view, firstView is updated to that view.
        if (0 == position) {
            firstView = view;
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id)
        {
            case R.id.btn_del:
                // The listener is called before the open row is slid back; the button's tag still
                // gives the position.
                mListener.onCategoryDelClickListener(v);
                if (null != expandedView) {
                    expandedView.animate()
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .translationX(0)
                            .setDuration(200);
                    DataTag tag = (DataTag) expandedView.getTag();
                    tag.expanded = false;
                    expandedView.setTag(tag);
                }
                break;
            case R.id.btn_info:
                mListener.onCategoryInfoClickListener(v);
                if (null != expandedView) {
                    expandedView.animate()
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .translationX(0)
                            .setDuration(200);
                    DataTag tag = (DataTag) expandedView.getTag();
                    tag.expanded = false;
                    expandedView.setTag(tag);
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // moveX starts equal to originX, and the release branch reads this equality as
                // "the row never moved".
                originX = event.getX();
                moveX = originX;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                DataTag tag = (DataTag)v.getTag();
                // No MOVE event passed the minimum distance, so this was a tap.
                if(originX == moveX){
                    // Only ACTION_UP of a closed row counts as a click; a cancelled tap or a tap
                    // on an open row does not.
                    if(!tag.expanded && mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                        mListener.onCategoryItemClickListener(v);
                    }
                    else if(tag.expanded){ // then collapse this view
                        v.animate()
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .translationX(0)
                                .setDuration(200);
                        tag.expanded = false;
                        v.setTag(tag);
                    }
                    else if(null != expandedView)
                    {
                        // A tap on a closed row that was not reported as a click, for example a
                        // cancelled one, still slides back whichever row is open.
                        expandedView.animate()
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .translationX(0)
                                .setDuration(200);
                        DataTag prevTag = (DataTag) expandedView.getTag();
                        prevTag.expanded = false;
                        expandedView.setTag(prevTag);
                    }
                }
                else if(totalMoved > THRESHOLD_MOVEMENT && !tag.expanded){
                    if(null != expandedView)
                    {
                        expandedView.animate()
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .translationX(0)
                                .setDuration(200);
                        DataTag prevTag = (DataTag) expandedView.getTag();
                        prevTag.expanded = false;
                        expandedView.setTag(prevTag);
                    }
                    v.animate()
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .translationX(-underBtnPix)
                            .setDuration(200);
                    tag.expanded = true;
                    // Remembered so that the next swipe or button press can slide this row back.
                    expandedView = v;
                    v.setTag(tag);
                } else{
                    v.animate()
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .translationX(0)
                            .setDuration(200);
                    tag.expanded = false;
                    v.setTag(tag);
                }
                // Cleared so that the next gesture starts from a clean state.
                originX = moveX = totalMoved = 0f;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at x=300 and a move to x=295 is only 5 px left, under the minimum
                // of 10, so nothing moves; rightward moves give a negative difference and are also
                // ignored here.
                if(moveX == originX && originX - event.getX() < MINIMUM_MOVEMENT){
                    break;
                }
                float diff = moveX - event.getX();
                // The row follows only leftward moves past the last point; a later move back to
                // the right leaves it where it is.
                if(originX > event.getX() && moveX > event.getX())
                {
                    // The drag moves the view's x directly; on release, the animation to
                    // translationX 0 or to -underBtnPix sets its final place.
                    v.setX(v.getX()-diff);
                    moveX = event.getX();
                    totalMoved += diff;
                }
                break;
        }
        // Returning false leaves the event for other handlers on the view.
        return false;
    }

    /**
     * Tag of each row's top layout: the position for click handling, and whether the row is
     * currently swiped open.
     */
    class DataTag{
        public int position;
        public boolean expanded;

        DataTag(int position, boolean expanded){
            this.position = position;
            this.expanded = expanded;
        }
    }

    private OnCategoryItemClickListener mListener = null;

    public interface OnCategoryItemClickListener {
        void onCategoryItemClickListener(View v);
        void onCategoryDelClickListener(View v);
        void onCategoryInfoClickListener(View v);
    }

    public void setOnCategoryItemClickListener(OnCategoryItemClickListener listener) {
        mListener = listener;
    }

    interface OnGuideAnimationFinish{ void onAnimationFinish(); }

    /**
     * Slides the first row open after a 200 ms delay over 400 ms, then slides it back over 400 ms
     * and calls finish. It does nothing if row 0 has not been bound yet.
     */
    public void showGuideAnimation(final OnGuideAnimationFinish finish){
        if(null == firstView)
            return;
        final View layout = firstView.findViewById(R.id.top_layout);
        layout.animate()
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setStartDelay(200)
                .translationX(-underBtnPix)
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The return slide starts from the end callback of the opening slide, so
                        // the two run one after the other.
                        layout.animate()
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .translationX(0)
                                .setDuration(400);
                        // The listener is removed so that later animations on this row, such as
                        // swipe closes, do not call back into this one.
                        layout.animate().setListener(null);
                        if (null != finish)
                            finish.onAnimationFinish();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {}

                    @Override
                    public void onAnimationStart(Animator animation) {}
                });
    }

    /**
     * Only the data is replaced; the caller must call notifyDataSetChanged for the ListView to
     * redraw. A null list leaves the adapter empty.
     */
    public void updateArray(ArrayList<String> pk_arry) {
        mPkgArray.clear();
        if (null != pk_arry)
            mPkgArray.addAll(pk_arry);
    }
}
