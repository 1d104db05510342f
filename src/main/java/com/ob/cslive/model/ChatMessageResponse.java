/*
 * Chat message record that also carries the CommonResult status fields and can be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move the same 23
 * subclass fields in the same order, which the format depends on because a Parcel stores no field
 * names. The inherited CommonResult fields are not written, so a copy read back from a parcel has
 * them at their defaults.
 */
package com.ob.cslive.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 對話訊息
 */
public class ChatMessageResponse extends CommonResult implements Parcelable {

    public String FromToken;
    public String ToToken;
    public String ConversationID;
    public String ChatMessage;
    public int MessageType;
    public String SendTime;
    public String FileName;
    public String Extension;
    public String Size;
    public String Position;
    /**
     * Flags are boxed Booleans, so each can be null as well as true or false.
     */
    public Boolean IsPauseChat;

    public String MessageStyle;
    public Boolean IsAssess;
    public String UserType;
    public String ConversationMessageID;
    public Boolean Revoke;
    public Boolean UndoRevoke;

    public int Tunnel;
    public String SpeakerName;
    public String QuoteConversationMessageID;
    public String QuoteConversationID;
    public String QuoteMessage;
    public int IPVideoCount = 0;


    /**
     * This is the only constructor, and it reads fields in exactly the order writeToParcel writes
     * them; adding a field means adding it at the same position in both methods, or every later
     * field is read from the wrong slot.
     */
    protected ChatMessageResponse(Parcel in) {
        FromToken = in.readString();
        ToToken = in.readString();
        ConversationID = in.readString();
        ChatMessage = in.readString();
        MessageType = in.readInt();
        SendTime = in.readString();
        FileName = in.readString();
        Extension = in.readString();
        Size = in.readString();
        Position = in.readString();
        // readValue returns the tagged value, so a flag written as null comes back as null rather
        // than false.
        IsPauseChat = (Boolean) in.readValue(Boolean.class.getClassLoader());
        MessageStyle = in.readString();
        IsAssess = (Boolean) in.readValue(Boolean.class.getClassLoader());
        UserType = in.readString();
        ConversationMessageID = in.readString();
        Revoke = (Boolean) in.readValue(Boolean.class.getClassLoader());
        UndoRevoke = (Boolean) in.readValue(Boolean.class.getClassLoader());
        Tunnel = in.readInt();
        SpeakerName = in.readString();
        QuoteConversationMessageID = in.readString();
        QuoteConversationID = in.readString();
        QuoteMessage = in.readString();
        IPVideoCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(FromToken);
        dest.writeString(ToToken);
        dest.writeString(ConversationID);
        dest.writeString(ChatMessage);
        dest.writeInt(MessageType);
        dest.writeString(SendTime);
        dest.writeString(FileName);
        dest.writeString(Extension);
        dest.writeString(Size);
        dest.writeString(Position);
        // Boolean flags go through writeValue, which tags the type and allows null; ints go
        // through writeInt, so Tunnel and IPVideoCount are never null.
        dest.writeValue(IsPauseChat);
        dest.writeString(MessageStyle);
        dest.writeValue(IsAssess);
        dest.writeString(UserType);
        dest.writeString(ConversationMessageID);
        dest.writeValue(Revoke);
        dest.writeValue(UndoRevoke);
        dest.writeInt(Tunnel);
        dest.writeString(SpeakerName);
        dest.writeString(QuoteConversationMessageID);
        dest.writeString(QuoteConversationID);
        dest.writeString(QuoteMessage);
        dest.writeInt(IPVideoCount);
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this creator; Android uses it to rebuild instances and arrays when
     * unparceling, for example for each element of a ChatStartInfo message list.
     */
    public static final Creator<ChatMessageResponse> CREATOR = new Creator<ChatMessageResponse>() {
        @Override
        public ChatMessageResponse createFromParcel(Parcel in) {
            return new ChatMessageResponse(in);
        }

        @Override
        public ChatMessageResponse[] newArray(int size) {
            return new ChatMessageResponse[size];
        }
    };
}
