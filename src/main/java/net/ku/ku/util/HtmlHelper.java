package net.ku.ku.util;

import net.ku.ku.value.Constant;

public class HtmlHelper {
    /**
     * Removes each self-closing <tagName .../> element. If no "/>" follows, the loop stops
     * and the text as changed so far is returned.
     */
    public static String cleanTagContent(String tmp, String tagName) {
        try {
            String targetTag = "<" + tagName;

            while (tmp.contains(targetTag)) {
                int start = tmp.indexOf(targetTag);
                int end = tmp.indexOf("/>", start) + 2;
                if (end < 2) {
                    break;
                }
                String targetForReplace = tmp.substring(start, end);
                tmp = tmp.replace(targetForReplace, "");
            }
        } catch (Exception e) {
            Constant.LOGGER.debug("cleanTagContent error: {}", e.getMessage());
        }

        Constant.LOGGER.debug("cleanTagContent: {}", tmp);

        return tmp;
    }
}
