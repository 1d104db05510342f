/*
 * Start-of-chat data, holding the customer service token and name, the conversation ID, the
 * greeting and notification texts and the message list, passed between Android components as a
 * Parcelable. The public no-argument constructor leaves every field unset so it can be filled in
 * by hand. The Parcel constructor rebuilds an instance in the exact order writeToParcel wrote it.
 */
package com.ob.cslive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChatStartInfo implements Parcelable {

    public String CustomerServiceToken;
    public String CustomerServiceName;
    public String ConversationID;
    public String PicturePath;
    public String GreetingMessage;
    public String NotificationMessage;
    public int BEAccountID;
    public List<ChatMessageResponse> ConversationMessageList;
    public String MessageStyle;
    public String LastBEAccountPicturePath;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(CustomerServiceToken);
        parcel.writeString(CustomerServiceName);
        parcel.writeString(ConversationID);
        parcel.writeString(PicturePath);
        parcel.writeString(GreetingMessage);
        parcel.writeString(NotificationMessage);
        parcel.writeInt(BEAccountID);
        // MessageStyle and LastBEAccountPicturePath are written before the list rather than in
        // declaration order, so the Parcel constructor must read them at the same point.
        parcel.writeString(MessageStyle);
        parcel.writeString(LastBEAccountPicturePath);
        // Each ChatMessageResponse is written through its own writeToParcel, and a null list is
        // written as a negative length.
        parcel.writeList(ConversationMessageList);
    }

    public ChatStartInfo() {
    }

    protected ChatStartInfo(Parcel in) {
        CustomerServiceToken = in.readString();
        CustomerServiceName = in.readString();
        ConversationID = in.readString();
        PicturePath = in.readString();
        GreetingMessage = in.readString();
        NotificationMessage = in.readString();
        BEAccountID = in.readInt();
        MessageStyle = in.readString();
        LastBEAccountPicturePath = in.readString();
        // A fresh list is always created here, so a null list written earlier comes back as an
        // empty ArrayList rather than null.
        ConversationMessageList = new ArrayList<ChatMessageResponse>();
        in.readList(ConversationMessageList, ChatMessageResponse.class.getClassLoader());
    }

    public static final Creator<ChatStartInfo> CREATOR = new Creator<ChatStartInfo>() {
        @Override
        public ChatStartInfo createFromParcel(Parcel in) {
            return new ChatStartInfo(in);
        }

        @Override
        public ChatStartInfo[] newArray(int size) {
            return new ChatStartInfo[size];
        }
    };
}
