package yz.yz_uhf;

/**
 * * (Eng)
 * <p>
 * chang tag type :  <br>
 * <br>
 * 3: h3 <br>
 * 4: h4 <br>
 * 101: not ok <br>
 * <p>
 * * (C)
 * <p>
 * 标签协议类型切换：<br>
 * 3:H3类；<br>
 * 4:H4类；<br>
 * 101:读取失败；<br>
 */
public class TagType {
    /**
     * Constants only; not meant to be created.
     */
    private TagType() {

    }

    /**
     * H3电子耳标
     */
    public static final int H3 = 3;
    /**
     * H4电子耳标
     */
    public static final int H4 = 4;
    /**
     * 读取失败的标签
     */
    public static final int NOT_OK = 101;
}
