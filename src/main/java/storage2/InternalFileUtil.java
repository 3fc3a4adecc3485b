package storage2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import streamutil.StreamCopier;

/**
 * @class public class InternalFileUtil
 * @brief 내부 저장소에 대한 파일 및 디렉토리 접근 유틸리티
 */
public class InternalFileUtil {
    /**
     * Tag string, kept as it stands.
     */
    private final static String TAG = "InternalManager";

    /**
     * @fn public static int copyAssetToFile(Context ctx, String privateDirName, String fileName, long lastModifiedTime)
     * @brief asset 파일을 특정 Private directory에 저장하는 기능.
     * @param ctx Context
     * @param privateDirName asset에서 추출하여 저장할 Private directory 이름
     *                       (null 지정 시 FilesDir에 저장)
     * @param fileName asset에서 추출할 파일명
     * @param lastModifiedTime 파일의 last modified time
     * @return int 파일 복사 실패 시 -1, 성공 시 0
     */
    public static int copyAssetToFile(Context ctx, String privateDirName, String fileName, long lastModifiedTime) {


        // Failures are reported as -1 rather than thrown. Callers must check the return value.
        if (ctx == null || fileName == null) {
            return -1;
        }

        InputStream is = null;
        OutputStream os = null;
        String outputFilePath = null;
        int retVal = -1;

        try {
            is = ctx.getAssets().open(fileName);
            // The target name is lower-cased, while the asset is opened with its original case.
            // Readers must use the lower-case name.
            outputFilePath = getPrivateDirPath(ctx,privateDirName) + File.separatorChar + fileName.toLowerCase();
            os = new FileOutputStream(outputFilePath);
            StreamCopier.copy(is, os);
            is.close();

            os.close();
            // Nulling the stream stops the finally block from closing it a second time.
            os = null;

            // The timestamp is set only after the stream is closed, so the final write cannot
            // overwrite it.
            new File(outputFilePath).setLastModified(lastModifiedTime);
            retVal = 0;
        } catch (Exception e) {

        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {

            }
            try {
                if (os != null) os.close();
            } catch (Exception e) {
            }

            // A failed copy deletes the partly written file, so no truncated output is left
            // behind.
            if (retVal != 0 && outputFilePath != null) StreamCopier.deleteFile(outputFilePath);
        }



        return retVal;
    }


    /**
     * @note 특정 private 폴더의 파일을 읽어 FilesDir에 복사하는 함수
     */
    @Deprecated
    public static int copyFileLegacy(Context ctx, String privateDirName, String readFileName, String writeFileName, int mode)   {
        // A null source directory is rejected here, unlike in copyFile, where null means FilesDir.
        if (privateDirName == null || readFileName == null || writeFileName == null) {
            return -1;
        }

        // Passing a null target directory makes copyFile write into FilesDir.
        return copyFile(ctx, privateDirName, null, readFileName, writeFileName, mode);
    }

    public static int copyFile(Context ctx, String sourcePrivateDirName, String targetPrivateDirName, String readFileName, String writeFileName, int mode) {

        if (ctx == null || readFileName == null || writeFileName == null) {
            return -1;
        }

        int retVal = -1;
        InputStream is = null;
        OutputStream os = null;

        try {
            // The source name is lower-cased to match files written by copyAssetToFile. The target
            // name keeps its case.
            String filePath = InternalFileUtil.getPrivateDirPath(ctx,sourcePrivateDirName)+File.separatorChar+readFileName.toLowerCase();
            is = new FileInputStream(filePath);
            // With a target directory, mode goes to getDir. Without one, it goes to
            // openFileOutput.
            if (targetPrivateDirName != null) {
                File privateDir = ctx.getDir(targetPrivateDirName, mode);
                File real = new File(privateDir, writeFileName);
                os = new FileOutputStream(real);
            } else {
                os = ctx.openFileOutput(writeFileName, mode);
            }

            StreamCopier.copy(is, os);
            // Errors while closing are ignored, so 0 can be returned even when the final close
            // fails.
            retVal = 0;
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
            try {
                if (os != null) os.close();
            } catch (Exception e) {
            }
        }

        return retVal;
    }


    public static boolean deleteFile(Context ctx, String fileName) {

        // No null check here, so a null ctx throws. A missing file returns false.
        String filePath = ctx.getFilesDir()+"/"+fileName;

        File file = new File(filePath);

        return file.delete();
    }


    @Deprecated
    public static int copyAssetLegacy(Context ctx, String privateDirName, String fileName, long lastModifiedTime) {
        return copyAssetToFile(ctx, privateDirName, fileName, lastModifiedTime);
    }


    public static int copyFileToPrivateDir(Context ctx, String privateDirName, String srcFileName, String desFileName) {

        if (ctx == null || srcFileName == null || desFileName == null) {
            return -1;
        }



        int retVal = -1;
        InputStream is = null;
        OutputStream os = null;

        try {
            File readFile = new File(srcFileName);
            is = new FileInputStream(readFile);

            if (privateDirName != null) {
                // Mode 0 is fixed for both branches.
                File privateDir = ctx.getDir(privateDirName, 0);
                File real = new File(privateDir, desFileName);
                os = new FileOutputStream(real);
            } else {
                os = ctx.openFileOutput(desFileName, 0);
            }

            StreamCopier.copy(is, os);
            // Nulling is clears it before finally runs. os is not nulled, so it may be closed
            // twice, and the second close is ignored.
            is.close();
            is = null;
            os.close();

            retVal = 0;
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {

            }
        }
        return retVal;
    }


    /**
     *
     * @fn public static String getDataDirPath(Context ctx)
     * @param ctx Context
     * @brief 애플리케이션 전용 데이터 디렉토리 절대 경로를 구하는 기능
     * @return File.separator 형 태로 데이터 주솟값에 해당 하는 절대 경로
     */
    public static String getDataDirPath(Context ctx)
    {
        if (ctx == null) {
            return null;
        }

        PackageManager packageManager = ctx.getPackageManager();
        ApplicationInfo info = null;

        try {
            // Any failure, including an unknown package, yields null rather than an exception.
            PackageInfo pkg = packageManager.getPackageInfo(
                    ctx.getPackageName(), 16384);
            info = pkg.applicationInfo;
            return info.dataDir;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @fn public static String getPrivateDirPath(Context ctx,String privateDirName)
     * @param ctx Context
     * @param privateDirName private directory Name
     * @brief private directory 절대 경로를 구하는 기능
     * @note privateDirName null 지정 시 getFilesDir()을 기준으로 얻어옴
     * @return File.separator 형 태로 private directory에 해당 하는 절대 경로
     */
    public static String getPrivateDirPath(Context ctx,String privateDirName){
        if (ctx == null) {
            return null;
        }
        // A null name selects FilesDir. Any other name goes through getDir, which creates the
        // directory if it is absent.
        if( privateDirName==null ) {
            return ctx.getFilesDir().getAbsolutePath();
        } else {
            return ctx.getDir(privateDirName, 0).getAbsolutePath();
        }
    }

    /**
     * @fn public static String getDataSubPath(Context ctx,String subFile)
     * @param ctx Context
     * @param subFile getDataDir 하위 경로에서 하위 경로
     *                File separator 형태로
     * @brief 애플리케이션 전용 데이터 디렉토리 하위 절대 경로를 구하는 기능
     * @return File.separator 형 태로 subFile에 해당 하는 절대 경로
     */
    @Deprecated
    public static String getDataSubPath(Context ctx,String subFile)
    {
        if (ctx == null || subFile == null)
            return null;
        String dataDir = getDataDirPath(ctx);
        if (dataDir == null)
            return null;
        // Plain concatenation, so subFile must start with a separator. For example, dataDir "/d"
        // with "x" gives "/dx".
        return dataDir+subFile;
    }


    public static byte[] readFileBytes(String fileName)  {
        InputStream is = null;
        byte[] bytes = null;

        try {
            File file = new File(fileName);
            is = new FileInputStream(file);
            // The buffer is sized from available() at open time. The result is null on any
            // failure.
            bytes = new byte[is.available()];
            is.read(bytes);
            is.close();

        } catch (Exception e) {

            if(is != null ) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;

        }
        return bytes;
    }


    public static InputStream openFileStream(String fileName) {
        InputStream is;

        try {
            File file  = new File(fileName);
            is = new FileInputStream(file);
        } catch (Exception e) {
            // Returns null when the file cannot be opened. The caller owns and must close the
            // returned stream.
            return null;
        }
        return is;
    }


    public static int writeStreamToFile(Context ctx, InputStream is, String filename) {
        if(is == null) {
            return -1;
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos;
        // Copies in 1024-byte chunks and always overwrites filename in FilesDir.
        byte[] buffer = new byte[1024];
        int readed = 0;

        try {
            fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
            bos = new BufferedOutputStream(fos);
            while((readed = is.read(buffer)) != -1) {
                bos.write(buffer, 0, readed);
            }
            bos.close();
            // On success the caller's stream is closed here. On failure it is left open.
            is.close();
        }catch(Exception e) {
            if(fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return -1;
        }
        return 0;
    }

}
