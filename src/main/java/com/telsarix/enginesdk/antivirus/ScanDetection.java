/*
 * Holds the details of one malware detection: file path, signature id, name and name id, malware
 * type, detect scope, depth and scanner, file type and package name. Fields are package-private,
 * so values are assigned within this package and read by callers through getters. ScanResultLogger
 * writes each detection's toString() to the AV log.
 */
package com.telsarix.enginesdk.antivirus;

public class ScanDetection
{
    String filePath;
    int signatureId;
    String signatureName;
    long signatureNameId;
    int malwareType;
    int detectScope;
    int detectDepth;
    int detectScanner;
    int fileType;
    String pkgName;

    public int getDetectDepth() {
        return detectDepth;
    }

    public int getDetectScanner() {
        return detectScanner;
    }

    public int getDetectScope() {
        return detectScope;
    }

    /**
     * @return 검사 대상 파일 경로
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * @return 파일의 타입
     */
    public int getFileType() {
        return fileType;
    }

    /**
     * 검사 대상 detect malware type
     */
    public int getMalwareType() {
        return malwareType;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * @return detect된 sig id
     */
    public int getSignatureId() {
        return signatureId;
    }

    /**
     * @return 악성코드 이름
     */
    public String getSignatureName() {
        return signatureName;
    }

    public long getSignatureNameId() {
        return signatureNameId;
    }

    @Override
    public String toString() {
        // Produces "name: value, " pairs for every field, ending with a trailing separator; the AV
        // log writes this line as is.
        String logString =
                  "filePath: " + filePath + ", "
                + "signatureId: " + signatureId + ", "
                + "signatureName: " + signatureName + ", "
                + "signatureNameId: " + signatureNameId + ", "
                + "malwareType: " + malwareType + ", "
                + "detectScope: " + detectScope + ", "
                + "detectDepth: " + detectDepth + ", "
                + "detectScanner: " + detectScanner + ", "
                + "fileType: " + fileType + ", "
                + "pkgName: " + pkgName + ", ";
        return logString;
    }
}
