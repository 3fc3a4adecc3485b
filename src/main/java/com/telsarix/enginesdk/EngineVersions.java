package com.telsarix.enginesdk;

import java.util.Map;
import java.util.TreeMap;

/**
 * 엔진 모듈을 관리하기 위한 클래스입니다.
 */
class EngineVersions {
    private static final String TAG = "k";
    private static final String AV_LIB_NAME = "libavengine.so";
    private static final String RC_LIB_NAME = "librcengine.so";
    private static final String UPDATER_LIB_NAME = "libupdater.so";

    /**
     * One shared library record per JNI library, held for the process lifetime and selected by ID
     * in getLibrary.
     */
    private static EngineLibrary avEngine = new EngineLibrary(AV_LIB_NAME);
    private static EngineLibrary rcEngine = new EngineLibrary(RC_LIB_NAME);
    private static EngineLibrary updaterEngine = new EngineLibrary(UPDATER_LIB_NAME);

    /**
     * 엔진 SDK를 구성하는 JNI 라이브러리입니다. 각 라이브러리의 버전과 버전 맵을 저장합니다.
     */
    static class EngineLibrary {
        String libName = null;
        int version = 0;
        TreeMap<String, String> versionMap = new TreeMap<>();
        boolean outdated = false;

        /**
         * 엔진 SDK를 구성하는 JNI 라이브러리를 생성합니다.
         *
         * @param libName JNI 라이브러리 파일명
         */
        EngineLibrary(String libName) {
            if (libName == null) {
                throw new IllegalArgumentException("Invalid libName.");
            }
            this.libName = libName;
        }

        /**
         * 엔진 버전을 반환합니다.
         *
         * @return 엔진 버전
         */
        int getVersion() {
            return this.version;
        }

        /**
         * 버전 맵을 반환합니다.
         *
         * @return 버전 맵
         */
        TreeMap<String, String> getVersionMap() {
            return this.versionMap;
        }

        /**
         * 요구되는 최소 버전보다 낮으면 true, 그렇지 않으면 false.
         *
         * @return 버전 비교 결과
         */
        boolean isOutdated() {
            return this.outdated;
        }

        /**
         * 버전 맵을 설정하고 버전을 파싱합니다. 파싱 결과에 따라 요구되는 최소 버전보다 낮은지 여부를 설정합니다.
         *
         * @param engineVersMap 엔진 버전 맵
         * @param minVersion 최소 버전
         */
        void setVersionMap(TreeMap<String, String> engineVersMap, int minVersion) {
            if (engineVersMap == null) {
                throw new IllegalArgumentException("engineVersMap is null.");
            }
            this.versionMap = engineVersMap;
            String verStr = engineVersMap.get(this.libName);
            if (verStr == null) {
                throw new IllegalArgumentException("Invalid engineVersMap.");
            }

            // Splits on space and parentheses and takes the last token, e.g. "1.2 (345)" yields
            // "1.2", "345", "" and the trailing empty token gives NumberFormatException, while
            // "libx 345" yields 345.
            String[] tokens = verStr.split("[ ()]");
            try {
                this.version = Integer.parseInt(tokens[tokens.length - 1]);
            } catch (NumberFormatException e) {
                // A parse failure leaves version and outdated unchanged but versionMap already
                // replaced.
                throw new IllegalStateException("Invalid version format(" + this.libName + ": " + verStr + ").");
            }

            // Equal to minVersion is not outdated.
            if (this.version < minVersion) {
                this.outdated = true;
            } else {
                this.outdated = false;
            }
        }
    }

    /**
     * 해당 ID에 해당하는 라이브러리의 버전을 반환합니다. 적절하지 않은 ID일 때 예외를 발생합니다.
     *
     * @param engineId 엔진 ID
     * @return 엔진 버전
     */
    protected static int getEngineVersion(int engineId) {
        EngineLibrary lib = getLibrary(engineId);
        return lib.getVersion();
    }

    /**
     * 해당 ID로 엔진 버전 정보를 반환합니다.
     *
     * @param engineId 엔진 ID
     * @return 엔진 버전 정보
     */
    static Map<String, String> getVersionMap(int engineId) {
        EngineLibrary engineLib = getLibrary(engineId);
        return engineLib.getVersionMap();
    }

    /**
     * 해당 ID의 엔진 버전이 요구되는 최소 버전보다 낮은지 여부를 반환합니다.
     *
     * @param engineId 엔진 ID
     * @return 버전 확인 결과
     */
    static boolean isOutdated(int engineId) {
        EngineLibrary engineLib = getLibrary(engineId);
        return engineLib.isOutdated();
    }

    /**
     * 해당 ID의 버전 맵을 설정합니다.
     *
     * @param engineId 엔진 ID
     * @param engineVersMap 버전 맵
     * @param minVersion 최소 버전
     */
    static void setVersionMap(int engineId, TreeMap<String, String> engineVersMap, int minVersion) {
        if (engineVersMap == null) {
            throw new IllegalArgumentException("Invalid versMap.");
        }
        EngineLibrary engineLib = getLibrary(engineId);
        engineLib.setVersionMap(engineVersMap, minVersion);
    }

    /**
     * 해당 ID의 라이브러리를 반환합니다. 적절하지 않은 ID라면 예외를 던집니다.
     *
     * @param id 라이브러리 ID
     * @return 업데이터 라이브러리, RC 엔진 또는 AV 엔진
     */
    private static EngineLibrary getLibrary(int id) {
        // IDs 1, 2 and 3 map to the AV, root-check and updater libraries; any other ID throws
        // IllegalArgumentException.
        switch (id) {
            case 1:
                return avEngine;
            case 2:
                return rcEngine;
            case 3:
                return updaterEngine;
            default:
                throw new IllegalArgumentException("Invalid engine ID.");
        }
    }

    /**
     * 엔진 버전 정보를 갱신합니다.
     */
    protected static  void updateEngineInfo() throws IllegalStateException {
        try {
            AvEngine avEngine = AvEngine.getInstance();
            RootCheckEngine rcEngine = RootCheckEngine.getInstance();
            UpdaterEngine updaterEngine = UpdaterEngine.getInstance();
            // Only engines holding an init-related bit are refreshed, so uninitialised engines
            // keep their previous version data.
            if (avEngine != null && avEngine.hasInitFlag()) {
                avEngine.update2();
            }
            if (rcEngine != null && rcEngine.hasInitFlag()) {
                rcEngine.update2();
            }
            if (updaterEngine != null && updaterEngine.hasInitFlag()) {
                updaterEngine.update2();
            }
        } catch (IllegalStateException e) {
            SDKLogger.writeLogEntry(EngineVersions.TAG, "updateEngineInfo error. " + e.toString());
        } catch (Throwable e) {
            SDKLogger.writeLogEntry(EngineVersions.TAG, "updateEngineInfo error. " + e.toString());
            throw e;
        }
    }
}
