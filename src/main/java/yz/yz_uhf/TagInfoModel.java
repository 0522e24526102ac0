/*
 * Holds the data read from one tag (TID, EPC and user areas, tag type, rule type and a display
 * string) and can be passed through Android Parcels. Equality compares EPC data only, through
 * getShowTag.
 */
package yz.yz_uhf;

import android.os.Parcel;
import android.os.Parcelable;

public class TagInfoModel implements Parcelable {
    // TID区数据
    private String tidData;
    // EPC区数据
    private String epcData;
    // 用户区数据
    private String userData;
    // 标签类型（H3,H4）
    private int tagType;
    // 标签所遵循的规范类型
    private int tagRuleType;
    // 正在展示出来的tag数据
    private String showTag;

    /**
     * 判断列表是否相等的
     */
    public String getShowTag() {
        // Returns epcData, not the showTag field, so the value set through setShowTag plays no
        // part in equality.
        return epcData;
    }


    @Override
    public boolean equals(Object obj) {
        // Two models are equal only when both EPC values are non-null and equal. Models with a
        // null EPC are never equal, even to themselves.
        if (obj != null && obj instanceof TagInfoModel) {
            TagInfoModel tagInfo2 = (TagInfoModel) obj;
            if (tagInfo2 == null) {
                return false;
            }

            if (this.getShowTag() == null || tagInfo2.getShowTag() == null) {
                return false;
            }
            if (this.getShowTag().equals(tagInfo2.getShowTag())) {
                return true;
            }
        }
        return false;
    }

    public String getTidData() {
        return tidData;
    }

    public void setTidData(String tidData) {
        this.tidData = tidData;
    }

    public String getEpcData() {
        return epcData;
    }

    public void setEpcData(String epcData) {
        this.epcData = epcData;
    }

    public String getUserData() {
        return userData;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getTagRuleType() {
        return tagRuleType;
    }

    public void setTagRuleType(int tagRuleType) {
        this.tagRuleType = tagRuleType;
    }

    public void setShowTag(String showTag) {
        this.showTag = showTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and the Parcel constructor reads them back in that
        // same order; changing one side without the other mixes up the fields.
        dest.writeString(this.tidData);
        dest.writeString(this.epcData);
        dest.writeString(this.userData);
        dest.writeInt(this.tagType);
        dest.writeInt(this.tagRuleType);
        dest.writeString(this.showTag);
    }

    public TagInfoModel() {
    }

    protected TagInfoModel(Parcel in) {
        this.tidData = in.readString();
        this.epcData = in.readString();
        this.userData = in.readString();
        this.tagType = in.readInt();
        this.tagRuleType = in.readInt();
        this.showTag = in.readString();
    }

    /**
     * Used by Android to rebuild models from a Parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<TagInfoModel> CREATOR = new Parcelable.Creator<TagInfoModel>() {
        @Override
        public TagInfoModel createFromParcel(Parcel source) {
            return new TagInfoModel(source);
        }

        @Override
        public TagInfoModel[] newArray(int size) {
            return new TagInfoModel[size];
        }
    };
}
