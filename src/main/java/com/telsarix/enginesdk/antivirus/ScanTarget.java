package com.telsarix.enginesdk.antivirus;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telsarix.enginesdk.FileUtils;

/**
 * <code>ScanTarget</code> 는 스캔 타깃에 대한 메타데이터를 기록하는 클래스.
 */
public class ScanTarget extends CloudScanRequest {
    String path;
    Uri uri;
    String packageName;
    boolean installed;
    /**
     * Stays -1 until canOpenTarget detaches a descriptor; afterwards this object owns that raw
     * descriptor and closing it is up to the caller.
     */
    int fd = -1;
    @Override
    public String toString() {
        return "target uri: "+uri+", target path: "+path+", application pkgName: "+packageName+", application installed: "+installed+", "+super.toString();
    }

    ScanTarget() {}

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getFd() {
        return fd;
    }

    /**
     * Uri로 지정된 대상을 열어 파일 디스크립터를 <code>fd</code>에 저장.
     * @return 유효한 파일 디스크립터를 얻었는지 여부
     */
    @TargetApi(29)
    public boolean canOpenTarget() {
        if (uri == null) {
            throw new IllegalStateException("target URI can not be null.");
        }

        ParcelFileDescriptor pfd = null;

        try {
            if (context == null) {
                return false;
            }

            ContentResolver resolver = context.getContentResolver();
            if(resolver == null)
                return false;

            pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd == null) {
                return false;
            }

            // detachFd hands the raw descriptor to this object, so closing pfd in the finally
            // block does not close fd.
            fd = pfd.detachFd();
            return fd >= 0;
        } catch (Throwable ign) {
            // ignore
        } finally {
            try {
                if (pfd != null) {
                    pfd.close();
                }
            } catch (Throwable ign) {
                // ignore
            }
        }

        return false;
    }

    /**
     * Returns a package name only when the APK at builder.path is the source APK of the installed
     * package with the same name. It returns null for an unparsable file, a package that is not
     * installed, a copy stored elsewhere, or any exception.
     */
    private static String resolvePackageName(ScanTarget.Builder builder) {
        Context ctx = builder.getContext();

        try {
            // 경로의 APK가 설치된 패키지의 소스 경로와 같을 때만 패키지 이름을 반환
            // 8192 = PackageManager.MATCH_UNINSTALLED_PACKAGES
            PackageInfo wrappedInfo = ctx.getPackageManager().
                                          getPackageArchiveInfo(builder.path, 8192);

            if (wrappedInfo == null) {
                return null;
            }

            // A name that is not installed makes getPackageInfo throw, and the catch below turns
            // that into null.
            PackageInfo pkgInfo = ctx.getPackageManager().
                                      getPackageInfo(wrappedInfo.packageName, 8192);

            if (pkgInfo != null) {
                // exclude different package dir
                if (builder.path.equals(pkgInfo.applicationInfo.sourceDir)) {
                    return pkgInfo.packageName;
                }
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * <code>ScanTarget</code> 생성을 위한 빌더 클래스.
     * 데이터가 완전하지 않거나 예상치 못한 형태일 경우, build() 메서드 호출 시 IllegalStateException을 출력.
     */
    public static class Builder extends CloudScanRequest.Builder {
        private String path;
        private Uri uri;

        /**
         * <code>Builder</code>를 사용하여 <code>ScanTarget</code>을 인스턴스화.
         * @param ctx Context
         */
        public Builder(@NonNull Context ctx) {
            super(ctx);
            path = null;
            uri = null;
        }

        /**
         * 이 요청을 시작한 요청자를 설정.
         * @param originalRequestor 요청자
         * @return (this)
         */
        @Override
        public Builder setOriginalRequestor(String originalRequestor) {
            super.setOriginalRequestor(originalRequestor);
            return this;
        }

        /**
         * R-스캔 여부를 설정.
         * 이 요청이 R-스캔인 경우 true를 설정.
         * @param isRScan r-스캔 여부
         * @return (this)
         */
        @Override
        public Builder setRScan(boolean isRScan) {
            super.setRScan(isRScan);
            return this;
        }

        /**
         * 스캔 범위를 설정.
         * @param scope 스캔 범위 (1 ~ 3)
         * @return (this)
         */
        @Override
        public Builder setScanScope(@IntRange(from = 1, to = 3) int scope) {
            super.setScanScope(scope);
            return this;
        }

        /**
         * 스캔 대상이 되는 로컬 파일의 경로를 설정.
         * @param path 로컬 파일 경로
         * @return (this)
         */
        public Builder setPath(@NonNull String path) {
            if (FileUtils.isBlank(path)) {
                throw new IllegalStateException("Scan Target has not been determined.");
            }
            this.path = path;
            return this;
        }

        /**
         * Q 버전에서 외부 파일을 지정하기 위해 Uri를 사용.
         * @param uri 스캐닝 대상 Uri
         * @return (this)
         */
        @TargetApi(29)
        public Builder setUri(@NonNull Uri uri) {
            // Checks the string form, so a Uri whose text is empty is rejected just like a blank
            // path.
            if (FileUtils.isBlank(uri.toString())) {
                throw new IllegalStateException("Scan Target Uri has not been determined.");
            }
            this.uri = uri;
            return this;
        }

        /**
         * 스캔 결과를 전달 받을 핸들러 객체를 등록.
         * @param handler Handler
         * @return (this)
         */
        @Override
        public Builder setHandler(@Nullable Handler handler) {
            super.setHandler(handler);
            return this;
        }

        /**
         * 설정된 값으로 <code>ScanTarget</code> 객체를 리턴.
         * <code>path</code>와 <code>uri</code>가 모두 설정되지 않은 경우
         * <code>IllegalStateException</code> 이 발생.
         * @return <code>ScanTarget</code>
         * @throws IllegalStateException
         */
        @Override
        public ScanTarget build() throws IllegalStateException {
            // A blank path is accepted here if a Uri is set; the Uri then takes precedence in the
            // constructor.
            if (FileUtils.isBlank(path) && uri == null) {
                throw new IllegalStateException("Scan Target has not been determined.");
            }

            return new ScanTarget(this);
        }

        /**
         * 설정된 <code>path</code>를 리턴.
         * @return 설정된 <code>path</code>
         */
        public String getPath() {
            return path;
        }

        @Override
        public Builder setCloudExtraOn(boolean cloudExtraOn) {
            super.setCloudExtraOn(cloudExtraOn);
            return this;
        }

        @Override
        public Builder setCloudScanType(int type) {
            super.setCloudScanType(type);
            return this;
        }
    }

    /**
     * When both are set, the Uri wins and the path is dropped (scanMode 2). Only path scans try to
     * resolve an installed package, and installed is true only if one is found.
     */
    private ScanTarget(Builder builder) {
        super(builder);

        installed = false;

        if(builder.uri != null) {
            // Uri 참조 스캔
            scanMode = 2;
            uri = builder.uri;
        } else if(builder.path != null) {
            // 파일 경로 스캔
            scanMode = 1;
            path = builder.path;
            if(!FileUtils.isBlank(path)) {
                packageName = resolvePackageName(builder);
                if (packageName != null) {
                    installed = true;
                }
            }
        }
    }
}
