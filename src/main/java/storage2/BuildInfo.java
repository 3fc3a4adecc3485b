/*
 * Looks up build details through static methods. The engine version is read from the
 * SettingManager store. The build number and a formatted version string are parsed from
 * bldinfo.ini in the app files directory. The remaining getters return fixed placeholder values.
 */
package storage2;

import android.content.Context;

import java.io.InputStream;

import com.telsarix.v3esandroid.settingmgr.SettingManager;
import integrity.IniFileParser;

/**
 * 빌드 정보 조회
 */

public class BuildInfo {

    //설정에 저장된 엔진 버전
    public static String getEngineVersion(Context context) {
        SettingManager sm = new SettingManager(context);
        // Returns an empty string when no value is stored under the key.
        return sm.getString("msdk_engine_version", "");
    }

    public static  String getBuildDate() {
        // Always returns null, so callers must handle null.
        return null;
    }

    public static String getBuildFlavor() {
        return null;
    }

    public static String getBuildChannel() {
        return null;
    }

    public static boolean isTestBuild() {
        return false;
    }

    //bldinfo.ini 정보
    public static String getBuildNumber(Context context) {
        String filePath =   context.getFilesDir() + "/" + "bldinfo.ini";
        // Gets null when the file can't be opened. That null is passed to load as is.
        InputStream inputStream = InternalFileUtil.openFileStream(filePath);
        IniFileParser parser = new IniFileParser();

        if(parser.load(inputStream) == true)
            return parser.getValue("Build", "BuildNumber");

        return null;
    }

    //bldinfo.ini 정보
    public static String getBuildVersionString(Context context) {
        String filePath =   context.getFilesDir() + "/" + "bldinfo.ini";
        InputStream inputStream = InternalFileUtil.openFileStream(filePath);
        IniFileParser parser = new IniFileParser();

        if(parser.load(inputStream) == true) {
            String buildNumber = parser.getValue("Build", "BuildNumber");
            String state       = parser.getValue("Build", "State");
            String buildString = "(Build " + buildNumber.substring(buildNumber.lastIndexOf('.')+1)+")";

            return buildNumber.substring(0,buildNumber.lastIndexOf('.')+1) + state + buildString;
        }

        return null;
    }
}
