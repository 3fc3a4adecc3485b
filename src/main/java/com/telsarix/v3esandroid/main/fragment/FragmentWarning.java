/*
 * Shows security cards in a ListView through the inner CardAdapter. Its public cards list is the
 * state that the add, remove, sync, dedupe and sort methods all edit directly, and only clearCards
 * and sortCards call notifyDataSetChanged. The host loads cards with syncWithDb or addCard, prunes
 * them with removeUninstalledApps and removeDuplicateCards, then calls sortCards to order them,
 * refresh the status bar and record the newest card's index. While resumed, layout and scroll
 * listeners show a more button and hide it through handler message 1001; clicking the button
 * scrolls to the newest card.
 */
package com.telsarix.v3esandroid.main.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telsarix.v3esandroid.antivirus.ScanController;
import com.telsarix.v3esandroid.auth.AuthManager;
import com.telsarix.v3esandroid.cardmgr.CardManager;
import com.telsarix.v3esandroid.cardmgr.SecurityCardView;
import com.telsarix.v3esandroid.main.Banner;
import com.telsarix.v3esandroid.main.DebugLog;
import com.telsarix.v3esandroid.main.WarningBannerView;
import com.telsarix.v3osandroid.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.antivirus.db.CardRecord;

public class FragmentWarning extends Fragment implements View.OnClickListener
{

    /*****************************************************************
     *
     * Members
     *
     *****************************************************************/
    public View       rootView        = null;

    private ListView  cardList;
    private Button    moreButton;

    private Banner    banner;
    private WarningBannerView warningBanner;

    /**
     * Created in onCreateView. Nearly every method here reaches the card list through it, so none
     * of them can run before the view exists.
     */
    private CardAdapter adapter       = null;

    /**
     * True once message 1001 has hidden the more button. While it is set, scheduleMoreCheck does
     * nothing; the layout listener clears it when the card count grows.
     */
    private boolean   loadPending     = false;
    /**
     * Card count stored on the last layout pass. When the next check finds the same count, the
     * more button is shown.
     */
    private int       lastCount       = 0;
    /**
     * Index of the newest card found by updateNewPosition. It is reset to 0 after each scroll to
     * it.
     */
    int newPosition      =0;
    /**
     * Delay for the TimerTask. The timer thread only posts message 1001, and the handler is what
     * changes the button.
     */
    public static final long SCROLL_DELAY_MS   = 2000L;    // 더보기 버튼을 숨기기까지의 지연 시간

    //이벤트 핸들러
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1001: // 더보기 버튼 숨김
                    moreButton.setVisibility(View.GONE);
                    // Marks the hide as done, so later checks will not show the button again until
                    // a larger count clears this flag.
                    loadPending = true;
                    return;
            }
        }
    };

    /************************************************************
     *
     * Constants
     *
     ************************************************************/
    private static final Comparator<CardRecord> CARD_ORDER   = new Comparator<CardRecord>()
                                                             {

                                                                 @Override
                                                                 public int compare(CardRecord lhs, CardRecord rhs)
                                                                 {
                                                                     // Cards fall into four bands, ordered as: type up to
                                                                     // 103, 104 to 108, 109 to 112, and above 112. Type
                                                                     // 203 counts as 108, and within each band the newest
                                                                     // utc comes first. Example: a 203 card at utc 5
                                                                     // sorts ahead of a 110 card at utc 9, but behind any
                                                                     // 101 card.
                                                                     int left = lhs.getType();
                                                                     int right = rhs.getType();
                                                                     if(left == 203)
                                                                     {
                                                                         left = 108;
                                                                     }
                                                                     if(right == 203)
                                                                     {
                                                                         right = 108;
                                                                     }

                                                                     //대응이 필요한 것들이 위쪽이 우선
                                                                     if (left <= 103 && right > 103)
                                                                     {
                                                                         return -1;
                                                                     }
                                                                     else if (left > 103 && right <= 103)
                                                                     {
                                                                         return 1;
                                                                     }
                                                                     //둘다 대응 가능한 것이면, 타임스탬프 비교해서 최신 것이 위쪽에 위치.
                                                                     else if (left <= 103 && right <= 103)
                                                                     {
                                                                         // Passing rhs first gives descending utc, so of two
                                                                         // cards in the same band the newer one sorts first.
                                                                         return Long.compare(rhs.getUtc(), lhs.getUtc());
                                                                     }
                                                                     else if (left <= 108 && right > 108)
                                                                     {
                                                                         return -1;
                                                                     }
                                                                     else if (left > 108 && right <= 108)
                                                                     {
                                                                         return 1;
                                                                     }
                                                                     else if (left <= 112 && right > 112)
                                                                     {
                                                                         return -1;
                                                                     }
                                                                     else if (left > 112 && right <= 112)
                                                                     {
                                                                         return 1;
                                                                     }
                                                                     else if (left <= 112 && right <= 112)
                                                                     {
                                                                         return Long.compare(rhs.getUtc(), lhs.getUtc());
                                                                     }
                                                                     //나머지 형태들은 타임스탬프가 최신인 것이 위쪽
                                                                     else
                                                                     {
                                                                         return Long.compare(rhs.getUtc(), lhs.getUtc());
                                                                     }
                                                                 }
                                                             };

    /**
     * Colors the status bar and sets its text from the current cards. If any card of type 100 to
     * 103 has a kind other than 103 or 105, it uses R4, color_d23a23 and MAIN_ALRT_MSG03;
     * otherwise it uses O, color_dd601a and MAIN_ALRT_MSG02. Both messages are formatted with the
     * card count.
     */
    private void updateStatus(){
        View layout = rootView.findViewById(R.id.rlStatus);
        TextView status = (TextView) rootView.findViewById(R.id.tvStatus);
        int color = 0;
        boolean curStatus = true;
        String statusString = null;
        for (CardRecord card : adapter.cards) {
            if (card.getType() == 100
                    || card.getType() == 101
                    || card.getType() == 102
                    || card.getType() == 103) {
                // Kinds 103 and 105 do not count against the status, even on a card of type 100 to
                // 103.
                if(card.getKind() == 105 || card.getKind() == 103){
                    continue;
                }
                curStatus = false;
                break;
            }
        }

        switch (curStatus ? 1 : 0) {
            case 0:
                color = getActivity().getColor(R.color.R4);
                warningBanner.setBackgroundColor(getActivity().getColor(R.color.color_d23a23));
                statusString = String.format(getActivity().getString(R.string.MAIN_ALRT_MSG03), adapter.getCount());
                break;
            case 1:
                color = getActivity().getColor(R.color.O);
                warningBanner.setBackgroundColor(getActivity().getColor(R.color.color_dd601a));
                statusString = String.format(getActivity().getString(R.string.MAIN_ALRT_MSG02), adapter.getCount());
                break;
        }
        layout.setBackgroundColor(color);
        status.setText(statusString);
    }

    /**
     * These static accessors let the layout and scroll listeners read and change this fragment's
     * more-button state.
     */
    static boolean isLoadPending(FragmentWarning fragmentWarning) {
        return fragmentWarning.loadPending;
    }

    static CardAdapter getAdapter(FragmentWarning fragmentWarning) {
        return fragmentWarning.adapter;
    }

    static Button getMoreButton(FragmentWarning fragmentWarning) {
        return fragmentWarning.moreButton;
    }

    static int getLastCount(FragmentWarning fragmentWarning) {
        return fragmentWarning.lastCount;
    }

    static void setLoadPending(FragmentWarning fragmentWarning, boolean z) {
        fragmentWarning.loadPending = z;
    }

    static void setLastCount(FragmentWarning fragmentWarning, int count) {
        fragmentWarning.lastCount = count;
    }

    static void checkMoreItems(FragmentWarning fragmentWarning) {
        fragmentWarning.scheduleMoreCheck();
    }

    static void resetLoadPending(FragmentWarning fragmentWarning) {
        fragmentWarning.clearLoadPending();
    }

    /**
     * Does nothing while loadPending is set. If the count still equals lastCount, the more button
     * is shown and then hidden by message 1001 after SCROLL_DELAY_MS; otherwise 1001 is sent at
     * once.
     */
    private void scheduleMoreCheck() {
        if (!this.loadPending) {
            boolean isAllow = true;
            int count = this.adapter.getCount();
            // The layout listener sets lastCount to the current count just before calling here, so
            // this branch is taken there. From the scroll listener it is taken only if no cards
            // were added since the last layout pass.
            if (this.lastCount == count) {
                moreButton.setVisibility(View.VISIBLE);
                isAllow = false;
                // Each call starts a new Timer thread. After 2000 ms it posts 1001 instead of
                // touching the button from its own thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1001);
                    }
                }, FragmentWarning.SCROLL_DELAY_MS);
            }

            if (isAllow) {
                this.handler.sendEmptyMessage(1001);
            }
        }
    }


    private void clearLoadPending() {
        this.loadPending = false;
    }

    /**
     * After scrolling, newPosition goes back to 0, so a second click scrolls to the top until
     * sortCards computes it again.
     */
    private void scrollToNewPosition() {
        DebugLog.logMessage("mNewPosition = " + newPosition);
        cardList.smoothScrollToPosition(newPosition);
        newPosition = 0;
    }


    private boolean isWarningCard(CardRecord cardData){
        if(cardData.getType() == 100
                || cardData.getType() == 101
                || cardData.getType() == 102
                || cardData.getType() == 103){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Finds the first card with the largest positive utc. The strict comparison keeps the earlier
     * index on ties, and when no utc is above 0, newPosition is left unchanged. Example: utc
     * values 5, 9, 9 give position 1.
     */
    private void updateNewPosition() {
        DebugLog.logMessage("mCards...mPosition = " + newPosition);
        long lowTime = 0;
        int position = 0;
        for (CardRecord data : this.adapter.cards) {
            if (lowTime < data.getUtc()) {
                lowTime = data.getUtc();
                newPosition = position;
            }
            position++;
        }
        DebugLog.logMessage("mCards...mNewPosition = " + newPosition + ", lowTime = " + lowTime);
    }

    /**
     * 카드 추가
     */

    public void addCard(CardRecord data) {

        // Appends without notifying the adapter, so the list view only shows the card after
        // sortCards or clearCards.
        adapter.cards.add(data);
    }

    /**
     * Removes all entries from the internal list
     */
    public void clearCards() {
        // Locks on rootView, the same monitor sortCards uses, which requires the view created in
        // onCreateView.
        synchronized (this.rootView) {
            this.adapter.cards.clear();
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns a CardRecord with the given index, without locking.
     *
     * @param index the index of the CardRecord, should be in the appropriate range.
     * @return the CardRecord with the given index.
     */
    public CardRecord getCard(int index) {
        return (CardRecord) this.adapter.cards.get(index);
    }

    /**
     * Returns the number of elements in the internal list
     */
    public int getCardCount() {
        return this.adapter.cards.size();
    }

    @Override
    public void onClick(View v) {
        // Sends 1001 to hide the button and set loadPending, then scrolls to the newest card found
        // by the last sort.
        if (v.getId() == R.id.btn_more) {
            handler.sendEmptyMessage(1001);
            scrollToNewPosition();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try {
            // An InflateException is ignored, and the adapter and the views set after the failure
            // stay unset.
            rootView = inflater.inflate(R.layout.layout_main_warning, null);
            adapter = new CardAdapter(this.getActivity());
            warningBanner = (WarningBannerView) rootView.findViewById(R.id.warning_warning_banner);
            banner = (Banner) rootView.findViewById(R.id.rlBanner);
            cardList = (ListView) rootView.findViewById(R.id.lvCards);
            if (cardList != null) {
                cardList.setAdapter(adapter);
            }
            moreButton = (Button) rootView.findViewById(R.id.btn_more);
            // The more button's clicks come back to this fragment's onClick.
            moreButton.setOnClickListener(this);
        } catch (InflateException e) {
        }
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Detaches the view from any parent and drops the reference, so the next onCreateView
        // inflates fresh.
        if(rootView != null){
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if(parentViewGroup != null){
                parentViewGroup.removeView(rootView);
            }
            rootView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are added in onResume and removed here, so the more-button logic runs only
        // while the fragment is resumed.
        this.cardList.removeOnLayoutChangeListener(this.layoutListener);
        this.cardList.setOnScrollListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.cardList.addOnLayoutChangeListener(this.layoutListener);
        this.cardList.setOnScrollListener(this.scrollListener);
    }

    private View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // On each layout pass, a count larger than lastCount clears loadPending so the button
            // can show again. The count is then stored and the check runs. Example: going from 5
            // cards to 8 clears the flag and shows the button for two seconds; a second pass at 8
            // with the flag set does nothing.
            int count = FragmentWarning.this.adapter.getCount();
            if (FragmentWarning.getLastCount(FragmentWarning.this) < count) {
                FragmentWarning.resetLoadPending(FragmentWarning.this);
            }
            FragmentWarning.setLastCount(FragmentWarning.this, count);
            FragmentWarning.checkMoreItems(FragmentWarning.this);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 1 is SCROLL_STATE_TOUCH_SCROLL and 0 is SCROLL_STATE_IDLE. Touch scrolling hides the
            // button, idle runs the check again, and a fling changes nothing.
            if (scrollState == 1) {
                if (!FragmentWarning.isLoadPending(FragmentWarning.this)) {
                    FragmentWarning.this.handler.sendEmptyMessage(1001);
                }
            } else if (scrollState == 0) {
                FragmentWarning.checkMoreItems(FragmentWarning.this);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Last code passed to updateAuthState. refreshPremiumBanner reads it to choose the banner
     * text.
     */
    private int resultCode      = 0; // 사용자 등급 변경 시 설정되는 값. (Premium, Premium due, Free) 판별
    /**
     * Set only by updateAuthState for code 52. refreshPremiumBanner shows it for code 62.
     */
    private int dueDate         = 0;

    // resultCode에 해당하는 배너 정보를 설정하고, 배너를 출력한다.
    public void updateAuthState(Context context, int resultCode) {
        this.resultCode = resultCode;
        switch (resultCode) {
            case 52:
                banner.setPremium(true);
                dueDate = AuthManager.getDueDate(context);
                DebugLog.logMessage( "dueDate = " + dueDate );

                // Same rule as the safe screen: the banner shows only for a limited premium with 0
                // to 30 days left. Example: 30 shows it, while 31 or -1 hides it.
                if (!AuthManager.isUnlimited(context) && dueDate <= 30 && dueDate >= 0) {
                    banner.setPremium(false);
                    String premDueStr = String.format(context.getResources().getString(R.string.PREM_FLAG_DES01), dueDate);
                    TextView tv = (TextView) (banner.findViewById(R.id.tvSub));
                    tv.setText(premDueStr);

                    banner.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.GONE);
                }
                break;

            case 70:
            case 71:
                banner.setVisibility(View.GONE);
                break;
        }
        warningBanner.updateVisibility();
    }

    /**
     * Returns true when every card is type 102 or 103, and also for an empty list. A single card
     * of any other type makes it false.
     */
    public boolean areAllCardsSafe() {
        for (CardRecord card : adapter.cards) {
            if (card.getType() == 103 || card.getType() == 102) {
                continue;
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Empties the card list first, then sets the banner from the stored resultCode. 52 sets it to
     * premium, 70 or 71 shows PREM_NOTI_DES02, and 62 shows the due-date text with the saved
     * dueDate. Other codes leave the banner as it was, and banner visibility is not changed here.
     */
    public void refreshPremiumBanner() {
        clearCards();

        switch (resultCode) {
            case 52:
            {
                banner.setPremium(true);
                break;
            }
            case 70:
            case 71:
            {
                String stopSvcStr = getResources().getString(R.string.PREM_NOTI_DES02);
                TextView tv = (TextView) (banner.findViewById(R.id.tvSub));
                tv.setText(stopSvcStr);

                banner.setPremium(false);
                break;
            }
            case 62:
            {
                String premDueStr = String.format(getResources().getString(R.string.PREM_FLAG_DES01), dueDate);
                TextView tv = (TextView) (banner.findViewById(R.id.tvSub));
                tv.setText(premDueStr);

                banner.setPremium(false);
                break;
            }
        }
        warningBanner.updateVisibility();;
    }

    public FragmentWarning() {

    }

    /**
     * Walks the warning cards, types 100 to 103. For a card with a package name, it deletes the
     * card if the package is not installed, and otherwise switches its type between 100 and 101 by
     * whether ScanController finds an admin component. For a card without one, it deletes the card
     * if its path no longer exists. Each deletion goes to both CardManager and the list.
     */
    public void removeUninstalledApps() {
        PackageManager pm = getActivity().getPackageManager();

        int i = 0;

        while (i < getCardCount()) {
            if (isWarningCard(getCard(i))) {
                // A package name spelled null, in any case, is treated like a missing one and
                // sends the card to the file check.
                if (getCard(i).getPackageName() != null && !getCard(i).getPackageName().equalsIgnoreCase("null")) {
                    try {
                        // The returned info is not used; only whether this throws
                        // NameNotFoundException matters.
                        pm.getPackageInfo(getCard(i).getPackageName(), 8192);
                        if (getCard(i).getType() == 100) {
                            ScanController scan = ScanController.getInstance(getActivity());
                            if (scan.findAdminComponent(getCard(i).getPackageName()) != null) {
                                getCard(i).setType(101);
                                CardManager.getInstance().updateCard(getCard(i), false);
                            }
                        } else if (getCard(i).getType() == 101) {
                            ScanController scan = ScanController.getInstance(getActivity());
                            if (scan.findAdminComponent(getCard(i).getPackageName()) == null) {
                                getCard(i).setType(100);
                                CardManager.getInstance().updateCard(getCard(i), false);

                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        CardManager.getInstance().deleteCard(getCard(i), false);
                        removeCard(i);
                        // Stepping i back cancels the i++ below, so the card that shifted into
                        // this index is checked next.
                        i--;
                    } catch (Exception e) {
                    }
                } else {
                    File sdFile = null;
                    sdFile = new File(getCard(i).getPath());
                    if (!sdFile.exists()) {
                        {
                            CardManager.getInstance().deleteCard(getCard(i), false);
                            removeCard(i);
                            i--;
                        }
                    }
                }
            }

            i++;
        }
    }

    /**
     * Removes the card only from the adapter list, without notifying it and without touching
     * CardManager.
     */
    public void removeCard(int index) {
        this.adapter.cards.remove(index);
    }

    /**
     * For each warning card, later cards of any type with the same package name, or else the same
     * path, are removed, so the first occurrence is kept. Removal affects only the list. Example:
     * package names A, B, A, A with distinct paths leave A, B.
     */
    public void removeDuplicateCards() {
        int i = 0;
        int j;

        while (i < getCardCount()) {
            if (isWarningCard(getCard(i))) {
                String pn = getCard(i).getPackageName();
                String path = getCard(i).getPath();
                j = i + 1;
                while (j < getCardCount()) {
                    // if same card was already created , delete last one
                    if (pn != null && !pn.equalsIgnoreCase("null") && pn.equals(getCard(j).getPackageName())) {
                        // Stepping j back before removing j + 1, followed by the j++ below, leaves
                        // j on the card that shifted down into the removed slot.
                        j--;
                        removeCard(j + 1);
                    } else if (path.equals(getCard(j).getPath())) {
                        j--;
                        removeCard(j + 1);
                    }
                    j++;
                }
            }
            i++;
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        banner.setOnClickListener(listener);
        warningBanner.setOnClickListener(listener);
    }

    /**
     * 페이지 데이터 sorting
     *
     * @return sorting 된 카드 수
     */
    public int sortCards()
    {
        int count = 0;
        // Sorting, the status refresh, the notify and the newest-index lookup all run under the
        // rootView lock shared with clearCards.
        synchronized (this.rootView)
        {
            Collections.sort(this.adapter.cards, CARD_ORDER);
            updateStatus();
            this.adapter.notifyDataSetChanged();
            // This must follow the sort because it records an index into the sorted list;
            // updateStatus only reads types and the count.
            updateNewPosition();
            count = this.adapter.cards.size();
        }
        return count;
    }

    /**
     * Reconciles the list with the given database cards. A list card matched by
     * CardManager.isSameCard takes that card's type, and the match is removed from the argument;
     * list cards with no match are dropped. The database cards left over are appended, or deleted
     * from CardManager if their type or utc is out of range. The caller's list is modified.
     */
    public void syncWithDb(List<CardRecord> cards)
    {
        boolean deleteCard = true;
        for (int i = 0; i < getCardCount(); i++)
        {
            deleteCard = true;
            for (int j = 0; j < cards.size(); j++)
            {
                if (CardManager.isSameCard(getCard(i),cards.get(j)))
                {
                    if (getCard(i).getType() != cards
                            .get(j).getType())
                    {
                        getCard(i).setType(cards
                                .get(j).getType());
                    }
                    // Removing the match uses it up, so one database card cannot be matched by a
                    // second list card.
                    cards.remove(j);
                    j--;
                    deleteCard = false;
                    break;
                }
            }
            if (deleteCard)
            {
                removeCard(i);
                // Stepping i back offsets the loop's i++, so the card shifted into slot i is
                // checked next.
                i--;
            }
        }
        for (int i = 0; i < cards.size(); i++)
        {
            // Example: a card of type 99 or 900 is deleted, a type-100 card with utc 0 is also
            // deleted, and a type-100 card with utc 5 is appended.
            if (cards.get(i).getType() < 100 || cards.get(i).getType() > 801)
            {
                CardManager.getInstance().deleteCard(cards.get(i), false);
                continue;
            }
            if (cards.get(i).getUtc() > 0) {
                addCard(cards.get(i));
            }
            else {
                CardManager.getInstance().deleteCard(cards.get(i), false);
                continue;
            }
        }
    }

    /**
     * Adapter over the public cards list that the fragment edits directly; each item's id is its
     * position.
     */
    public class CardAdapter extends BaseAdapter
    {

        private Context           context;

        public ArrayList<CardRecord> cards    = new ArrayList<>();

        public CardAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return cards != null ? cards.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null for an index at or past the end, and getView then returns the given
            // view unchanged.
            if (cards != null && cards.size() > position)
            {
                return cards.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            CardRecord data = (CardRecord) getItem(position);
            if (data != null)
            {
                try
                {
                    // Reuses the recycled view when there is one and creates a SecurityCardView
                    // only when there is none; bindCard then fills it for this position.
                    if (view == null)
                    {
                        view = new SecurityCardView(context);
                    }
                    ((SecurityCardView) view).bindCard(data, position);
                    DebugLog.logMessage("mNewPosition id = " + data.getId()+", pos = " + position);
                }
                catch (Exception e)
                {
                }
            }

            return view;
        }

    }
}
