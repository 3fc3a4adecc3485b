package com.telsarix.v3esandroid.guidewizard

import android.content.Context
import integrity.IniFileParser
import java.io.IOException
import java.util.Locale
import kotlin.jvm.JvmStatic

@Suppress("UNUSED")
object LicenseAssets {
    /** open source path(=private member) */
    private const val OPENSOURCE_PATH_PREFIX = "opensource"

    /** eula path(=private member) */
    private const val EULA_PATH_PREFIX = "eula"

    /** privacy path(=private member) */
    private const val PRIVACY_PATH_PREFIX = "termsofuse"

    /** open source file(=private member) */
    private const val OPENSOURCE_FILE_NAME = "OpenSourceSoftwareLicenseNotice.txt"

    /** part of BldInfo.ini's build number after its last '.', or "0" if it can't be read */
    @JvmStatic
    fun getBuildNumber(context: Context): String {
        try {
            val parser = IniFileParser()
            if (parser.load(context.assets.open("BldInfo.ini"))) {
                val buildNumber = parser.getValue("Build", "BuildNumber")
                // Keeps only the text after the last '.', so "1.2.345" gives "345"; with no dot,
                // lastIndexOf is -1 and the whole value is returned.
                return buildNumber.substring(buildNumber.lastIndexOf('.') + 1)
            }
        } catch (_: IOException) {
        }
        // Reached both when load returns false and when the asset cannot be opened.
        return "0"
    }

    /**
     * get assets open source, text, extension(txt, ini)
     *
     * @param context context
     * @return full open source string (assets/opensource/#{language}/#{license}.txt)
     */
    @JvmStatic
    fun getOpenSourceNotice(context: Context): String = readAssetText(context, getOpenSourcePath())

    /**
     * get assets open source, text, extension(txt, ini)
     *
     * @return full open source path (assets/opensource/#{language}/#{license}.txt)
     */
    private fun getOpenSourcePath(): String {
        val korean = Locale.getDefault().language == Locale.KOREAN.language
        return "$OPENSOURCE_PATH_PREFIX/${if (korean) "ko_kr/" else "en_us/"}$OPENSOURCE_FILE_NAME"
    }

    /**
     * get assets terms text for the default language
     *
     * @param context context
     * @return full text (assets/termsofuse/#{file})
     */
    fun getEulaText(context: Context): String {
        val system = Locale.getDefault().language
        return readAssetText(context, findTermsFile(context, system))
    }

    /** first asset under termsofuse whose name contains the language suffix, or empty */
    fun findTermsFile(context: Context, system: String): String {
        // The match is case-sensitive, so names in termsofuse must carry lower-case "kor.txt" or
        // "eng.txt"; every language other than Korean falls back to English.
        val ext = if ((system == Locale.KOREAN.language)) "kor.txt" else "eng.txt"

        // The first name in listing order that contains the suffix wins, so two matching files
        // make the result depend on that order.
        context.assets.list(PRIVACY_PATH_PREFIX)!!.let { files ->
            files.forEach {
                if (it.contains(ext)) {
                    return "$PRIVACY_PATH_PREFIX/$it"
                }
            }
        }

        return ""
    }

    fun getPrivacyText(context: Context): String {
        val system = Locale.getDefault().language
        return readAssetText(context, findEulaFile(context, system))
    }

    /** first asset under eula whose name contains the language suffix, or empty */
    fun findEulaFile(context: Context, system: String): String {
        // Unlike findTermsFile, the suffix here is upper-case, matching names like "xKOR.txt" but
        // not "xkor.txt".
        val ext = if ((system == Locale.KOREAN.language)) "KOR.txt" else "ENG.txt"

        context.assets.list(EULA_PATH_PREFIX)!!.let { files ->
            files.forEach {
                if (it.contains(ext)) {
                    return "$EULA_PATH_PREFIX/$it"
                }
            }
        }

        return ""
    }

    /** true if any stored agreed file name differs from the current asset file */
    fun isDocumentMismatch(context: Context): Boolean {
        val preEulaEngFileName = LicensePrefs.getEulaEngFileName(context)
        val curEulaEngFileName = findEulaFile(context, Locale.ENGLISH.language)
        val preEulaKorFileName = LicensePrefs.getEulaKorFileName(context)
        val curEulaKorFileName = findEulaFile(context, Locale.KOREAN.language)
        val prePrivacyEngFilename = LicensePrefs.getPrivacyEngFileName(context)
        val curPrivacyEngFileName: String = findTermsFile(context, Locale.ENGLISH.language)
        val prePrivacyKorFilename = LicensePrefs.getPrivacyKorFileName(context)
        val curPrivacyKorFileName: String = findTermsFile(context, Locale.KOREAN.language)

        // A getter returns null until its name has been stored, and null never equals a String
        // here, so this reports a mismatch on first run; an empty current name also mismatches a
        // stored one.
        return !(preEulaEngFileName.equals(curEulaEngFileName) &&
                preEulaKorFileName.equals(curEulaKorFileName) &&
                prePrivacyEngFilename.equals(curPrivacyEngFileName) &&
                prePrivacyKorFilename.equals(curPrivacyKorFileName))
    }

    /**
     * read assets text file
     *
     * @param context context
     * @param path full path (assets/~/#{xxx.txt}.txt)
     * @return read text, line breaks replaced by <br>
     */
    private fun readAssetText(context: Context, path: String?): String {
        var textData: String
        // Covers a finder that matched nothing and returned "", which yields empty text instead of
        // an open failure.
        if (path.isNullOrEmpty()) {
            return ""
        }
        try {
            context.assets.open(path).let {
                val size = it.available()
                val buffer = ByteArray(size)
                it.read(buffer)
                it.close()
                // Decodes with the platform default charset.
                textData = String(buffer)
                // Each "\n" becomes "<br>" so the text can be shown as HTML; a "\r" before it is
                // kept.
                textData = textData.replace("\n".toRegex(), "<br>")
                // One more "<br>" is always appended, so "a\nb" becomes "a<br>b<br>".
                textData += "<br>"
            }
        } catch (e: IOException) {
            textData = ""
            e.printStackTrace()
        }

        return textData
    }
}
