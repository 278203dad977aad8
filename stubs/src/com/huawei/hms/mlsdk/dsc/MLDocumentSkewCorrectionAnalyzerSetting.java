// Plain stand-in for Huawei ML Kit's document-skew analyzer (com.huawei.hms.mlsdk, com.huawei.hmf.tasks), an engine
// no registry serves: detection answers the whole image's corners.
package com.huawei.hms.mlsdk.dsc;

/** The analyzer's settings; the callers set none. */
public class MLDocumentSkewCorrectionAnalyzerSetting {

    public static class Factory {
        public MLDocumentSkewCorrectionAnalyzerSetting create() {
            return new MLDocumentSkewCorrectionAnalyzerSetting();
        }
    }
}
