package com.drareto.skiff.DataUtils.RemoteUtils;

public class AnalysisUtils {
    private static final AnalysisUtils INSTANCE = new AnalysisUtils();

    public static AnalysisUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The URL of a chapter's next page: the rule's text after "value", with {QZLink} replaced by
     * link and {QZPage} by page. A rule without "value" gives null.
     */
    public String processingValue(String content, String rule, String link, int page) {
        int at = rule.indexOf("value");
        if (at == -1) {
            return null;
        }
        return rule.substring(at + "value".length()).replace("{QZLink}", link)
                .replace("{QZPage}", String.valueOf(page));
    }
}
