/*
 * Holds one immutable scan outcome: a file path, a nesting depth, a file type and two result
 * codes, put together through the nested builder. Each builder setter stores one value and returns
 * the same builder, so calls can chain before build() copies the values.
 */
package com.telsarix.enginesdk.antivirus;

public class ScanResult {

    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_40 = 40;
    public static final int CODE_41 = 41;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_60 = 60;
    public static final int CODE_61 = 61;

    public final String path;
    public final int depth;
    public final int fileType;
    public final int scanResult;
    public final int taskResult;

    @Override
    public String toString() {
        // Ends with Object's toString, which appends the class name and hash code after the field
        // values.
        return "file path: " + path
                + ", file type: " + fileType
                + ", current depth: " + depth
                + ", scan result: "+ scanResult
                + ", task result: " + taskResult
                + ", " + super.toString();
    }

    /**
     * Copies the builder's current values, so later setter calls on the same builder do not change
     * a ScanResult that is already built.
     */
    private ScanResult(ScanResultBuilder builder) {
        this.path = builder.path;
        this.depth = builder.depth;
        this.fileType = builder.fileType;
        this.scanResult = builder.scanResult;
        this.taskResult = builder.taskResult;
    }

    /**
     * A field whose setter is never called keeps its Java default, so build() on a fresh builder
     * gives a null path and zero for every int.
     */
    public static class ScanResultBuilder {

        private String path;
        private int depth;
        private int fileType;
        private int scanResult;
        private int taskResult;

        public ScanResult build() {
            return new ScanResult(this);
        }

        public ScanResultBuilder setDepth(int depth) {
            this.depth = depth;
            return this;
        }

        public ScanResultBuilder setFileType(int fileType) {
            this.fileType = fileType;
            return this;
        }

        public ScanResultBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public ScanResultBuilder setScanResult(int scanResult) {
            this.scanResult = scanResult;
            return this;
        }

        public ScanResultBuilder setTaskResult(int taskResult) {
            this.taskResult = taskResult;
            return this;
        }
    }
}
