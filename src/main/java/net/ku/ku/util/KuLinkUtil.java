/*
 * Fills five shared-preference link keys from a cached line-list JSON, putting a value only into
 * keys that are still empty. getLinkCache reads the internal file, checks that it parses as the
 * given class, and falls back to the bundled asset of the same name when the file is empty or
 * cannot be read or parsed. For list-valued links, one entry is picked at random, so different
 * installs may be given different entries.
 */
package net.ku.ku.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.ku.ku.module.ts.data.rs.response.LineListResp;
import net.ku.ku.util.fortify.Fortify;
import net.ku.ku.value.Constant;
import net.ku.ku.value.FileName;
import net.ku.ku.value.Key;

public class KuLinkUtil {
    /**
     * Returns true when the stored value is empty, meaning the key still needs to be filled.
     */
    public static boolean check(Context ctx, String key) {
        String result = MxSharedPreferences.getSpString(ctx, key);
        return result.isEmpty();
    }

    public static void put(Context ctx, String key, String value) {
        MxSharedPreferences.putSpString(ctx, key, value);
    }

    public static void initTsLinks(Context ctx) {
        // The file is parsed only if at least one key is empty. Each key is then checked again, so
        // values already stored are never replaced.
        if (check(ctx, Key.TS_BackupApi.toString()) ||
                check(ctx, Key.TSRadarUrl.toString()) ||
                check(ctx, Key.TSLiveScoreUrl.toString()) ||
                check(ctx, Key.TSBallLiveUrl.toString()) ||
                check(ctx, Key.TSMultiLoginUrl.toString())) {

            try {
                String result = getLinkCache(ctx, FileName.TsLinks.toString(), LineListResp.class);
                Constant.LOGGER_TS.debug("lineList.json: {}", result);
                // A parse failure or a missing list throws to the catch below, and every key not
                // yet written stays empty for the next call.
                LineListResp lineListResp = KGsonUtil.defaultGson.fromJson(result, LineListResp.class);

                if (check(ctx, Key.TS_BackupApi.toString())) {
                    Map<String, String> backupLines = lineListResp.getBackuplines();
                    List<String> backupApis = new ArrayList<>(backupLines.values());
                    if (backupApis.size() > 0) {
                        // nextInt(size) gives an index from 0 to size−1; for example, three backup
                        // lines give 0, 1 or 2. An empty list leaves the key empty.
                        put(ctx, Key.TS_BackupApi.toString(), backupApis.get(new Random().nextInt(backupApis.size())));
                    }
                }

                if (check(ctx, Key.TSRadarUrl.toString())) {
                    String[] gameDataUrls = lineListResp.getGameDataUrl();
                    if (gameDataUrls.length > 0) {
                        put(ctx, Key.TSRadarUrl.toString(), gameDataUrls[new Random().nextInt(gameDataUrls.length)]);
                    }
                }

                if (check(ctx, Key.TSLiveScoreUrl.toString())) {
                    String[] liveScoreUrls = lineListResp.getLiveScoreUrl();
                    if (liveScoreUrls.length > 0) {
                        put(ctx, Key.TSLiveScoreUrl.toString(), liveScoreUrls[new Random().nextInt(liveScoreUrls.length)]);
                    }
                }

                if (check(ctx, Key.TSBallLiveUrl.toString())) {
                    String[] ballLineUrl = lineListResp.getBallLiveUrl();
                    if (ballLineUrl.length > 0) {
                        put(ctx, Key.TSBallLiveUrl.toString(), ballLineUrl[new Random().nextInt(ballLineUrl.length)]);
                    }
                }

                if (check(ctx, Key.TSMultiLoginUrl.toString())) {
                    Constant.LOGGER_TS.debug("put multilogin to sp: {}", lineListResp.getMultiLoginUrl());
                    // Unlike the list fields, this is a single value and is stored as it is.
                    put(ctx, Key.TSMultiLoginUrl.toString(), lineListResp.getMultiLoginUrl());
                }

            } catch (Throwable t) {
                Constant.LOGGER.error("KuLinkError", t.getMessage());
                t.printStackTrace();
            }
        }
    }

    /**
     * This method and getLinkCache are synchronized on the same class lock, so reads of the cache
     * file do not overlap.
     */
    public synchronized static LineListResp getTSLinkCache(Context context) {
        String result = getLinkCache(context, FileName.TsLinks.toString(), LineListResp.class);
        return KGsonUtil.defaultGson.fromJson(result, LineListResp.class);
    }

    /**
     * @param fileName:cacheName.json
     * @param classOfT:rs Class
     */
    private synchronized static <T> String getLinkCache(Context context, String fileName, Class<T> classOfT) {
        // classOfT serves only the parse check, and its result is discarded. The raw internal text
        // is returned only if it parses; otherwise the asset text is returned.
        String resultMsg = "";
        try {
            resultMsg = MxIOKt.INSTANCE.readInternalFileBySafe(fileName);
            if (!resultMsg.isEmpty()) {
                // 使用工具防止反序列化攻击
                String validJson = Fortify.validJson(resultMsg);
                KGsonUtil.defaultGson.fromJson(validJson, classOfT);
                return resultMsg;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // 使用 assets 資料預做處理
        resultMsg = MxIOKt.INSTANCE.readAssets(fileName);
        return resultMsg;
    }
}
