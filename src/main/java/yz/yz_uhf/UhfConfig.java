/*
 * Fixed settings for UHF reading: a debug flag, loading prompt texts, the default ear-tag type
 * (TagType.H4), switches for falling back to H3, storing logs and setting power, and a 500 ms
 * delay between UHF changes.
 */
package yz.yz_uhf;

/**
 * Describe:UHF 的配置信息
 */

public class UhfConfig {
    public static final boolean DEBUG = true;

    //     正在加载提示
    public final static String UHF_SET_READ_TAG_MODE_LOADING = "加载中...";
    public final static String UHF_SET_READ_TAG_TYPE_LOADING = "加载电子耳标策略...";
    public final static String UHF_READ_TAG_LOADING = "正在读取...";


    /**
     * 默认使用的电子耳标类型
     */
    public static final int DEFAULT_READ_TAG_TYPE = TagType.H4;

    /**
     * 启用H4类型电子耳标在不匹配s时切换到H3
     */
    public static final boolean CHANGE_TO_DEFAULT_READ_TAG_TYPE_ONCE_READ = true;

    /**
     * 启用存储日志
     */
    public static final boolean ENABLE_STORE_LOG = true;

    /**
     * 防止短时间上次UHF功率or切换协议失败
     */
    public static final int SET_UHF_DELAY_MS = 500;

    public static final boolean SET_POWER_ENABLE = false;

    /**
     * 工具类 私有化构造 防止new
     */
    private UhfConfig() {
    }


}
