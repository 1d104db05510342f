/*
 * Holds one chat-room row: the fields of a server ChatMessageResponse plus local state such as a
 * file path, scroll, typing, submit, download and history flags, and clickable links. ToRecord
 * copies a response into a fresh record and picks LayoutType from UserType. The multi-type adapter
 * then reads LayoutType back through getItemType to pick the row layout. Every field also has a
 * getter and a setter, and they work on the same storage as direct field access.
 */
package com.ob.cslive.model;

import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import kotlin.Pair;

public class azChatRoomRecord extends CommonResult implements MultiItemEntity {
    /*ChatMessageResponse字段*/
    public String FromToken; //发送人TOKEN
    public String ToToken; //接收人TOKEN
    public String ConversationID; //该案中唯一
    public String ChatMessage; //结果
    /**
     * Starts at 2 and is overwritten with the response's value by ToRecord; because it is a boxed
     * Integer it can hold null.
     */
    public Integer MessageType = 2; //消息类型
    public String SendTime; //发送时间
    public String FileName; //文件名
    public String Extension; //扩展名
    public String Size; //大小
    public String Position; //位置
    public Boolean IsPauseChat; //是否断线
    public String MessageStyle; //字号 小，中，大HTML字型
    public Boolean IsAssess; //是否評估
    public String UserType; //S是客服 A是访客
    /**
     * The empty-string default lasts only until ToRecord copies the response's value over it.
     */
    public String ConversationMessageID = ""; //访客流水碼
    /**
     * Both revoke flags start false, and ToRecord replaces them with the response's values.
     */
    public Boolean Revoke = false;
    public Boolean UndoRevoke = false;
    public Integer Tunnel; //访客隔离
    public String SpeakerName; //发话方机器人名字
    public String QuoteConversationMessageID; //引用所回复聊天室内容的ConversationMessageID
    public String QuoteConversationID; //引用所回复聊天室内容的ConversationID
    public String QuoteMessage; //引用所回复的原始聊天室内容

    /*other*/
    public int LayoutType = VALUE_LEFT_RECEIVE_MESSAGE; //布局类型

    public String WelcomeMessage; //机器人问候语

    /**
     * ToRecord never sets this, so the path lives only on the record it was set on.
     */
    public String localFilePath;
    /**
     * Matches the flag TextUtils.enableScroll takes: while it is false, that method scrolls the
     * text back to the top.
     */
    public boolean hasScrollToTop = false;
    /**
     * Filled from ToRecord's second argument; the one-argument form leaves it null.
     */
    public String Avatar;
    /**
     * Set on placeholder rows so the robot typing indicator can be told apart from real messages.
     */
    private boolean isTypingMessage = false; //为了避免聊天室的机器人出现正在输入 而打的标记
    /**
     * These local flags are never copied by ToRecord, so every new record starts with all of them
     * false.
     */
    private boolean isSubmit = false;

    private boolean isDownloading = false;
    private boolean isHistory = false;

    //error 信息类型,纯内容
    public static final int VALUE_HINT = 0;

    //纯内容 sp字号
    public static final int VALUE_SYSTEM_INFO = 1;

    //纯内容 是 环境信息
    public static final int VALUE_CHATSTART_INFO = 2;

    // 对方发送的消息
    public static final int VALUE_LEFT_RECEIVE_MESSAGE = 3;

    //VIP欢迎语
    public static final int VALUE_VIP_WELCOME_MESSAGE = 5;

    // 自己发送的消息
    public static final int VALUE_RIGHT_SEND_MESSAGE = 4;

    /**
     * Starts empty; each pair ties a link text to its click handler.
     */
    @SuppressWarnings("unchecked")
    private Pair<String, View.OnClickListener>[] links = new Pair[0];

    /**
     * The adapter picks the row layout from this, so LayoutType must hold one of the VALUE_
     * constants.
     */
    @Override
    public int getItemType() {
        return LayoutType;
    }

    /**
     * Same as calling the two-argument form with a null avatar.
     */
    public azChatRoomRecord ToRecord(ChatMessageResponse response) {
        return ToRecord(response, null);
    }

    /**
     * Builds a new record and leaves this instance unchanged. Every response field is copied,
     * including the CommonResult status fields.
     */
    public azChatRoomRecord ToRecord(ChatMessageResponse response, String avatar) {
        azChatRoomRecord r = new azChatRoomRecord();
        r.Avatar = avatar;
        r.FromToken = response.FromToken;
        r.ToToken = response.ToToken;
        r.ConversationID = response.ConversationID;
        r.ChatMessage = response.ChatMessage;
        r.MessageType = response.MessageType;
        r.SendTime = response.SendTime;
        r.FileName = response.FileName;
        r.Extension = response.Extension;
        r.Size = response.Size;
        r.Position = response.Position;
        r.IsPauseChat = response.IsPauseChat;
        r.MessageStyle = response.MessageStyle;
        r.IsAssess = response.IsAssess;
        r.UserType = response.UserType;
        r.ConversationMessageID = response.ConversationMessageID;
        r.Revoke = response.Revoke;
        r.UndoRevoke = response.UndoRevoke;
        r.Tunnel = response.Tunnel;
        r.SpeakerName = response.SpeakerName;
        r.QuoteConversationMessageID = response.QuoteConversationMessageID;
        r.QuoteConversationID = response.QuoteConversationID;
        r.QuoteMessage = response.QuoteMessage;
        r.IsSuccess = response.IsSuccess;
        r.Message = response.Message;
        r.ResultCode = response.ResultCode;
        r.ResponseID = response.ResponseID;
        // "S" (service side) maps to a left-hand received row and "A" (visitor) to a
        // right-hand sent row. Any other value keeps the default of 3.
        if ("S".equals(response.UserType)) {
            // Calling equals on the literal means a null UserType cannot throw. null fails both
            // tests, so that row stays on the left side with layout 3.
            r.LayoutType = VALUE_LEFT_RECEIVE_MESSAGE;
        } else if ("A".equals(response.UserType)) {
            r.LayoutType = VALUE_RIGHT_SEND_MESSAGE;
        }
        return r;
    }

    /**
     * Plain bean accessors: calling a setter has the same effect as writing the public field
     * directly.
     */
    public String getFromToken() { return FromToken; }
    public void setFromToken(String FromToken) { this.FromToken = FromToken; }
    public String getToToken() { return ToToken; }
    public void setToToken(String ToToken) { this.ToToken = ToToken; }
    public String getConversationID() { return ConversationID; }
    public void setConversationID(String ConversationID) { this.ConversationID = ConversationID; }
    public String getChatMessage() { return ChatMessage; }
    public void setChatMessage(String ChatMessage) { this.ChatMessage = ChatMessage; }
    public Integer getMessageType() { return MessageType; }
    public void setMessageType(Integer MessageType) { this.MessageType = MessageType; }
    public String getSendTime() { return SendTime; }
    public void setSendTime(String SendTime) { this.SendTime = SendTime; }
    public String getFileName() { return FileName; }
    public void setFileName(String FileName) { this.FileName = FileName; }
    public String getExtension() { return Extension; }
    public void setExtension(String Extension) { this.Extension = Extension; }
    public String getSize() { return Size; }
    public void setSize(String Size) { this.Size = Size; }
    public String getPosition() { return Position; }
    public void setPosition(String Position) { this.Position = Position; }
    public Boolean getIsPauseChat() { return IsPauseChat; }
    public void setIsPauseChat(Boolean IsPauseChat) { this.IsPauseChat = IsPauseChat; }
    public String getMessageStyle() { return MessageStyle; }
    public void setMessageStyle(String MessageStyle) { this.MessageStyle = MessageStyle; }
    public Boolean getIsAssess() { return IsAssess; }
    public void setIsAssess(Boolean IsAssess) { this.IsAssess = IsAssess; }
    public String getUserType() { return UserType; }
    public void setUserType(String UserType) { this.UserType = UserType; }
    public String getConversationMessageID() { return ConversationMessageID; }
    public void setConversationMessageID(String ConversationMessageID) { this.ConversationMessageID = ConversationMessageID; }
    public Boolean getRevoke() { return Revoke; }
    public void setRevoke(Boolean Revoke) { this.Revoke = Revoke; }
    public Boolean getUndoRevoke() { return UndoRevoke; }
    public void setUndoRevoke(Boolean UndoRevoke) { this.UndoRevoke = UndoRevoke; }
    public Integer getTunnel() { return Tunnel; }
    public void setTunnel(Integer Tunnel) { this.Tunnel = Tunnel; }
    public String getSpeakerName() { return SpeakerName; }
    public void setSpeakerName(String SpeakerName) { this.SpeakerName = SpeakerName; }
    public String getQuoteConversationMessageID() { return QuoteConversationMessageID; }
    public void setQuoteConversationMessageID(String QuoteConversationMessageID) { this.QuoteConversationMessageID = QuoteConversationMessageID; }
    public String getQuoteConversationID() { return QuoteConversationID; }
    public void setQuoteConversationID(String QuoteConversationID) { this.QuoteConversationID = QuoteConversationID; }
    public String getQuoteMessage() { return QuoteMessage; }
    public void setQuoteMessage(String QuoteMessage) { this.QuoteMessage = QuoteMessage; }
    public int getLayoutType() { return LayoutType; }
    public void setLayoutType(int LayoutType) { this.LayoutType = LayoutType; }
    public String getWelcomeMessage() { return WelcomeMessage; }
    public void setWelcomeMessage(String WelcomeMessage) { this.WelcomeMessage = WelcomeMessage; }
    public String getLocalFilePath() { return localFilePath; }
    public void setLocalFilePath(String localFilePath) { this.localFilePath = localFilePath; }
    public boolean getHasScrollToTop() { return hasScrollToTop; }
    public void setHasScrollToTop(boolean hasScrollToTop) { this.hasScrollToTop = hasScrollToTop; }
    public String getAvatar() { return Avatar; }
    public void setAvatar(String Avatar) { this.Avatar = Avatar; }
    /**
     * The boolean field and its accessor share a name, and the setter drops the "is" prefix.
     */
    public boolean isTypingMessage() { return isTypingMessage; }
    public void setTypingMessage(boolean typingMessage) { isTypingMessage = typingMessage; }
    public boolean isSubmit() { return isSubmit; }
    public void setSubmit(boolean submit) { isSubmit = submit; }
    public boolean isDownloading() { return isDownloading; }
    public void setDownloading(boolean downloading) { isDownloading = downloading; }
    public boolean isHistory() { return isHistory; }
    public void setHistory(boolean history) { isHistory = history; }
    /**
     * Returns the stored array itself, so a change to its elements also changes this record.
     */
    public Pair<String, View.OnClickListener>[] getLinks() { return links; }
    /**
     * Stores the caller's array as it is; passing null replaces the empty default.
     */
    public void setLinks(Pair<String, View.OnClickListener>[] links) { this.links = links; }
}
