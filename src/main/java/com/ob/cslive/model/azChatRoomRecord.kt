package com.ob.cslive.model

import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity

class azChatRoomRecord : CommonResult(), MultiItemEntity {
    /*ChatMessageResponse字段*/
    var FromToken: String? = null //发送人TOKEN
    var ToToken: String? = null //接收人TOKEN
    var ConversationID: String? = null //该案中唯一
    var ChatMessage: String? = null //结果
    var MessageType: Int? = 2 //消息类型
    var SendTime: String? = null //发送时间
    var FileName: String? = null //文件名
    var Extension: String? = null //扩展名
    var Size: String? = null //大小
    var Position: String? = null //位置
    var IsPauseChat: Boolean? = null //是否断线
    var MessageStyle: String? = null //字号 小，中，大HTML字型
    var IsAssess: Boolean? = null //是否評估
    var UserType: String? = null //S是客服 A是访客
    var ConversationMessageID: String = "" //访客流水碼
    var Revoke: Boolean? = false
    var UndoRevoke: Boolean? = false
    var Tunnel: Int? = null //访客隔离
    var SpeakerName: String? = null //发话方机器人名字
    var QuoteConversationMessageID: String? = null //引用所回复聊天室内容的ConversationMessageID
    var QuoteConversationID: String? = null //引用所回复聊天室内容的ConversationID
    var QuoteMessage: String? = null //引用所回复的原始聊天室内容

    /*other*/
    var LayoutType: Int = 3 //布局类型
    
    var WelcomeMessage: String? = null //机器人问候语
    
    var localFilePath: String? = null
    var hasScrollToTop: Boolean = false
    var Avatar: String? = null
    /**
     * Set on placeholder rows so the robot typing indicator can be told apart from real messages.
     */
    var isTypingMessage: Boolean = false //为了避免聊天室的机器人出现正在输入 而打的标记
    var isSubmit: Boolean = false
    
    var isDownloading: Boolean = false
    var isHistory: Boolean = false
    
    /**
     * The adapter picks the row layout from this, so LayoutType must hold one of the VALUE_
     * constants.
     */
    override val itemType: Int
        get() = LayoutType
    
    companion object {
        //error 信息类型,纯内容
        const val VALUE_HINT = 0
        
        //纯内容 sp字号
        const val VALUE_SYSTEM_INFO = 1
        
        //纯内容 是 环境信息
        const val VALUE_CHATSTART_INFO = 2
        
        // 对方发送的消息
        const val VALUE_LEFT_RECEIVE_MESSAGE = 3
        
        //VIP欢迎语
        const val VALUE_VIP_WELCOME_MESSAGE = 5
        
        // 自己发送的消息
        const val VALUE_RIGHT_SEND_MESSAGE = 4
        
    }
    
    /**
     * Starts empty; each pair ties a link text to its click handler.
     */
    var links: Array<Pair<String, View.OnClickListener>> = arrayOf()
    
    /**
     * Builds a new record and leaves this instance unchanged. Every response field is copied,
     * including the CommonResult status fields.
     */
    fun ToRecord(
        response: ChatMessageResponse,
        avatar: String? = null
    ): azChatRoomRecord {
        val r = azChatRoomRecord()
        r.apply {
            Avatar = avatar
            FromToken = response.FromToken
            ToToken = response.ToToken
            ConversationID = response.ConversationID
            ChatMessage = response.ChatMessage
            MessageType = response.MessageType
            SendTime = response.SendTime
            FileName = response.FileName
            Extension = response.Extension
            Size = response.Size
            Position = response.Position
            IsPauseChat = response.IsPauseChat
            MessageStyle = response.MessageStyle
            IsAssess = response.IsAssess
            UserType = response.UserType
            ConversationMessageID = response.ConversationMessageID
            Revoke = response.Revoke
            UndoRevoke = response.UndoRevoke
            Tunnel = response.Tunnel
            SpeakerName = response.SpeakerName
            QuoteConversationMessageID = response.QuoteConversationMessageID
            QuoteConversationID = response.QuoteConversationID
            QuoteMessage = response.QuoteMessage
            IsSuccess = response.IsSuccess
            Message = response.Message
            ResultCode = response.ResultCode
            ResponseID = response.ResponseID
            // "S" (service side) maps to a left-hand received row and "A" (visitor) to a
            // right-hand sent row. Any other value keeps the default of 3.
            if (response.UserType == "S") {
                LayoutType = VALUE_LEFT_RECEIVE_MESSAGE
            } else if (response.UserType == "A") {
                LayoutType = VALUE_RIGHT_SEND_MESSAGE
            }
        }
        return r
    }
}
