/*
 * Conversation ID plus its full message list, parcelable so it can be handed between Android
 * components. Writing and reading follow the same two-step order, ID then list, and each message
 * is parceled by ChatMessageResponse itself.
 */
package com.ob.cslive.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 要給 BE 在需要重新載入訊息列表 call UpdateConversationMessageList 所返回時資料轉換結果.
 */
public class UpdateConversationMessageListAckResponse implements Parcelable {
    public String ConversationID;
    public List<ChatMessageResponse> ConversationMessageList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ConversationID);
        // A null list is written as a negative length and is read back as an empty list, not null.
        parcel.writeList(ConversationMessageList);
    }

    public UpdateConversationMessageListAckResponse() {
    }

    protected UpdateConversationMessageListAckResponse(Parcel in) {
        ConversationID = in.readString();
        // A new list is created here because readList only appends into the list it is given.
        ConversationMessageList = new ArrayList<ChatMessageResponse>();
        in.readList(ConversationMessageList, ChatMessageResponse.class.getClassLoader());
    }

    public static final Creator<UpdateConversationMessageListAckResponse> CREATOR = new Creator<UpdateConversationMessageListAckResponse>() {
        @Override
        public UpdateConversationMessageListAckResponse createFromParcel(Parcel in) {
            return new UpdateConversationMessageListAckResponse(in);
        }

        @Override
        public UpdateConversationMessageListAckResponse[] newArray(int size) {
            return new UpdateConversationMessageListAckResponse[size];
        }
    };
}
