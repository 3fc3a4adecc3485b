package com.telsarix.enginesdk;

import androidx.annotation.Nullable;

/**
 * A report record is built either by FaultBuilder (primary mode, packed code derived from ids) or
 * by ReportBuilder (secondary mode, error code taken as given).
 */
public class ReportRecord {
    final String report;
    int errorCodeExtension;
    private int packedCode;
    int mode = Modes.MODE_PRIMARY;
    private final int moduleId;
    private final int faultType;
    private final int funcId;
    private final int subCode;
    private static final String REPORT_TAG = "AHLOHAReport";
    int productCode = -17;
    int level1 = -17;
    int level2 = -17;
    int level3 = -17;
    int level4 = -17;
    String detail = null;
    int idType = 0;
    String extraInfo = null;
    /**
     * Sentinel meaning a field was never set; builders reject -17 for required values.
     */
    private static final int UNSET = -17;
    static final int MAX_BUFFER = 32768;
    private static final int MAX_APP_NAME_LENGTH = 20;

    ReportRecord() {
        this.moduleId = 0;
        this.faultType = 0;
        this.funcId = 0;
        this.subCode = 0;
        this.report = null;
    }

    private ReportRecord(FaultBuilder builder) {
        this.moduleId = builder.moduleId;
        this.faultType = builder.faultType;
        this.funcId = builder.funcId;
        this.subCode = builder.subCode;
        // The flag read from the raw report decides how detail and extraInfo are filled below.
        this.idType = UpdaterEngine.getEngineFlag(builder.report);

        if (this.idType == UpdaterEngine.OperationFlags.FLAG_RETRY || this.idType == UpdaterEngine.OperationFlags.FLAG_SYNC) {
            this.detail = builder.report;
        } else if (this.idType == UpdaterEngine.OperationFlags.FLAG_CACHE) {
            // Dashes are stripped before the activation code and client id are read, and stripped
            // again from the activation code.
            String reportWithoutDashes = builder.report.replaceAll("-", "");
            this.detail = UpdaterEngine.getActivationCode(reportWithoutDashes).replaceAll("-", "");
            this.extraInfo = UpdaterEngine.getClientId(reportWithoutDashes);
        } else {
            this.detail = builder.report;
        }
        // Layout: bits 24-31 hold faultType OR moduleId, bits 16-23 the low byte of funcId, bits
        // 0-15 the low 16 bits of subCode. For example moduleId 0x10, faultType 0x02, funcId 3,
        // subCode 5 gives 0x12030005. Since the top byte is an OR, two ids that share bits cannot
        // be told apart.
        this.packedCode = (this.funcId & 255) << 16 | this.subCode & '\uffff' |
                (this.faultType | this.moduleId) << 24;

        String appName, deviceName;

        int appBuildVersion = EngineMetadata.getMetadataInt(EngineMetadata.MetadataId.METADATA_ID_APP_VERSION_CODE);
        deviceName = EngineMetadata.getMetadataString(EngineMetadata.MetadataId.METADATA_ID_DEVICE_NAME);
        appName = EngineMetadata.getMetadataString(EngineMetadata.MetadataId.METADATA_ID_APP_PACKAGE_NAME);
        if (appName != null) {
            int nameLength = appName.length();
            // Only the last 20 characters are kept, e.g. a 30 character package name loses its
            // first 10.
            if (nameLength > MAX_APP_NAME_LENGTH) {
                appName = appName.substring(nameLength - MAX_APP_NAME_LENGTH);
            }
        }
        final StringBuilder stringBuilder = new StringBuilder();
        // Null metadata values are written as the text "null" by StringBuilder.
        stringBuilder.append(appName).append(";");
        stringBuilder.append(appBuildVersion).append(";");
        stringBuilder.append(deviceName).append(";");
        // Fields are joined by ";" in the fixed order app name, build version, device name,
        // report, then detail only when it is set.
        stringBuilder.append(builder.report);
        if (builder.detail != null) {
            stringBuilder.append(";");
            stringBuilder.append(builder.detail);
        }

        this.report = stringBuilder.toString();
    }

    /**
     * Secondary records carry no module, fault, function or sub code; those stay 0.
     */
    private ReportRecord(ReportBuilder builder) {
        this.mode = Modes.MODE_SECONDARY;
        this.productCode = builder.productCode;
        this.packedCode = builder.errorCode;
        this.errorCodeExtension = builder.errorCodeExtension;
        this.report = builder.reportText;
        this.level1 = builder.level1;
        this.level2 = builder.level2;
        this.level3 = builder.level3;
        this.level4 = builder.level4;
        this.detail = builder.detail;
        this.extraInfo = builder.extraInfo;
        this.moduleId = 0;
        this.faultType = 0;
        this.funcId = 0;
        this.subCode = 0;
    }

    public int getPacked() {
        return packedCode;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getReport() {
        return report;
    }

    public int getFaultType() {
        return faultType;
    }

    public int getFuncId() {
        return funcId;
    }

    public int getModuleId() {
        return moduleId;
    }

    static final class Modes {
        static int MODE_PRIMARY = 1;
        static int MODE_SECONDARY = 2;
    }

    public static class ReportBuilder {
        private int productCode = -17;
        private int errorCode = -17;
        private int errorCodeExtension = -17;
        private String reportText = null;
        private int level1 = -17;
        private int level2 = -17;
        private int level3 = -17;
        private int level4 = -17;
        private String detail = null;
        private String extraInfo = null;


        /**
         * Product code, error code and extension are required; passing -17 to a setter counts as
         * unset. Null strings become empty.
         */
        public ReportRecord build() {
            if (this.productCode == -17) {
                throw new IllegalStateException("product code not setted");
            }

            if (this.errorCode == -17) {
                throw new IllegalStateException("error code not setted");
            }

            if (this.errorCodeExtension == -17) {
                throw new IllegalStateException("error code extension not setted");
            }

            if (this.reportText == null) {
                this.reportText = "";
            }

            if (this.detail == null) {
                this.detail = "";
            }

            if (this.extraInfo == null) {
                this.extraInfo = "";
            }

            return new ReportRecord(this);
        }


        public ReportBuilder setExtraInfo(@Nullable String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }


        public ReportBuilder setReportText(@Nullable String reportText) {
            this.reportText = reportText;
            return this;
        }


        public ReportBuilder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }


        public ReportBuilder setErrorCodeExtension(int errorCodeExtension) {
            this.errorCodeExtension = errorCodeExtension;
            return this;
        }


        public ReportBuilder setDetail(@Nullable String detail) {
            this.detail = detail;
            return this;
        }


        public ReportBuilder setProductCode(int productCode) {
            this.productCode = productCode;
            return this;
        }


        public ReportBuilder setLevels(int level1, int level2, int level3, int level4) {
            this.level1 = level1;
            this.level2 = level2;
            this.level3 = level3;
            this.level4 = level4;
            return this;
        }
    }

    static final class Levels {
        static int LEVEL_0 = 0;
        static int LEVEL_1 = 16;
        static int LEVEL_2 = 32;
        static int LEVEL_3 = 48;
    }

    static class FaultBuilder {
        private int moduleId = -17;
        private int faultType = -17;
        private int funcId = -17;
        private int subCode = -17;
        private String detail = null;
        private String report = null;

        public FaultBuilder() {
        }

        /**
         * Module id, fault type and function id are required; subCode, report and detail may stay
         * unset.
         */
        ReportRecord build() {
            if (this.moduleId == -17) {
                throw new IllegalStateException("module id not setted");
            }

            if (this.faultType == -17) {
                throw new IllegalStateException("fault type not setted");
            }

            if (this.funcId == -17) {
                throw new IllegalStateException("func id not setted");
            }
            return new ReportRecord(this);
        }

        FaultBuilder setSubCode(int subCode) {
            this.subCode = subCode;
            return this;
        }

        FaultBuilder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        /**
         * Negative values are rejected so that -17 can only mean unset.
         */
        FaultBuilder setFaultType(int faultType) throws IllegalArgumentException {
            if (faultType < 0) {
                throw new IllegalArgumentException("fault type cannot be negative");
            }
            this.faultType = faultType;
            return this;
        }

        FaultBuilder setFuncId(int funcId) throws IllegalArgumentException {
            if (funcId < 0) {
                throw new IllegalArgumentException("function ID cannot be negative");
            }
            this.funcId = funcId;
            return this;
        }

        FaultBuilder setReport(String report) {
            this.report = report;
            return this;
        }

        FaultBuilder setModuleId(int moduleId) throws IllegalArgumentException {
            if (moduleId < 0) {
                throw new IllegalArgumentException("module ID cannot be negative");
            }
            this.moduleId = moduleId;
            return this;
        }
    }
}
