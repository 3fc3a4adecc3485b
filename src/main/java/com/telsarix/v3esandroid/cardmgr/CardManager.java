package com.telsarix.v3esandroid.cardmgr;

import android.content.Context;

import app.antivirus.db.CardRecord;
import com.telsarix.enginesdk.rc.RootCheckInfo;
import com.telsarix.enginesdk.rc.ScanCallback;
import com.telsarix.enginesdk.rc.ScanRequest;
import com.telsarix.v3esandroid.antivirus.scanlog.ScanLogWriter;
import com.telsarix.v3esandroid.database.DatabaseRepository;
import com.telsarix.v3esandroid.guardguide.GuardGuideManager;
import com.telsarix.v3esandroid.notimgr.AppNotifier;
import com.telsarix.v3esandroid.settingmgr.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 카드를 관리하는 메인 클래스
 * 카드를 추가하고 수정하는 작업들이 이 곳에서 이루어진다. 카드에 대한 모든 명령을 이 곳에서 통제한다.
 * <p>
 * Data 테이블에 카드 데이터를 추가하고 리스너들에게 변경사항을 알려준다
 *
 */
public class CardManager {

    /**
     * Callbacks run on the thread that saved or removed the card; null is passed for bulk replace
     * or remove events.
     */
    public interface CardListener {
        public void onCardAdded(CardRecord data);

        public void onCardChanged(CardRecord data);
    }

    private static CardManager instance;
    /**
     * Static but created in the private constructor, so it stays null until getInstance is first
     * called; addListener and removeListener return early while it is null.
     */
    private static ArrayList<CardListener> listeners;
    // 루트/시스템잠금/unknown소스/개발자모드 중 어떤걸 정상여부 표시할지를 플래그에 기록한다. checkGuardStatus에서 갱신
    private int flags = 0;

    private CardManager() {
        listeners = new ArrayList<CardListener>();
    }

    /**
     * Cards are treated as the same only when their ids match; other fields are not compared.
     */
    public static boolean isSameCard(CardRecord origin, CardRecord data) {
        if (origin.getId() == data.getId()) {
            return true;
        }

        return false;
    }

    /**
     * Upserts before notifying, so listeners reading the database already see the card.
     */
    private static void saveAndNotify(CardRecord data, boolean needNotify) {
        new DatabaseRepository().upsertCard(data);

        if (needNotify) {
            notifyCardAdded(data);
        }
    }

    /**
     * 엔진 업데이트 추천 카드 추가
     * @param needNotify 변경사항 알림
     * @param errorCode 마지막 업데이트 실패 전용 kind 값
     * @param context 컨텍스트
     */
    public static void addUpdateCard(boolean needNotify, int errorCode, Context context) {
        // When a type-203 card exists, the summary notification is shown again without touching
        // the card.
        List<CardRecord> cards = loadCardsByType(203);

        if (cards.size() == 0) {
            SettingManager settingMgr = new SettingManager(context);
            long nextUpdate = settingMgr.getLong("nextupdate", 0);

            // No card is created before the stored "nextupdate" time has passed.
            if (System.currentTimeMillis() < nextUpdate) {
                return;
            }

            long lastUpdate = settingMgr.getLong("lastupdate", 0);
            CardRecord card = createCard(1, 203);
            card.setLastTime(lastUpdate);
            card.setKind(errorCode);
            saveAndNotify(card, needNotify);

            // A lastupdate of 0 (never updated) still gets a card but no notification.
            if (lastUpdate > 0) {
                // 최초 업데이트가 아닌 경우
                AppNotifier notiHelper = new AppNotifier(context);
                notiHelper.showRecommendUpdate();
            }
        }
        else {
            // 업데이트 추천카드가 이미 들어가있을 때 상단 노티피 요약을 또 다시 보여준다.
            AppNotifier notiHelper = new AppNotifier(context);
            notiHelper.showRecommendUpdate();
        }
    }

    /**
     * 등록된 카드 추가 리스너에게 카드가 생성됐음 알림
     *
     * @param data 추가된 카드
     */
    private static void notifyCardAdded(CardRecord data) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCardAdded(data);
        }
    }

    /**
     * 등록된 카드 추가 리스너에게 카드가 변경됐음 알림
     *
     * @param data 변경된 카드
     */
    private void notifyCardChanged(CardRecord data) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onCardChanged(data);
        }
    }

    /**
     * 카드를 생성
     *
     * @param category 카테고리
     * @param type     카드 타입
     *
     * @return 생성한 카드
     */
    public static CardRecord createCard(int category, int type) {
        CardRecord data = new CardRecord();

        data.setCategory(category);
        data.setType(type);
        data.setUtc(System.currentTimeMillis());

        return data;
    }

    /**
     * DB에 저장된 데이터를 카테고리 기준으로 가져온다.
     *
     * @param category 카테고리
     *
     * @return 카드 데이터
     */
    private static List<CardRecord> loadCardsByCategory(int category) {
        return new DatabaseRepository().getCardsByCategory(category);
    }

    /**
     * DB에 저장된 데이터를 type 기준으로 가져온다.
     *
     * @param type 카드 타입
     *
     * @return 카드 데이터
     */
    public static List<CardRecord> loadCardsByType(int type) {
        return new DatabaseRepository().getCardsByType(type);
    }

    /**
     * Double-checked lazy init, but the instance field is not volatile.
     */
    public static CardManager getInstance() {
        if (instance == null) {

            synchronized (CardManager.class) {
                if (instance == null) {
                    instance = new CardManager();
                }
            }
        }
        return instance;
    }

    /**
     * 카드 데이터를 입력한다. listener로 등록된 객체들에게 변경통보를 준다
     *
     * @param data 카드 목록
     */
    public void deleteCards(List<CardRecord> data, boolean needNotify) {
        // Replaces the stored cards with the given list, then notifies add listeners with null.
        new DatabaseRepository().replaceCards(data);

        if (needNotify)
            notifyCardAdded(null);
    }

    /**
     * 카드 추가 리스너 등록
     *
     * @param listener 리스너
     */
    public void addListener(CardListener listener) {
        boolean isExist = false;

        // A null listener is ignored; a listener equal to one already registered is not added
        // twice.
        if (listeners == null || listener == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).equals(listener)) {
                isExist = true;
                break;
            }
        }

        if (!isExist) {
            listeners.add(listener);
        }
    }

    /**
     * 가드 상태 카드를 추가한다. replaceExisting 이 true 면 기존 카드의 내용을 갱신한다.
     * false 면 기존 카드와 중복될 경우 아무 작업도 하지 않는다.
     *
     * @param replaceExisting 기존 카드를 갱신할지 지정
     * @param callback root에 대한 결과를 받기 위한 콜백
     * @param context 컨텍스트
     * @return 상태 플래그
     */
    public int checkGuardStatus(final boolean replaceExisting, final GuardGuideManager.RootCheckCallback callback,
                                 Context context) {
        GuardGuideManager mGuardGuideManager = new GuardGuideManager(context);

        // Reset on each call. Bits: 1 unknown sources, 2 rooted, 4 system lock not secure, 8
        // developer mode.
        flags=0;

        if (!mGuardGuideManager.isRooted()) {
            // 루팅이 아닌 경우 기존 루트카드가 있을 경우 지운다
            removeCardsByType(110, false);

            if (callback != null) {
                callback.onResult(false);
            }
        }
        else {
            // The root result arrives asynchronously, so bit 2 can be set after this method has
            // already returned flags. The returned value may therefore lack it.
            mGuardGuideManager.checkRootAsync(new ScanCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEvent(int state, ScanRequest requestElement, RootCheckInfo scanResult) {
                    // Any nonzero root state counts as rooted.
                    boolean isRoot = scanResult.getRootState() != 0;

                    if (isRoot) {
                        // 루팅 결과를 백신 결과로 확인
                        flags |= 2;
                        // 루트 카드가 지워졌는지를 확인해서 신규 추가인지
                        // 업데이트 작업인지 판단
                        boolean hasUnknownCard = loadCardsByType(110)
                                .size() > 0;

                        if (hasUnknownCard) {
                            // 이미 카드가 있는 경우
                            if (replaceExisting) {
                                // 업데이트 작업이기 때문에 기존 카드를 삭제함
                                removeCardsByType(110, false);
                                CardRecord data = createCard(0,
                                        110);
                                saveAndNotify(data, false);
                            }
                        } else {
                            // 카드가 최초로 추가되는 경우
                            // 최초로 추가되는 경우에만 로그를 기록한다.
                            CardRecord data = createCard(0,
                                    110);
                            saveAndNotify(data, false);
                            // The event log entry is written only on first creation, not when an
                            // existing card is replaced.
                            ScanLogWriter.insertKindEvent(17);
                        }
                    } else {
                        removeCardsByType(110, false);
                    }

                    if (callback != null) {
                        callback.onResult(isRoot);
                    }
                }
            });
        }

        // The same pattern repeats for types 111, 109 and 112. An existing card is rebuilt only
        // when replaceExisting is set, a new card logs its event, and a cleared condition deletes
        // all cards of that type.
        if (!mGuardGuideManager.isSystemLockSecure()) {
            flags |= 4;
            List<CardRecord> cardRecords = loadCardsByType(111);
            if (cardRecords.size() > 0) {
                if (replaceExisting) {
                    removeCardsByType(111, false);
                    CardRecord cardRecord = createCard(0, 111);
                    saveAndNotify(cardRecord, false);
                }
            } else {
                CardRecord cardRecord = createCard(0, 111);
                saveAndNotify(cardRecord, false);
                ScanLogWriter.insertKindEvent(18);
            }
        } else {
            removeCardsByType(111, false);
        }

        // checkRootAsync를 통해 결과가 넘어오기 때문에 여기서 루팅결과를 확인하지 않음
        if (mGuardGuideManager.isUnknownSrcOn()) {
            flags |= 1;
            boolean hasUnknownCard = loadCardsByType(109).size() > 0;

            if (hasUnknownCard) {
                if (replaceExisting) {
                    removeCardsByType(109, false);
                    CardRecord data = createCard(0,
                            109);
                    saveAndNotify(data, false);
                }
            } else {
                CardRecord data = createCard(0,
                        109);
                saveAndNotify(data, false);
                ScanLogWriter.insertKindEvent(16);
            }
        } else {
            removeCardsByType(109, false);
        }
        if (mGuardGuideManager.isDevModeActive()) {
            flags |= 8;
            boolean hasUnknownCard = loadCardsByType(112)
                    .size() > 0;

            if (hasUnknownCard) {
                if (replaceExisting) {
                    removeCardsByType(112, false);
                    CardRecord data = createCard(0,
                            112);
                    saveAndNotify(data, false);
                }
            } else {
                CardRecord data = createCard(0,
                        112);
                saveAndNotify(data, false);
                ScanLogWriter.insertKindEvent(19);
            }
        } else {
            removeCardsByType(112, false);
        }
        return flags;
    }

    /**
     * 카드를 생성한다
     *
     * @param virusName 바이러스명
     * @param type      카드 종류
     * @param kind      악성개수
     * @param delSource 원본 삭제 여부
     */
    public void addMalwareCard(String virusName, int type, int kind, int delSource, String path,
                               String packageName, boolean needNotify, boolean ignoreDupCheck) {
        CardRecord data;

        // When checking for duplicates, only category-0 cards with type 103 or below are compared.
        if (!ignoreDupCheck) {
            // 같은 경로인 카드가 있으면 새로 추가하지 않는다. 겹치기 방지
            List<CardRecord> list = loadCardsByCategory(0);

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    data = list.get(i);

                    // 악성코드 카드 타입(103 이하)만 비교한다
                    if (data.getType() <= 103) {
                        // When packageName is given, duplicates are matched by package name only.
                        // Otherwise they are matched by path, and a null path throws.
                        if (packageName != null) {
                            if (packageName.equals(data.getPackageName())) {
                                return;
                            }
                        }
                        else if (path.equals(data.getPath())) {
                            return;
                        }
                    }
                }
            }
        }

        data = createCard(0, type);
        data.setResult(virusName);
        data.setKind(kind);
        data.setState(delSource);
        data.setPath(path);
        data.setPackageName(packageName);
        saveAndNotify(data, needNotify);
    }

    /**
     * 계정 연결을 권유하는 카드를 추가한다
     *
     * @param needNotify 변경사항 리스너 통보 여부
     */
    public void addPendingCard(boolean needNotify) {
        // At most one type-801 card is kept; the call returns if one already exists.
        List<CardRecord> cards = loadCardsByType(801);

        if (cards.size() != 0) {
            return;
        }

        CardRecord data = createCard(2, 801);
        saveAndNotify(data, needNotify);
    }

    /**
     * 저장된 전체 카드를 읽어들인다.
     *
     * @return 카드 DATA 리스트
     */
    public List<CardRecord> loadAllCards() {
        return new DatabaseRepository().getCards();
    }

    /**
     * 카드 데이터를 입력한다. listener로 등록된 객체들에게 변경통보를 준다
     *
     * @param data 카드
     */
    public void saveCardData(CardRecord data, boolean needNotify) {
        // Sends a changed notice, not an added one.
        new DatabaseRepository().upsertCard(data);

        if (needNotify)
            notifyCardChanged(data);
    }

    /**
     * 카드 하나를 삭제한다. listener로 등록된 객체들에게 변경통보를 줄 수 있다.
     */
    public void deleteCard(CardRecord card, boolean needNotify) {
        new DatabaseRepository().deleteCard(card);

        if (needNotify) {
            notifyCardChanged(card);
        }
    }

    /**
     * 해당 type의 카드를 모두 삭제한다
     *
     * @param type 카드 종류
     */
    public void removeCardsByType(int type, boolean needNotify) {
        new DatabaseRepository().deleteCardsByType(type);

        if (needNotify) {
            notifyCardChanged(null);
        }
    }

    /**
     * 카드 추가 리스너 제거
     *
     * @param listener 제거할 리스너
     */
    public void removeListener(CardListener listener) {
        if (listeners == null || listener == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i).equals(listener)) {
                // Removes only the first equal listener, which matches addListener's duplicate
                // guard.
                listeners.remove(i);
                break;
            }
        }
    }

    /**
     * 계정 연결 권유 카드를 삭제한다
     *
     * @param needNotify 변경사항 리스너 통보 여부
     */
    public void clearPendingCard(boolean needNotify) {
        removeCardsByType(801, needNotify);
    }

    /**
     * 카드의 내용을 변경한다. 리스너에게 변경 통보를 줄 수 있다.
     *
     * @param card       변경할 카드
     * @param needNotify 변경사항 알림
     */
    public void updateCard(CardRecord card, boolean needNotify) {
        // Notifies through onCardAdded, not onCardChanged.
        new DatabaseRepository().updateCard(card);

        if (needNotify) {
            notifyCardAdded(card);
        }
    }
}
