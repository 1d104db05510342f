package net.ku.ku.value;

/**
 * Error codes of the API ("Error": {"Code": ...}) and of the errors the app makes itself. SCnnn is
 * server code "nnn"; TSCnnnn is the app's own negative code "-nnnn" (see ErrorResp.DEF_*); PSCnnnn
 * tags a local failure in reports. 4001 is a restricted IP, 4014 maintenance.
 */
public enum StatusCode {
    SC14("14"), SC107("107"), SC108("108"), SC1002("1002"), SC1003("1003"), SC1010("1010"),
    SC1011("1011"), SC1101("1101"), SC1151("1151"), SC1152("1152"), SC1201("1201"), SC1203("1203"),
    SC1206("1206"), SC1207("1207"), SC1208("1208"), SC1210("1210"), SC1211("1211"), SC1214("1214"),
    SC1215("1215"), SC1216("1216"), SC1217("1217"), SC1218("1218"), SC1221("1221"), SC1222("1222"),
    SC1223("1223"), SC1231("1231"), SC1300("1300"), SC1301("1301"), SC1302("1302"), SC1303("1303"),
    SC1306("1306"), SC1307("1307"), SC1308("1308"), SC1309("1309"), SC1310("1310"), SC1311("1311"),
    SC1312("1312"), SC1313("1313"), SC1314("1314"), SC1315("1315"), SC1318("1318"), SC1319("1319"),
    SC1320("1320"), SC1322("1322"), SC1323("1323"), SC1324("1324"), SC1325("1325"), SC1328("1328"),
    SC1332("1332"), SC1343("1343"), SC1346("1346"), SC1352("1352"), SC1353("1353"), SC1354("1354"),
    SC1355("1355"), SC1356("1356"), SC1361("1361"), SC1370("1370"), SC1371("1371"), SC1380("1380"),
    SC1384("1384"), SC1650("1650"), SC1651("1651"), SC1654("1654"), SC1655("1655"), SC1660("1660"),
    SC1668("1668"), SC1670("1670"), SC2001("2001"), SC2005("2005"), SC2010("2010"), SC2100("2100"),
    SC4000("4000"), SC4001("4001"), SC4002("4002"), SC4004("4004"), SC4005("4005"), SC4007("4007"),
    SC4008("4008"), SC4009("4009"), SC4010("4010"), SC4011("4011"), SC4012("4012"), SC4013("4013"),
    SC4014("4014"), SC4015("4015"), SC4016("4016"), SC4017("4017"), SC4018("4018"), SC4019("4019"),
    SC4020("4020"), SC4021("4021"), SC4023("4023"), SC4024("4024"), SC5005("5005"), SC5006("5006"),
    SC5007("5007"), SC5999("5999"), SC9001("9001"), SC9002("9002"), SC9999("9999"),
    TSC4000("-4000"), TSC5999("-5999"), TSC6001("-6001"), TSC6002("-6002"), PSC4003("P4003");

    private final String code;

    StatusCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The constant of a code, or null for a code the app does not know.
     */
    public static StatusCode getEnum(String code) {
        for (StatusCode statusCode : values()) {
            if (statusCode.code.equals(code)) {
                return statusCode;
            }
        }
        return null;
    }
}
