package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.telsarix.enginesdk.exception.PatchRequiredException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONException;

/**
 * 엔진 API의 기반이 되는 클래스입니다.
 *
 */
public abstract class BaseEngine {
    private static final String TAG = "j0";

    static final String ENGINE_DIR = "telsarix/engine/";
    static final String CMD_DIR = "cmd/";
    static final String LOG_DIR = "log/";
    static final String AHLOHA_DIR = "ahloha/";
    static final String POLICY_DIR = "policy/";
    static final String NORMAL_LOG_DIR = LOG_DIR + "normal/";
    static final String DEBUG_LOG_DIR = LOG_DIR + "debug/";
    static final String SUAREZ_DIR = "SUarez/";
    static final String ALL_LOG_FILE = "all.log";
    static final String ER_HISTORY_DIR = "er_history/";
    static final int MAX_COUNT = 20;

    static final String ENGINE_PATH = File.separator + ENGINE_DIR;
    static final String[] ENGINE_FILE_NAMES = {   // 엔진 파일 이름 배열
            "v3mobiled.v3d",
            "v3mobiled2.v3d",
            "v3mobilen.v3d",
            "rootchecker2.rcd",
            "mdti.mtd",
    };
    protected static class StateFlags {
        protected static final int STATE_NONE = 0;
        protected static final int STATE_INIT_READY = 0x0101;
        protected static final int STATE_ACTIVE = 0x0201;
        protected static final int STATE_IDLE = 0x0401;
        protected static final int STATE_IDLE_ALT = 0x0301;
        protected static final int STATE_DEBUG = 0x040000;
        protected static final int STATE_BLOCKED = 0x010000;
        protected static final int STATE_BLOCKED_INIT = 0x010100;
        protected static final int STATE_BLOCKED_ACTIVE = 0x010200;
        protected static final int STATE_BLOCKED_IDLE = 0x010400;
        protected static final int STATE_BLOCKED_READY = 0x010300;
        protected static final int STATE_PATCH_REQUIRED = 0x020000;
    }
    final String filesDir;
    final String engineDir;
    final ArrayList<String> engineFileNames;
    private final Context appContext;
    private int statusFlags = 0;

    /**
     * 엔진 API를 생성합니다.
     *
     * @param context 애플리케이션 Context
     */
    protected BaseEngine(@NonNull Context context) throws IllegalArgumentException, IOException, JSONException {
        appContext = context.getApplicationContext();
        filesDir = appContext.getFilesDir().getAbsolutePath();
        engineDir = filesDir + ENGINE_PATH;
        engineFileNames = new ArrayList<>(Arrays.asList(ENGINE_FILE_NAMES));
        EngineAssetMetadata.loadMetaData(context);
    }

    /**
     * Matches only the last path component against the engine file names, so "a/b/v3mobiled.v3d"
     * and "v3mobiled.v3d" both count; the directory part is ignored.
     */
    private boolean isEngineFile(String fileName) {
        String filePath;
        // String.split takes a regex, so a backslash separator must be escaped as "\\\\" or split
        // throws PatternSyntaxException.
        if (File.separator.equals("\\")) {
            filePath = "\\\\";
        } else {
            filePath = File.separator;
        }
        String[] fileNames = fileName.split(filePath);
        // split never returns an empty array for a non-empty input here, so the last element is
        // the file name; a path ending in a separator yields the parent directory name instead.
        return engineFileNames.contains(fileNames[fileNames.length - 1]);
    }
    /**
     * 엔진 업데이트에 필요한 파라미터를 준비합니다. 준비 과정에서 엔진이 로컬에 복사됩니다.
     * 업데이트는 {@link #update2()} 함수를 통해 가능합니다.
     *
     * @return 수행 결과
     * @throws IllegalStateException 로컬 환경이 초기화되지 않았을 때 발생.
     *         이미 다른 쓰레드에서 엔진을 활성화했나 하는 등의 이유로 엔진이 활성 상태가 되었을 때 발생.
     */
    protected abstract int prepare() throws IllegalStateException;

    /**
     * 엔진의 업데이트 파라미터를 반환합니다.
     *
     * @return 업데이트 파라미터
     */
    protected abstract int update2();

    /**
     * 엔진의 초기화를 수행합니다. 처리 과정에서 다운로드 받은 엔진 업데이트 아카이브 파일을 복호화하고 적용합니다.
     * 이 작업 없이는 엔진을 사용할 수 없습니다. 애플리케이션 실행 중 한 번만 호출되어야 합니다.
     *
     * @return 수행 결과(누적파일 업데이트 코드)
     * @throws IllegalStateException 로컬 환경이 초기화되지 않았을 때 발생
     *         이미 엔진이 활성 상태이거나 다른 쓰레드에서 엔진을 활성화했나 하는 등의 이유로 엔진이 활성 상태가 되었을 때 발생.
     * @throws PatchRequiredException 로컬에 저장된 엔진 파일이 손상됐을 때 발생.
     *         {@link SDKUtil#isPatchRequired()} 함수를 통해 다시 확인할 수 있습니다.
     */
    protected abstract int initialize() throws IllegalStateException, PatchRequiredException;

    /**
     * 엔진 API가 사용 가능한지 여부를 반환합니다. 엔진 유틸리티를 사용하려면,
     * 엔진의 업데이트에 성공하여 최소 엔진 API 버전 이상을 가지고 있어야 합니다.
     *
     * @return 사용 가능 여부
     */
    public abstract boolean isAvailable();

    /**
     * 엔진이 복원되었거나 설치가 진행되었는지 여부를 반환합니다.
     *
     * @return 설치 또는 복원 여부
     */
    protected boolean isUsable() {
        // Usable means some flag is set and neither the STATE_BLOCKED bit nor the
        // STATE_PATCH_REQUIRED bit is present; a zero flag value counts as not usable.
        int flags = getFlags();
        return (flags != 0) && (flags & StateFlags.STATE_BLOCKED) == 0 && (flags & StateFlags.STATE_PATCH_REQUIRED) == 0;
    }

    /**
     * 엔진 초기화가 완료됐는지 여부를 반환합니다.
     *
     * @return 초기화 완료 여부
     */
    protected boolean hasInitFlag() {
        // Tests any bit of 0x0201, so STATE_INIT_READY (0x0101) and STATE_IDLE (0x0401) also pass
        // because they share bit 0x0001.
        return (getFlags() & 0x0201) != 0;
    }

    /**
     * 엔진 API 최소 버전을 반환합니다. 해당 버전 미만의 엔진을 사용중이라면 반드시
     * 업데이트 작업을 수행해야 합니다.
     *
     * @return 엔진 API 최소 버전
     * @throws IllegalStateException 버전 맵이 없을 때 발생. 엔진 업데이트를 수행하면 해결됩니다.
     */
    public abstract int getMinApiLevel() throws IllegalStateException;

    /**
     * 엔진 API 최대 버전을 반환합니다. 해당 버전 초과의 안드로이드를 사용중이라면 엔진
     * API를 사용할 수 없습니다.
     *
     * @return 엔진 API 최대 버전
     * @throws IllegalStateException 버전 맵이 없을 때 발생. 엔진 업데이트를 수행하면 해결됩니다.
     */
    public abstract int getMaxApiLevel() throws IllegalStateException;

    /**
     * 디버깅 플래그가 설정됐는지 여부를 반환합니다.
     *
     * @return 디버깅 플래그 설정 여부
     */
    protected boolean isDebugFlagSet() {
        return (getFlags() & StateFlags.STATE_DEBUG) != 0;
    }

    /**
     * 엔진 파일의 손상 여부를 반환합니다.
     *
     * @return 파일 손상 여부
     */
    protected boolean isPatchRequired() {
        return (getFlags() & StateFlags.STATE_PATCH_REQUIRED) != 0;
    }

    /**
     * 엔진이 초기화된 상태(백그라운드 업데이트 외의 다른 활성화 작업을 수행하지 않은 상태)인지 여부를 반환합니다.
     *
     * @return 초기화 완료 여부
     */
    protected boolean isInitializedState() {
        // 513 is 0x0201, STATE_ACTIVE; any extra bit such as the debug or patch flag makes this
        // false.
        return getFlags() == StateFlags.STATE_ACTIVE;
    }

    /**
     * 엔진 플래그를 업데이트합니다.
     *
     * @param status 새로운 엔진 플래그
     */
    protected synchronized void updateStatus(int status) {
        // Zero is ignored rather than stored, so updateStatus can never clear the flags; use
        // setStatus for that.
        if (status == 0) {
            return;
        }
        setStatus(status);
    }

    /**
     * 엔진 플래그를 변경합니다.
     *
     * @param status 시스템 플래그 또는 커스텀 플래그
     */
    protected synchronized void setStatus(@IntRange(from = 0) int status) {
        // The STATE_PATCH_REQUIRED bit survives a status overwrite; only setPatchRequired(false)
        // clears it.
        int flags = statusFlags;
        statusFlags = status;
        if ((flags & StateFlags.STATE_PATCH_REQUIRED) != 0) {
            statusFlags = status | StateFlags.STATE_PATCH_REQUIRED;
        }
    }

    /**
     * 디버깅 플래그를 설정합니다.
     *
     * @param enabled 사용 여부
     */
    protected synchronized void setDebugFlag(boolean enabled) {
        if (enabled) {
            statusFlags |= StateFlags.STATE_DEBUG;
        } else {
            // 0xFFFBFFFF is the complement of 0x040000, clearing only the debug bit.
            statusFlags &= 0xFFFBFFFF;
        }
    }

    /**
     * 마이너 버전을 제외한 엔진의 버전(예: '3.15')을 반환합니다.
     *
     * @return 엔진의 버전을 반환합니다.
     * 얻을 수 없으면 null을 반환합니다.
     */
    protected abstract String getCommandDirPath();

    /**
     * 패치가 필요한 상태 여부를 설정합니다.
     *
     * @param flags 패치가 필요한 상태 여부
     */
    protected synchronized void setPatchRequired(boolean flags) {
        if (flags) {
            statusFlags |= StateFlags.STATE_PATCH_REQUIRED;
        } else {
            // 0xFFFDFFFF is the complement of 0x020000, clearing only the patch-required bit.
            statusFlags &= 0xFFFDFFFF;
        }
    }

    /**
     * 안드로이드 API 레벨을 확인해 특정 엔진 기능을 사용할 수 있는지 여부를 확인합니다. 적절한
     * 에러 코드를 반환하거나 예외를 발생시킵니다. 예외를 발생시킬 때 {@link UnsupportedOperationException}을 사용합니다.
     *
     * @param error1 -1이면 지원되지 않을 때 예외 발생
     * @param error2 true이면 지원되지 않을 때 예외 발생
     * @return 지원되면 0, 지원되지 않으면 -27
     * @throws UnsupportedOperationException 지원하지 않는 API 레벨을 사용하고 있어 오류를 발생시켜야 할 때 발생합니다.
     */
    protected int checkApiLevel(int error1, boolean error2) throws UnsupportedOperationException {
        // Order matters: below the minimum level always throws; at or under the maximum returns 0;
        // above the maximum the outcome depends on the caller's arguments and the last update
        // result.
        int minApiLevel = getMinApiLevel();
        int apiLevel = Build.VERSION.SDK_INT;
        if (minApiLevel > apiLevel) {
            throw new UnsupportedOperationException(toString() + " cannot support api level " + apiLevel + ".");
        } else if (getMaxApiLevel() >= apiLevel) {
            return 0;
        } else {
            int lastUpdateResult = UpdaterEngine.getLastUpdateResult();
            // With a last update result of 0 or 2 an unsupported level throws regardless of
            // error1.
            if (error2 || lastUpdateResult == 0 || lastUpdateResult == 2) {
                throw new UnsupportedOperationException(toString() + " cannot support api level " + apiLevel + ".");
            } else if (error1 != -1) {
                return -27;
            } else {
                throw new UnsupportedOperationException(toString() + " cannot support api level " + apiLevel + ".");
            }
        }
    }

    /**
     * 애플리케이션 Context를 반환합니다.
     *
     * @return 애플리케이션 Context
     */
    public Context getContext() {
        return appContext;
    }

    /**
     * 엔진의 기본 플래그를 반환합니다.
     *
     * @return 기본 플래그
     */
    protected int getDefaultFlags() {
        return 0;
    }

    /**
     * 엔진 플래그를 반환합니다.
     *
     * @return 엔진 플래그
     */
    protected synchronized int getFlags() {
        return statusFlags;
    }

    /**
     * 확인하려는 플래그에 해당하는 값이 설정되어 있는지 여부를 반환합니다.
     *
     * @param flag 플래그
     * @return 플래그 설정 여부
     */
    protected synchronized boolean hasFlags(int flag) {
        return (statusFlags & flag) == flag;
    }

    /**
     * 엔진 라이브러리 이름을 반환합니다.
     *
     * @return 엔진 라이브러리 이름
     */
    protected  abstract String getLibraryName();

    /**
     * 라이브러리 이름과 버전 정보를 포함한 엔진 버전 정보를 반환합니다.
     *
     * @return 엔진 버전 정보(라이브러리 이름-버전 정보 쌍을 key-value으로 가진 Map)
     */
    public abstract Map<String, String> getVersionMap() throws IllegalStateException;

    /**
     * 엔진 관련 폴더/파일을 초기화합니다. 엔진 파일이 로컬에 없거나, 서명이 없거나,
     * 파일의 사이즈 또는 마지막 수정 시간이 다를 때 엔진 파일을 복사합니다.
     *
     * @param map key가 에셋 폴더 내 엔진 파일 경로이며, value가 엔진 폴더 내 경로인 맵
     * @return 수행 결과
     * @throws IllegalArgumentException 맵이 비어 있거나 유효하지 않은 경로가 포함되었을 때 발생.
     * @throws IOException 엔진 파일 복사에 실패했을 때 발생
     * @throws NoSuchElementException 메타데이터 파일에 없는 폴더나 엔진 파일일 때 발생.
     */
    protected int verifyAndInitFiles(HashMap<String, String> map) throws IllegalArgumentException, IOException, NoSuchElementException {
        String currentFileName;
        int copyResult = 0;

        // A null or empty map is rejected before the metadata lookup, which would otherwise throw
        // on the first entry.
        if(map == null || map.isEmpty()) {
            throw new IllegalArgumentException("File Set is empty.");
        }
        Set<String> assetFiles = map.keySet();
        SDKVerify sigVerifier = new SDKVerify();
        for(String assetFilePath : assetFiles) {
            currentFileName = map.get(assetFilePath);
            // A null value means the engine folder copy keeps the asset's own name.
            currentFileName = currentFileName == null ? assetFilePath : currentFileName;

            // 메타 데이터 체크
            String normalizedFileName = new File(assetFilePath).getPath();
            // getMetaLong throws NoSuchElementException for an asset missing from the metadata,
            // aborting the whole loop.
            long metaDateMtime = EngineAssetMetadata.getMetaLong(normalizedFileName, EngineAssetMetadata.KEY_MTIME);
            long metaDateSize = EngineAssetMetadata.getMetaLong(normalizedFileName, EngineAssetMetadata.KEY_SIZE);

            // 로컬 대상 파일 정보
            String targetFileName = engineDir + File.separator + new File(currentFileName).getName();
            File targetFile = new File(targetFileName);
            // For a missing target length() and lastModified() both return 0, which forces a copy
            // in the non-engine branch.
            long engineSize = targetFile.length();
            long fileTime = targetFile.lastModified();

            if(isEngineFile(assetFilePath)) {
                // Engine files without a signature are always recopied, whatever their size or
                // time.
                if (!sigVerifier.hasSignature(targetFileName)) {
                    // NO Signature
                    copyResult = FileUtils.copyAsset(appContext, normalizedFileName, targetFileName, metaDateMtime);
                    if(copyResult < 0) {
                        throw new IOException("Initialize failed - " + this);
                    }
                    continue;
                }
                // A signed engine file is replaced only if the asset is newer, or equally old but
                // a different size; a local file newer than the asset is kept.
                if (metaDateMtime > fileTime || (metaDateMtime == fileTime && metaDateSize != engineSize)) {
                    // Signature file old
                    copyResult = FileUtils.copyAsset(appContext, normalizedFileName, targetFileName, metaDateMtime);
                    if(copyResult < 0) {
                        throw new IOException("Initialize failed - " + this);
                    }
                    continue;
                }

            }else if(metaDateSize != engineSize || metaDateMtime != fileTime){
                // Date or Size less
                copyResult = FileUtils.copyAsset(appContext, normalizedFileName, targetFileName, metaDateMtime);
                if(copyResult < 0) {

                    throw new IOException("Initialize failed - " + this);
                }
                continue;
            }
        }
        // Returns the result of the last copy made, or 0 if nothing was copied; earlier successful
        // results are not kept.
        return copyResult;
    }
    protected boolean isIdleState() {
        int flags = getFlags();
        // Any extra bit such as debug makes this false.
        return flags == StateFlags.STATE_NONE || flags == StateFlags.STATE_INIT_READY || flags == StateFlags.STATE_IDLE || flags == StateFlags.STATE_IDLE_ALT;
    }
    /**
     * 엔진 로컬 경로를 반환합니다.
     *
     * @return 엔진 로컬 경로
     */
    protected abstract String getEngineDirPath();

    /**
     * Application Files 폴더의 루트 폴더 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return Files 루트 폴더 경로
     */
    protected static String getFilesRootDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return context.getFilesDir().getAbsolutePath() + ENGINE_PATH;
    }

    /**
     * 외부 저장소(External Files) 폴더의 루트 폴더 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return 외부 저장소 폴더 경로
     */
    protected static String getExternalFilesRootDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        // getExternalFilesDir may return null when external storage is unavailable; the
        // concatenation then yields the text "null/".
        return context.getExternalFilesDir(null) + File.separator;
    }

    /**
     * /cmd 폴더의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return /cmd 폴더 경로
     */
    protected static String getCmdDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        // getFilesRootDir already ends with a separator, so this path contains a doubled
        // separator.
        return getFilesRootDir(context) + File.separator + CMD_DIR;
    }

    /**
     * /log 폴더의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return /log 폴더 경로
     */
    protected static String getLogDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + LOG_DIR;
    }

    /**
     * /ahloha 폴더의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return /ahloha 폴더 경로
     */
    protected static String getAhlohaDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + AHLOHA_DIR;
    }

    /**
     * /policy 폴더의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return /policy 폴더 경로
     */
    protected static String getPolicyDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + POLICY_DIR;
    }

    /**
     * /log/normal 폴더의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return /log/normal 폴더 경로
     */
    protected static String getNormalLogDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + NORMAL_LOG_DIR;
    }

    /**
     * /log/debug 폴더의 경로를 반환합니다. 디버깅을 위한 로그가 저장됩니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return /log/debug 폴더 경로
     */
    protected static String getDebugLogDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + DEBUG_LOG_DIR;
    }

    /**
     * /er_history 폴더의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return /er_history 폴더 경로
     */
    protected static String getErHistoryDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + ER_HISTORY_DIR;
    }

    /**
     * store.cache 파일의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return store.cache 파일 경로
     */
    protected static String getStoreCachePath(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + "store.cache";
    }

    /**
     * ads.res.cache 파일의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return ads.res.cache 파일 경로
     */
    protected static String getAdsCachePath(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + "ads.res.cache";
    }

    /**
     * /SUarez 폴더의 경로를 반환합니다.
     *
     * @param context 애플리케이션 {@link Context} 인스턴스
     * @return /SUarez 폴더 경로
     */
    protected static String getSuarezDir(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        return getFilesRootDir(context) + File.separator + SUAREZ_DIR;
    }
}
