package net.ku.ku.module.ts.data.api.response

// Empty synthetic holder class
class `GetBallGameInfoResp$SingleSceneInfo$$ExternalSyntheticBackport0`
