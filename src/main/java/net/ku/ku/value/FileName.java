package net.ku.ku.value;

/**
 * Names of the app's JSON files. The CDN lists ship as assets under the same names; a copy in the
 * internal files directory (written from the realtime channel's replies) overrides the asset.
 */
public enum FileName {
    ApiCdnList, CsCdnList, WebCdnList, PatchCdnList, BlackList, CdnBanMap, OriginBan, SmHosts, TsLinks
}
