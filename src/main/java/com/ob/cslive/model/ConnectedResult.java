package com.ob.cslive.model;

//連接至 BE 回應的物件
public class ConnectedResult extends CommonResult{
    //ArkName = "ConnectedResult" 且 NotifyData=true
}
