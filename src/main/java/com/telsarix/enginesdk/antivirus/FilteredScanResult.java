package com.telsarix.enginesdk.antivirus;

import com.telsarix.enginesdk.FileUtils;
import com.telsarix.enginesdk.SDKLogger;
import com.telsarix.enginesdk.mdti.ThreatAppInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * 패키지 예외 목록에 따라 예외 처리가 적용된 {@link ListScanResult} 정보
 */
public class FilteredScanResult extends ListScanResult {
    private static final String TAG = "p";

    /**
     * Throws on purpose, so instances can only be created from an existing ListScanResult.
     */
    public FilteredScanResult() {
        // SUPPRESS CHECKSTYLE
        throw new IllegalStateException("Unable to create instance from default constructor");
    }

    /**
     * 위협 건의 패키지가 예외 목록에서 0으로 지정되어 있는지 확인
     * @param threat 예외 대상 확인이 필요한 위협 건 정보
     * @param exceptionalApps 예외 대상 정보를 담은 목록
     * @return 예외 대상 여부
     */
    private boolean matchesExclusion(ThreatAppInfo threat, Map<String, Integer> exceptionalApps) {
        // A package missing from the map gives null, which does not equal 0, so that package is
        // kept.
        return FileUtils.safeEquals(exceptionalApps.get(threat.packageName), 0);
    }

    /**
     * {@link ThreatAppInfo} 정보 중 카운팅 적용 대상을 확인
     * @param threat 카운팅 대상 확인이 필요한 위협 건 정보
     * @return 카운팅 대상 여부
     */
    private boolean isCountable(ThreatAppInfo threat) {
        if ((threat.category == 4) ||
                (threat.category == 10) ) {
            return true;
        }
        if ((threat.severity == 1) ||
                (threat.severity == 0) ) {
            if (threat.category != 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * 패키지 예외 정보에 따라 위협 건의 예외 처리를 수행
     * @param exclusions 세션에 적용할 패키지 예외 정보 목록
     */
    public void applyExclusions(Map<String, Integer> exclusions) {
        if ((exclusions == null) || (exclusions.size() < 1) || (threatApps == null) || (threatApps.size() < 1)) {
            return;
        }

        int detectCnt = 0;

        ArrayList<ThreatAppInfo> filteredApps = new ArrayList<>();
        ThreatAppInfo threat;

        for (int i = 0; i < threatApps.size(); i++) {
            threat = threatApps.get(i);

            if (! isCountable(threat)) {
                filteredApps.add(threat);
                continue;
            }

            if (matchesExclusion(threat, exclusions)) {
                SDKLogger.writeTaggedLog(TAG, "Subtract package with name : " + threat.packageName);
            } else {
                filteredApps.add(threat);
            }
        }

        // detectCount is recalculated over the kept entries, skipping excluded ones and detectType
        // 2. For example, 3 kept entries with one of detectType 2 give 2.
        for (ThreatAppInfo scanResult: filteredApps) {
            if (! scanResult.isExcluded()) {
                if (scanResult.detectType != 2) {
                    detectCnt++;
                }
            }
        }

        detectCount = detectCnt;
        threatApps = filteredApps;
    }

    public FilteredScanResult(ListScanResult listScanResult) {
        totalCount = listScanResult.getTotalCount();
        completedCount = listScanResult.getCompletedCount();
        detectedCount = listScanResult.getDetectedCount();
        detections = listScanResult.getDetections();
        detectCount = listScanResult.getMdtiDetectCount();
        reportCount = listScanResult.getReportCount();
        // This shares the source's list instead of copying it, but applyExclusions replaces the
        // reference rather than editing the list.
        threatApps = listScanResult.threatApps;
    }
}
