/*
 * Represents one selectable password category with a code, a display name and a checked flag, and
 * implements Parcelable so it can be put in an Intent or Bundle. writeToParcel writes TypeNo, then
 * TypeName, then the flag as one byte. CREATOR rebuilds the object through the Parcel constructor,
 * which reads the values back in that same order.
 */
package net.ku.ku.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

//Parcelable 物件 可透過Intent傳遞
public class PasswordType implements Parcelable
{

    // 密碼類別名
    private String TypeName;
    // 密碼類別代碼
    private String TypeNo;
    // 用來 代表 是否選取 此密碼類別
    private boolean TypeChecked;

    /**
     * Must read in exactly the order writeToParcel writes; the fields are declared in a different
     * order, so don't reorder these reads to match the declarations.
     */
    protected PasswordType(Parcel in)
    {
        TypeNo = in.readString();
        TypeName = in.readString();
        TypeChecked = in.readByte() != 0;
    }

    /**
     * Returns the display name, so anything that prints the object shows the category name; a null
     * name gives null.
     */
    public String toString()
    {
        return TypeName;
    }
    
    public PasswordType(String typeNo, String typeName, boolean typeChecked)
    {
        TypeNo = typeNo;
        TypeName = typeName;
        TypeChecked = typeChecked;
    }

    public String getTypeNo()
    {
        return TypeNo;
    }

    public void setTypeNo(String typeNo)
    {
        TypeNo = typeNo;
    }

    public String getTypeName()
    {
        return TypeName;
    }

    public void setTypeName(String typeName)
    {
        TypeName = typeName;
    }

    public boolean isTypeChecked()
    {
        return TypeChecked;
    }

    public void setTypeChecked(boolean typeChecked)
    {
        TypeChecked = typeChecked;
    }

    public static final Creator<PasswordType> CREATOR = new Creator<PasswordType>()
    {
        @Override
        public PasswordType createFromParcel(Parcel in)
        {
            return new PasswordType(in);
        }

        @Override
        public PasswordType[] newArray(int size)
        {
            return new PasswordType[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(TypeNo);
        dest.writeString(TypeName);
        dest.writeByte((byte) (TypeChecked ? 1 : 0));
    }
}
